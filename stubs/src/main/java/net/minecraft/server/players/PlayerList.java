// Stand-in for the server's player list, not the real class.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    // Each player's data as written when they left, read back when they join again.
    private final Map<UUID, CompoundTag> playerData = new HashMap<>();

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
        CompoundTag saved = playerData.get(player.getUUID());
        if (saved != null) {
            player.load(new ValueInput(saved));
        }
        player.level().addFreshEntity(player);
        players.add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        CompoundTag saved = new CompoundTag();
        player.save(new ValueOutput(saved));
        playerData.put(player.getUUID(), saved);
        player.level().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    // Replaces a dead player with a fresh one of the same name in the same level.
    public ServerPlayer respawn(ServerPlayer player) {
        ServerLevel level = player.level();
        ServerPlayer respawned = new ServerPlayer(server, level, player.getName().getString());
        // Clone always reports a death here and the new player starts at the origin, while the
        // game's respawn takes whether the player died and places them at their respawn point.
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player, true));
        level.removePlayerImmediately(player, Entity.RemovalReason.DISCARDED);
        level.addFreshEntity(respawned);
        players.set(players.indexOf(player), respawned);
        return respawned;
    }
}
