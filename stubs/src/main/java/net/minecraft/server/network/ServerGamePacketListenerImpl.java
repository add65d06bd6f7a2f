// Stand-in for the server side of a player's connection, not the real class.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    // Payloads sent to this player, oldest first.
    public final List<CustomPacketPayload> sent = new ArrayList<>();
    // Null until the player is disconnected.
    public Component disconnectReason;
    private final MinecraftServer server;
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void disconnect(Component reason) {
        if (disconnectReason == null) {
            disconnectReason = reason;
            server.getPlayerList().remove(player);
        }
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.snapTo(x, y, z, yRot, xRot);
    }
}
