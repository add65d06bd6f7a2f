/*
 * Plays a timed full-screen JPEG sequence with a matching sound for a day countdown, scaled from a
 * fixed 1280x720 source. init starts the clock and the sound once. tick and extractRenderState
 * both compare elapsed time to the duration and call finishPlayback, which frees the frame
 * texture, notifies ClientHooks and closes the screen if it is still shown. ClientHooks ticks this
 * screen while it is hidden and reopens it until it finishes.
 */
package com.lorsafen.fnafvirus.client;

import com.lorsafen.fnafvirus.FnafVirusMod;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

public final class BuddyCountdownScreen extends Screen {
    private static final int SOURCE_WIDTH = 1280;
    private static final int SOURCE_HEIGHT = 720;

    private final long daySerial;
    private final int daysLeft;
    private final int frameCount;
    private final int sourceFrameCount;
    private final long durationMs;
    private final JpegFrameTexture frameTexture = new JpegFrameTexture("buddy_countdown");
    private long startedAt;
    private boolean finished;

    public BuddyCountdownScreen(long daySerial, int daysLeft) {
        super(Component.empty());
        this.daySerial = daySerial;
        // daysLeft is clamped to 0..3 because it picks the sound and the texture folder. Zero runs
        // longer, with 180 shown frames over 6 s instead of 120 over 4 s.
        this.daysLeft = Math.max(0, Math.min(3, daysLeft));
        frameCount = this.daysLeft == 0 ? 180 : 120;
        sourceFrameCount = this.daysLeft == 0 ? 360 : 240;
        durationMs = this.daysLeft == 0 ? 6_000L : 4_000L;
    }

    @Override
    protected void init() {
        // init runs again on resize and whenever ClientHooks reopens the screen, so the start time
        // and the sound are set only the first time.
        if (startedAt != 0L) {
            return;
        }
        startedAt = Util.getMillis();
        KeyMapping.releaseAll();
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
            FnafVirusMod.buddyCountdownSound(daysLeft), 1.0F, daysLeft == 0 ? 0.325F : 0.25F));
    }

    @Override
    public void tick() {
        if (!finished && startedAt != 0L && Util.getMillis() - startedAt >= durationMs) {
            finishPlayback();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xFF000000);
        long elapsed = Math.max(0L, Util.getMillis() - startedAt);
        if (!finished && elapsed >= durationMs) {
            finishPlayback();
            return;
        }
        if (finished) {
            return;
        }

        // Frames count from 1. For example, 120 frames over 4000 ms at 2000 ms elapsed gives 1 +
        // 60 = 61.
        int frame = Math.min(frameCount, 1 + (int) (elapsed * frameCount / durationMs));
        // Shows every other source image (1, 3, 5, ...), except the last shown frame, which jumps
        // to the final image; frame 120 shows 240 rather than 239.
        int sourceFrame = frame == frameCount ? sourceFrameCount : frame * 2 - 1;
        Identifier resource = Identifier.fromNamespaceAndPath(
            "fnafvirus",
            "textures/buddy_cycle/" + daysLeft + "/frame_" + String.format("%03d", sourceFrame) + ".jpg"
        );
        Identifier texture = frameTexture.update(minecraft, resource);
        // The smaller ratio keeps 16:9 and letterboxes the rest. A 640x400 GUI gives scale 0.5, so
        // a 640x360 image is drawn at y 20.
        double scale = Math.min(width / (double) SOURCE_WIDTH, height / (double) SOURCE_HEIGHT);
        int drawWidth = Math.max(1, (int) Math.round(SOURCE_WIDTH * scale));
        int drawHeight = Math.max(1, (int) Math.round(SOURCE_HEIGHT * scale));
        int x = (width - drawWidth) / 2;
        int y = (height - drawHeight) / 2;
        if (texture != null) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F,
                drawWidth, drawHeight, drawWidth, drawHeight);
        }
    }

    private void finishPlayback() {
        if (finished) {
            return;
        }
        finished = true;
        releaseTexture();
        ClientHooks.buddyCountdownFinished(this);
        // The screen closes itself only if it is still current; if it finished while hidden, the
        // other screen is left in place.
        if (minecraft.gui.screen() == this) {
            minecraft.gui.setScreen(null);
        }
    }

    private void releaseTexture() {
        frameTexture.close(minecraft);
    }

    long daySerial() {
        return daySerial;
    }

    boolean isFinished() {
        return finished;
    }

    @Override
    public void removed() {
        // removed also runs when another screen replaces this one mid-playback. The texture is
        // kept in that case because ClientHooks may reopen the screen.
        if (finished) {
            releaseTexture();
        }
        super.removed();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
