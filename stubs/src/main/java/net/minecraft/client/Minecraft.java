// Stand-in for the game client, not the real class.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class Minecraft {
    private static Minecraft instance = new Minecraft();

    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ClientResourceManager();
    private MinecraftServer server;
    private UUID playerId;
    private boolean deathScreenShown;
    private boolean stopped;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public static void reset() {
        instance = new Minecraft();
    }

    /**
     * The local player and level wrap the server's own objects, with no network connection between
     * them as the game uses even in singleplayer.
     */
    public ServerPlayer joinServer(MinecraftServer server, String name) {
        ServerPlayer joined = server.joinPlayer(name);
        this.server = server;
        playerId = joined.getUUID();
        player = new LocalPlayer(joined);
        level = new ClientLevel(joined.level());
        return joined;
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        syncWithServer();
        Screen screen = gui.screen();
        if (screen != null) {
            screen.tick();
        }
        soundManager.tick();
        musicManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public GuiGraphicsExtractor renderFrame() {
        return gui.extractFrame(level != null);
    }

    // Follows the joined player on the server: respawned copies, level changes, death and disconnection.
    private void syncWithServer() {
        if (server == null) {
            return;
        }
        ServerPlayer current = server.getPlayerList().getPlayer(playerId);
        if (current == null) {
            Component reason = player.serverPlayer().connection.disconnectReason;
            server = null;
            player = null;
            level = null;
            gui.setScreen(new DisconnectedScreen(Component.translatable("disconnect.lost"),
                reason == null ? Component.empty() : reason));
            return;
        }
        player.setServerPlayer(current);
        if (level.serverLevel() != current.level()) {
            level = new ClientLevel(current.level());
        }
        if (!current.isDeadOrDying()) {
            deathScreenShown = false;
        } else if (!deathScreenShown) {
            deathScreenShown = true;
            gui.setScreen(new DeathScreen());
        }
    }

    // Work for the client's main thread (received payloads), run at the start of its next tick.
    public void execute(Runnable task) {
        // Always queued, even from the main thread, where the game's event loop would run the task
        // at once.
        tasks.add(task);
    }

    public boolean isLocalPlayer(ServerPlayer serverPlayer) {
        return server != null && serverPlayer.level().getServer() == server && serverPlayer.getUUID().equals(playerId);
    }

    public ServerGamePacketListenerImpl getConnection() {
        return player == null ? null : player.serverPlayer().connection;
    }

    public boolean hasSingleplayerServer() {
        return server != null;
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }
}
