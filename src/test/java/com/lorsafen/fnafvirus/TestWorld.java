package com.lorsafen.fnafvirus;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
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
}
