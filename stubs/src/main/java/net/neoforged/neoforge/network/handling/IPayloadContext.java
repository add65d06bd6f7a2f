// Stand-in for NeoForge's payload handling context, not the real class.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    // The player on the receiving side: the sender on the server, the local player on the client.
    Player player();

    // The stand-in has no network thread, so the task runs at once on the caller's (main) thread.
    default void enqueueWork(Runnable task) {
        task.run();
    }
}
