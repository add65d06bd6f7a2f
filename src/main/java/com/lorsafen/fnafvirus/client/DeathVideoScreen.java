/*
 * Plays a five-second full-screen death clip built from JPEG frames, with a matching UI sound,
 * then respawns the player and closes itself. Each render picks a frame from the time elapsed
 * since init and asks JpegFrameTexture for it. Because decoding runs off-thread, an older frame
 * may show briefly. When time runs out, from either tick or render, finishVideo stops the sound
 * and requests a respawn. clientTick then waits for a living player before finishAfterRespawn
 * frees the texture, notifies ClientHooks, clears the screen and runs at most one follow-up: a
 * disconnect, a fault disconnect or a game stop.
 */
package com.lorsafen.fnafvirus.client;

import com.lorsafen.fnafvirus.DeathVideoType;
import com.lorsafen.fnafvirus.FnafVirusMod;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

public final class DeathVideoScreen extends Screen {
    /**
     * 150 frames over 5000 ms gives 30 frames per second, using every other one of the 300 source
     * frames.
     */
    private static final int FRAME_COUNT = 150;
    private static final int SOURCE_FRAME_COUNT = 300;
    private static final long DURATION_MS = 5_000L;
    private static final int SOURCE_WIDTH = 1_280;
    private static final int SOURCE_HEIGHT = 720;

    private final long sequenceId;
    private final DeathVideoType type;
    private final int variant;
    private final boolean disconnectAfter;
    private final boolean buddyFaultAfter;
    private final boolean closeGameAfter;
    private long startedAt;
    private final JpegFrameTexture frameTexture = new JpegFrameTexture("death_video");
    private Identifier currentTexture;
    private SimpleSoundInstance soundInstance;
    private boolean playbackComplete;
    private boolean respawnRequested;
    private int livingTicksAfterRespawn;
    private boolean finished;

    public DeathVideoScreen(long sequenceId, DeathVideoType type, int variant, boolean disconnectAfter, boolean buddyFaultAfter, boolean closeGameAfter) {
        super(Component.empty());
        this.sequenceId = sequenceId;
        this.type = type;
        // Clamped to 1..5, so 0 becomes 1 and 9 becomes 5; it only names the player_died clip.
        this.variant = Math.max(1, Math.min(5, variant));
        this.disconnectAfter = disconnectAfter;
        this.buddyFaultAfter = buddyFaultAfter;
        this.closeGameAfter = closeGameAfter;
    }

    @Override
    protected void init() {
        // init runs again on resize, so the zero check keeps the clock and the sound from
        // restarting.
        if (startedAt == 0L) {
            startedAt = Util.getMillis();
            soundInstance = SimpleSoundInstance.forUI(FnafVirusMod.deathSound(type), 1.0F);
            this.minecraft.getSoundManager().play(soundInstance);
        }
    }

    @Override
    public void tick() {
        clientTick();
    }

    void clientTick() {
        // The startedAt check stops a tick that comes before init from ending playback at once.
        if (!playbackComplete && startedAt != 0L && Util.getMillis() - startedAt >= DURATION_MS) {
            finishVideo();
        }
        if (respawnRequested && this.minecraft.player != null && !this.minecraft.player.isDeadOrDying()) {
            livingTicksAfterRespawn++;
            // && binds tighter than ||, so with no follow-up the screen finishes on the first
            // living tick; otherwise it needs two living ticks in a row.
            if (!disconnectAfter && !buddyFaultAfter && !closeGameAfter || livingTicksAfterRespawn >= 2) {
                finishAfterRespawn();
            }
        } else {
            // Any tick without a living, respawned player resets the count, which keeps the two
            // living ticks consecutive.
            livingTicksAfterRespawn = 0;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xFF000000);
        long elapsed = Math.max(0L, Util.getMillis() - startedAt);
        if (!playbackComplete && elapsed >= DURATION_MS) finishVideo();
        if (!playbackComplete) {
            // Maps time to frames 1..150, e.g. 0 ms gives 1, 2500 ms gives 1 + 75 = 76, and 4990
            // ms gives 1 + 149 = 150.
            int frame = Math.min(FRAME_COUNT, 1 + (int) (elapsed * FRAME_COUNT / DURATION_MS));
            Identifier resource = frameTexture(frame);
            currentTexture = frameTexture.update(this.minecraft, resource);
        }

        // Fits the 16:9 source inside the screen and centres it, e.g. 960x720 gives scale 0.75, a
        // 960x540 image and y = 90.
        double scale = Math.min(this.width / (double) SOURCE_WIDTH, this.height / (double) SOURCE_HEIGHT);
        int drawWidth = Math.max(1, (int) Math.round(SOURCE_WIDTH * scale));
        int drawHeight = Math.max(1, (int) Math.round(SOURCE_HEIGHT * scale));
        int x = (this.width - drawWidth) / 2;
        int y = (this.height - drawHeight) / 2;
        // Stays null until the first decode finishes, so only the black fill shows until then.
        if (currentTexture != null) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, currentTexture, x, y, 0.0F, 0.0F, drawWidth, drawHeight, drawWidth, drawHeight);
        }
    }

    private Identifier frameTexture(int frame) {
        String clip = type == DeathVideoType.PLAYER_DIED ? "player_died_" + variant : type.id();
        // Frame n reads source frame 2n - 1 (76 reads 151), but frame 150 reads 300 so the last
        // source frame is shown.
        int sourceFrame = frame == FRAME_COUNT ? SOURCE_FRAME_COUNT : frame * 2 - 1;
        return Identifier.fromNamespaceAndPath("fnafvirus", "textures/death_videos/" + clip
                + "/frame_" + String.format("%03d", sourceFrame) + ".jpg");
    }

    private void finishVideo() {
        // Both tick and render call this, so the flags make it run only once.
        if (finished || playbackComplete) return;
        playbackComplete = true;
        stopSound();
        // With no player, no respawn is requested, and clientTick never reaches
        // finishAfterRespawn.
        if (this.minecraft.player != null) {
            respawnRequested = true;
            this.minecraft.player.respawn();
        }
    }

    private void finishAfterRespawn() {
        if (finished) return;
        finished = true;
        releaseResources();
        ClientHooks.deathVideoFinished(this);
        // Clears the screen only if this screen is still showing, so a screen opened since then
        // stays open.
        if (this.minecraft.gui.screen() == this) {
            this.minecraft.gui.setScreen(null);
        }
        if (disconnectAfter) {
            ClientHooks.beginItsMeDisconnect();
        } else if (buddyFaultAfter) {
            ClientHooks.beginBuddyFaultDisconnect();
        } else if (closeGameAfter) {
            this.minecraft.stop();
        }
    }

    long sequenceId() {
        return sequenceId;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    public boolean isFinished() {
        return finished;
    }

    private void releaseResources() {
        frameTexture.close(this.minecraft);
        currentTexture = null;
        stopSound();
    }

    private void stopSound() {
        if (soundInstance == null) return;
        this.minecraft.getSoundManager().stop(soundInstance);
        soundInstance = null;
    }
}
