// Stand-in for the server's player list, not the real class.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public void placeNewPlayer(ServerPlayer player) {
        player.level().addFreshEntity(player);
        players.add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        player.level().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    // Replaces a dead player with a fresh one of the same name in the same level.
    public ServerPlayer respawn(ServerPlayer player) {
        ServerLevel level = player.level();
        ServerPlayer respawned = new ServerPlayer(server, level, player.getName().getString());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player, true));
        level.removePlayerImmediately(player, Entity.RemovalReason.DISCARDED);
        level.addFreshEntity(respawned);
        players.set(players.indexOf(player), respawned);
        return respawned;
    }
}
