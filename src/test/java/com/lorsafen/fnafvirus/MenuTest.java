/*
 * Checks the mod's menu presentation. Outside a world, menus play one looping menu song and draw a
 * 1280 by 720 video texture whose frames loop, and the title screen picks varied splash texts. In
 * a world, the options screens show the video without the song, while the pause screen shows
 * neither. Helpers read what the client records (sounds playing, blits drawn in a frame,
 * registered textures, opened resources). leave() closes the screen and checks that the video
 * texture and the song are both released. Each test resets the shared Minecraft instance so no
 * screen or sound carries over.
 */
package com.lorsafen.fnafvirus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.lorsafen.fnafvirus.client.MenuInterfaceController;

import net.minecraft.client.ClientResourceManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class MenuTest {
    /**
     * Texture under which decoded video frames are registered and blitted; drawsVideo, videoFrame
     * and leave all look it up by this identifier.
     */
    private static final Identifier VIDEO = Identifier.fromNamespaceAndPath("fnafvirus", "fnafvirus_menu_background");

    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    private static List<SoundInstance> menuSong() {
        Identifier song = Identifier.fromNamespaceAndPath("fnafvirus", "menu_song");
        // Filters the sound manager's playing list by identifier, so the list size counts running
        // copies of the song; a second copy started by reopening a menu would make it 2.
        return mc().getSoundManager().playing.stream().filter(sound -> sound.getIdentifier().equals(song)).toList();
    }

    private static boolean drawsVideo(GuiGraphicsExtractor frame) {
        return frame.blits.stream().anyMatch(blit -> blit.texture().equals(VIDEO));
    }

    // Frames with short sleeps until the decoded video frame is drawn; it is decoded off the render thread.
    private static GuiGraphicsExtractor videoFrame() {
        long start = System.currentTimeMillis();
        while (true) {
            GuiGraphicsExtractor frame = mc().renderFrame();
            if (drawsVideo(frame)) {
                DynamicTexture texture = mc().getTextureManager().textures.get(VIDEO);
                // The texture is only inspected once a frame has blitted it, so its pixels must
                // already hold a full 1280 by 720 decoded frame.
                assertEquals(1280, texture.getPixels().getWidth());
                assertEquals(720, texture.getPixels().getHeight());
                return frame;
            }
            // Fails after 5000 ms without a video blit; with 20 ms sleeps plus render time, that
            // is at most about 250 attempts.
            assertTrue(System.currentTimeMillis() - start < 5000, "no video frame");
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure instead of letting the wait end early.
            throw new AssertionError(e);
        }
    }

    private static List<Integer> menuFramesOpened() {
        // Keeps opened paths under textures/menu_background/ in the order they were opened and
        // strips every non-digit to get the frame number, so a path such as
        // textures/menu_background/42.png gives 42.
        return ((ClientResourceManager) mc().getResourceManager()).opened.stream().map(Identifier::getPath)
            .filter(path -> path.startsWith("textures/menu_background/")).map(path -> Integer.parseInt(path.replaceAll("\\D", ""))).toList();
    }

    private static void leave() {
        // One tick after closing the screen must be enough for the video texture to be dropped and
        // the song stopped.
        mc().gui.setScreen(null);
        mc().tick();
        assertFalse(mc().getTextureManager().textures.containsKey(VIDEO));
        assertTrue(menuSong().isEmpty());
    }

    /**
     * A plain screen with no special handling, opened after the options screen to show that other
     * settings screens also get the video.
     */
    private static final class ControlsScreen extends Screen {
        ControlsScreen() {
            super(Component.literal("Controls"));
        }
    }

    @Test
    void menusWithoutAWorldShowTheVideoACustomSplashAndLoopTheMenuSong() {
        TestWorld.load();
        Minecraft.reset();
        mc().gui.setScreen(new TitleScreen());
        mc().tick();
        // The game's own music must stay silent while exactly one copy of the mod's song plays,
        // and that copy must loop.
        assertFalse(mc().getMusicManager().isPlaying());
        assertEquals(1, menuSong().size());
        assertTrue(menuSong().get(0).isLooping());
        videoFrame();
        long start = System.currentTimeMillis();
        // wrap becomes the index of the first opened frame numbered lower than the one before,
        // where the video restarted; 0 means not found yet, which works because index 0 can never
        // be a restart.
        int wrap = 0;
        while (wrap == 0) {
            assertTrue(System.currentTimeMillis() - start < 10000, "video did not loop");
            mc().renderFrame();
            sleep(20);
            List<Integer> frames = menuFramesOpened();
            for (int i = 1; i < frames.size() && wrap == 0; i++) {
                // Example: opened frames 1, 2, …, 290, 1 give wrap = 290, the index of the second
                // 1.
                wrap = frames.get(i) < frames.get(i - 1) ? i : 0;
            }
        }
        // The frames before the restart form the first pass. It must start at frame 1 and end
        // between 280 and 300. For 1..290, subList(0, 290) ends at 290.
        List<Integer> firstLoop = menuFramesOpened().subList(0, wrap);
        assertEquals(1, firstLoop.get(0));
        assertTrue(firstLoop.get(wrap - 1) >= 280 && firstLoop.get(wrap - 1) <= 300, firstLoop.toString());

        Set<String> splashes = new HashSet<>();
        // Each new TitleScreen may pick another splash, which is found as text drawn in colour
        // 0xFFFFFF00; 30 openings must yield at least three distinct texts.
        for (int i = 0; i < 30; i++) {
            mc().gui.setScreen(new TitleScreen());
            mc().renderFrame().texts.stream().filter(text -> text.color() == 0xFFFFFF00).forEach(text -> splashes.add(text.text()));
        }
        assertTrue(splashes.size() >= 3, splashes.toString());

        // Switching to another menu must keep the one running song rather than start a second.
        mc().gui.setScreen(new CreateWorldScreen());
        mc().tick();
        assertEquals(1, menuSong().size());
        // On the create-world screen, the video is drawn in pieces clipped by exactly three
        // distinct scissor rectangles; unclipped video blits are not counted.
        assertEquals(3, videoFrame().blits.stream().filter(blit -> blit.texture().equals(VIDEO) && blit.scissor() != null)
            .map(GuiGraphicsExtractor.Blit::scissor).distinct().count());
        leave();
    }

    @Test
    void inAWorldTheListedMenusAndSettingsChildrenShowTheVideoAndThePauseMenuDoesNotPause() {
        var server = TestWorld.flatServer();
        TestWorld.join(server, "Paused");
        mc().gui.setScreen(new PauseScreen(true));
        Screen pause = assertInstanceOf(PauseScreen.class, mc().gui.screen());
        // Although the screen is built with true, it must report that it does not pause the game.
        assertFalse(pause.isPauseScreen());
        mc().renderFrame();
        // A render, a 100 ms wait and a second render give the decoder time, so a missing blit
        // means the pause screen draws no video rather than that no frame was ready.
        sleep(100);
        assertFalse(drawsVideo(mc().renderFrame()));

        mc().gui.setScreen(new OptionsScreen());
        videoFrame();
        mc().gui.setScreen(new ControlsScreen());
        mc().tick();
        videoFrame();
        // In a world the video plays but the menu song stays off.
        assertTrue(menuSong().isEmpty());

        mc().gui.setScreen(new PauseScreen(true));
        mc().tick();
        // Returning to the pause screen must release the video texture within one tick.
        assertFalse(mc().getTextureManager().textures.containsKey(VIDEO));
        leave();
    }

    @Test
    void openingAMenuHidesTheBackgroundOfItsListOnly() {
        TestWorld.load();
        Minecraft.reset();
        mc().gui.setScreen(new SelectWorldScreen());
        List<Renderable> widgets = mc().gui.screen().renderables;
        // The world list screen has exactly one selection list among several widgets, so the loop
        // below tests both the true and the false outcome.
        assertEquals(1, widgets.stream().filter(AbstractSelectionList.class::isInstance).count());
        assertTrue(widgets.size() > 1);
        for (Renderable widget : widgets) {
            // hidesListBackground must be true for the selection list and false for every other
            // widget.
            assertEquals(widget instanceof AbstractSelectionList<?>, MenuInterfaceController.hidesListBackground(widget));
        }
        leave();
    }
}
