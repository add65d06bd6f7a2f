// Stand-in for NeoForge's client-side payload sender, not the real class.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    // Runs the server handler at once, with the local client's player on the server as the sender.
    public static void sendToServer(CustomPacketPayload payload) {
        var registration = PayloadRegistrar.Registration.of(payload, true);
        var localPlayer = Minecraft.getInstance().player;
        if (localPlayer == null) {
            throw new IllegalStateException("Not connected to a server");
        }
        ServerPlayer sender = localPlayer.serverPlayer();
        registration.handle(registration.transfer(payload), () -> sender);
    }
}
