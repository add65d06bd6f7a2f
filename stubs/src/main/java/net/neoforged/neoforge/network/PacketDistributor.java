// Stand-in for NeoForge's server-side payload sender, not the real class.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        var registration = PayloadRegistrar.Registration.of(payload, false);
        CustomPacketPayload received = registration.transfer(payload);
        player.connection.sent.add(received);
        // Only the local client's joined player receives it; its handler runs on the client's next tick.
        Minecraft client = Minecraft.getInstance();
        if (client.isLocalPlayer(player)) {
            client.execute(() -> registration.handle(received, () -> client.player == null ? null : client.player.serverPlayer()));
        }
    }
}
