/*
 * Runs the mod end to end outside a launcher and logs only what changes from tick to tick. After
 * the mod loads, a stone floor is laid, one player joins, and the loop ticks the server, ticks the
 * client and renders one frame. Integer cursors into the player's and the level's append-only
 * lists, and a set and a map of what was seen last tick, make each report print once. A respawn
 * swaps in a new player object, so its cursors restart. The loop ends at the tick limit, when the
 * game is stopped, or once the player is gone and the client had no connection.
 */
package com.lorsafen.fnafvirus.example;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.lorsafen.fnafvirus.FnafVirusMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModLoader;

/**
 * Plays the game's part with the stand-in host: loads the mod, starts a server with a small flat
 * world and a client, joins one player, runs the world and prints what the player sees and hears.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        // The optional first argument is the tick count, and a non-numeric one throws
        // NumberFormatException. The default of 24,000 is one full in-game day.
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 24_000;
        ModLoader.load(FnafVirusMod.class, true);
        // Counts the registered entity types whose namespace is the mod id, which shows that the
        // mod's registrations took place.
        System.out.println("Loaded mod " + FnafVirusMod.MOD_ID + ": "
            + BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(id -> id.getNamespace().equals(FnafVirusMod.MOD_ID)).count()
            + " entity types, " + ModLoader.renderers().size() + " renderers");

        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        // Covers x and z from -80 to 80 inclusive, a 161 by 161 floor of 25,921 blocks just under
        // y = 0. Flag 3 both updates neighbours and sends the change to clients.
        for (int x = -80; x <= 80; x++) {
            for (int z = -80; z <= 80; z++) {
                level.setBlock(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        Minecraft minecraft = Minecraft.getInstance();
        ServerPlayer player = minecraft.joinServer(server, "Player");
        System.out.println("Player joined at " + player.blockPosition());

        // Maps entity id to entity type key for the previous tick, so that arrivals and departures
        // can be found by comparison.
        Map<Integer, String> seen = new HashMap<>();
        Set<SoundInstance> heard = new HashSet<>();
        // Each counter is the index of the next unprinted entry in a growing list, so only entries
        // added since the last tick are printed.
        int chat = 0;
        int actionBar = 0;
        int sounds = 0;
        int payloads = 0;
        // The screen last reported, compared by reference, where null means none is open.
        Screen screen = null;
        // Declared outside the loop so that the final line can report how many ticks ran.
        int tick = 0;
        for (; tick < ticks && !minecraft.isStopped(); tick++) {
            // The game runs 20 ticks a second. The example runs faster, except while a screen (a
            // video) is open, since videos play on the wall clock.
            if (minecraft.gui.screen() != null) {
                sleep();
            }
            // Read before ticking, so that a disconnect during this tick can still be reported
            // with the reason held by the old connection.
            var connection = minecraft.getConnection();
            server.tick();
            minecraft.tick();
            minecraft.renderFrame();
            String at = "[tick " + tick + "] ";
            for (SoundInstance sound : minecraft.getSoundManager().playing) {
                // Set.add returns false for a sound already printed, so a sound that keeps playing
                // is logged only once.
                if (heard.add(sound)) {
                    System.out.println(at + "client sound: " + sound.getIdentifier());
                }
            }
            // Drops the sounds that have stopped, so a sound instance that starts again is printed
            // again.
            heard.retainAll(minecraft.getSoundManager().playing);
            // Looked up by UUID each tick because a respawn puts a new ServerPlayer object in the
            // list.
            ServerPlayer current = server.getPlayerList().getPlayer(player.getUUID());
            // The player is gone and the client had no connection even before this tick, so the
            // disconnect was already reported on an earlier pass.
            if (current == null && connection == null) {
                break;
            }
            // A respawned player has its own fresh logs, so the three player cursors restart at 0.
            // The sounds cursor stays as it is because it indexes the level's list.
            if (current != null && current != player) {
                System.out.println(at + "respawned");
                chat = 0;
                actionBar = 0;
                payloads = 0;
                player = current;
            }
            for (; payloads < player.connection.sent.size(); payloads++) {
                System.out.println(at + "payload: " + player.connection.sent.get(payloads));
            }
            for (; chat < player.chatLog.size(); chat++) {
                System.out.println(at + "chat: " + player.chatLog.get(chat).getString());
            }
            for (; actionBar < player.actionBarLog.size(); actionBar++) {
                System.out.println(at + "action bar: " + player.actionBarLog.get(actionBar).getString());
            }
            for (; sounds < level.playedSounds.size(); sounds++) {
                System.out.println(at + "sound: " + level.playedSounds.get(sounds).sound().location());
            }
            // Snapshots every entity except the player. Keys found only in now have appeared, and
            // keys found only in seen have left.
            Map<Integer, String> now = new HashMap<>();
            for (Entity entity : level.getAllEntities()) {
                if (entity != player) {
                    now.put(entity.getId(), BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
                }
            }
            now.forEach((id, type) -> {
                if (!seen.containsKey(id)) {
                    System.out.println(at + "appeared: " + type);
                }
            });
            seen.forEach((id, type) -> {
                if (!now.containsKey(id)) {
                    System.out.println(at + "left: " + type);
                }
            });
            seen.clear();
            seen.putAll(now);
            if (minecraft.gui.screen() != screen) {
                screen = minecraft.gui.screen();
                System.out.println(at + "screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
            }
            // A connection existed at the start of the tick but the player is now gone, so the
            // disconnect happened during this tick. A null reason prints as empty.
            if (current == null && connection != null) {
                Component reason = connection.disconnectReason;
                System.out.println(at + "disconnected: " + (reason == null ? "" : reason.getString()));
            }
        }
        System.out.println("Ran " + tick + " ticks" + (minecraft.isStopped() ? "; the game was stopped" : ""));
    }

    /**
     * Waits 50 ms, one tick at 20 ticks a second. An interrupt sets the thread's flag again
     * instead of being lost.
     */
    private static void sleep() {
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
