package com.lorsafen.fnafvirus;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModLoader;

/** The game's part in tests: the mod loaded once per JVM, a flat stone world and a joined client. */
final class TestWorld {
    private TestWorld() {
    }

    static void load() {
        ModLoader.load(FnafVirusMod.class, true);
    }

    /** A server whose overworld has a stone floor at y = -1 within 80 blocks of the origin. */
    static MinecraftServer flatServer() {
        load();
        MinecraftServer server = new MinecraftServer();
        for (int x = -80; x <= 80; x++) {
            for (int z = -80; z <= 80; z++) {
                server.overworld().setBlock(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        return server;
    }

    /** Joins a player from a fresh client, as the local player of the integrated server. */
    static ServerPlayer join(MinecraftServer server, String name) {
        Minecraft.reset();
        return Minecraft.getInstance().joinServer(server, name);
    }

    /** Runs server and client ticks together. */
    static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            Minecraft.getInstance().tick();
        }
    }

    /** Sets the overworld clock, as the game's time command does. */
    static void setClock(MinecraftServer server, long ticks) {
        server.clockManager().setTotalTicks(
            server.registryAccess().lookupOrThrow(Registries.WORLD_CLOCK).getOrThrow(WorldClocks.OVERWORLD), ticks);
    }

    /** What the game's summon does: create the type, place it, finalizeSpawn with reason COMMAND, add it. */
    static <T extends Entity> T summon(EntityType<T> type, ServerLevel level, double x, double y, double z) {
        T entity = type.create(level, EntitySpawnReason.COMMAND);
        entity.snapTo(x, y, z, 0.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), EntitySpawnReason.COMMAND, null);
        }
        level.addFreshEntity(entity);
        return entity;
    }

    /** The payloads of one type the player was sent, in order. */
    static <T> List<T> sent(ServerPlayer player, Class<T> type) {
        return player.connection.sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    static double horizontalDistance(Entity a, Entity b) {
        return Math.hypot(a.getX() - b.getX(), a.getZ() - b.getZ());
    }

    /** Whether the client's next frame draws the text. */
    static boolean drawsText(String text) {
        return Minecraft.getInstance().renderFrame().texts.stream().anyMatch(drawn -> drawn.text().equals(text));
    }

    /** Ticks and frames in step with the wall clock, which the client's videos play on, until done; the ms taken. */
    static long untilRealTime(MinecraftServer server, long maxMs, BooleanSupplier done, Runnable eachFrame) {
        long start = System.currentTimeMillis();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() - start >= maxMs) {
                throw new AssertionError("timed out");
            }
            tick(server, 1);
            eachFrame.run();
            try {
                Thread.sleep(25L);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return System.currentTimeMillis() - start;
    }
}
