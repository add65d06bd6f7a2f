/*
 * Gives the menu screens a looping video background, a random custom title splash, hidden vanilla
 * list backgrounds and a looping song in place of vanilla music. Screen hooks and clientTick are
 * the entry points, and they share static state: recorded settings screens, lists whose background
 * is skipped, and one background texture. Each render maps elapsed time to a JPEG frame, queues at
 * most one decode on a daemon thread, and uploads a finished image on a later render. Leaving
 * background screens frees the texture and advances a generation counter, so late decodes are
 * dropped.
 */
package com.lorsafen.fnafvirus.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;
import com.mojang.realmsclient.RealmsMainScreen;
import com.lorsafen.fnafvirus.FnafVirusMod;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.client.gui.components.TabButton;
import net.minecraft.client.gui.screens.CreateFlatWorldScreen;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.PresetFlatWorldScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.achievement.StatsScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.ExperimentsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationGameRulesScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.neoforged.fml.util.ObfuscationReflectionHelper;
import net.neoforged.neoforge.client.gui.ModListScreen;

import org.slf4j.Logger;

public final class MenuInterfaceController {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Timeline frames per loop; the source set has twice as many, so roughly every other source
     * frame is shown.
     */
    private static final int FRAME_COUNT = 150;
    private static final int SOURCE_FRAME_COUNT = FRAME_COUNT * 2;
    private static final long LOOP_DURATION_MS = 5000L;
    /**
     * Every decoded frame must be exactly 1280x720 or requestFrame rejects it; the draw step
     * scales this box to cover the GUI.
     */
    private static final int SOURCE_WIDTH = 1280;
    private static final int SOURCE_HEIGHT = 720;
    /**
     * Name of TitleScreen's private splash field that installTitleSplash overwrites through
     * NeoForge's reflection helper.
     */
    private static final String TITLE_SPLASH_FIELD = "splash";
    private static final String DYNAMIC_TEXTURE_NAME = "fnafvirus_menu_background";

    private static final String[] CUSTOM_SPLASHES = {
        "Try game - FNAF 1 REMARE",
        "Original game - FNAF 1 REMARE",
        "IT'S ME",
        "Help me",
        "Help them",
        "SAVE THEM",
        "Don't look at Freddy too long!",
        "I hear you",
        "youtube.com/@samplecreator",
        "@samplecreator",
        "Sample Team",
        "FUN TIME!",
        "They always know where you are…",
        "Something is coming…",
        "LET'S EAT!!!",
        "SNAK!!!",
        "Also try /summon fnafvirus:samplecreator",
        "I think this mod needs some 3D models!"
    };

    private static final RandomSource SPLASH_RANDOM = RandomSource.create();
    /**
     * One daemon thread decodes frames in queue order, below normal priority.
     */
    private static final ExecutorService FRAME_DECODER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "FNAF Menu Frame Decoder");
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        return thread;
    });
    /**
     * Weak-keyed sets drop a screen or list once nothing else references it, so closed screens
     * need no explicit removal.
     */
    private static final Set<Screen> SETTINGS_SCREENS = Collections.newSetFromMap(new WeakHashMap<>());
    private static final Set<TitleScreen> PATCHED_TITLE_SCREENS = Collections.newSetFromMap(new WeakHashMap<>());
    private static final Set<Object> HIDDEN_LIST_BACKGROUNDS = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Zero means the loop has not started; the first render stores the current time, and
     * releaseBackground resets it.
     */
    private static long backgroundStartedAt;
    /**
     * Incremented by each release; a decode carries the value from when it was queued and is
     * discarded if they differ.
     */
    private static long backgroundGeneration;
    private static DynamicTexture backgroundTexture;
    private static Identifier backgroundTextureLocation;
    /**
     * The one in-flight decode, or null when none is queued.
     */
    private static CompletableFuture<DecodedFrame> pendingFrame;
    /**
     * Source frame now held by the texture; -1 means none, which matches no valid frame number.
     */
    private static int displayedResourceFrame = -1;
    /**
     * Non-null from the tick that starts the song until stopMenuSong stops it.
     */
    private static SimpleSoundInstance menuSong;

    private MenuInterfaceController() {
    }

    /**
     * A null newScreen records nothing. Options screens count as settings screens, and so does any
     * screen opened from a recorded one unless it is a title or pause screen, so the mark spreads
     * down a chain of sub-screens.
     */
    public static void screenOpening(Screen currentScreen, Screen newScreen) {
        if (newScreen == null) {
            return;
        }

        if (isRootSettingsScreen(newScreen) || isSettingsChildTransition(currentScreen, newScreen)) {
            SETTINGS_SCREENS.add(newScreen);
        }

        if (newScreen instanceof TitleScreen titleScreen) {
            PATCHED_TITLE_SCREENS.add(titleScreen);
        }
    }

    /**
     * The splash is replaced on every title screen init, while layers and list hiding apply only
     * to background screens; the noneMatch checks keep a repeated init from stacking a second
     * layer.
     */
    public static void screenInitialized(Screen screen) {
        if (screen instanceof TitleScreen titleScreen) {
            installTitleSplash(titleScreen);
        }

        if (!isBackgroundScreen(screen)) {
            return;
        }

        if (needsEmbeddedVideoLayer(screen)
            && screen.renderables.stream().noneMatch(VideoBackgroundLayer.class::isInstance)) {
            // Index 0 makes the video draw before, and so beneath, every other renderable.
            screen.renderables.add(0, new VideoBackgroundLayer());
        }

        // The tab layer is appended after the tab buttons so it paints over them; with no tab
        // buttons no layer is added.
        if (screen instanceof CreateWorldScreen
            && screen.renderables.stream().noneMatch(TabInteriorVideoLayer.class::isInstance)) {
            List<TabButton> tabButtons = new ArrayList<>();
            for (Renderable renderable : screen.renderables) {
                if (renderable instanceof TabButton tabButton) {
                    tabButtons.add(tabButton);
                }
            }

            if (!tabButtons.isEmpty()) {
                screen.renderables.add(new TabInteriorVideoLayer(List.copyOf(tabButtons)));
            }
        }

        disableVanillaListBackgrounds(screen);
    }

    /**
     * Re-registering before each render also catches selection lists a stats screen holds after
     * init; repeats are harmless because the registry is a set.
     */
    public static void prepareScreenForRender(Screen screen) {
        if (screen instanceof StatsScreen) {
            disableVanillaListBackgrounds(screen);
        }
    }

    private static void disableVanillaListBackgrounds(Screen screen) {
        Set<Object> configured = Collections.newSetFromMap(new IdentityHashMap<>());

        for (Object child : screen.children()) {
            disableVanillaListBackground(child, configured);
        }

        for (Object renderable : screen.renderables) {
            disableVanillaListBackground(renderable, configured);
        }
    }

    public static void renderScreenBackground(Screen screen, GuiGraphicsExtractor graphics) {
        if (isBackgroundScreen(screen)) {
            renderVideoBackground(graphics, 1.0F);
        }
    }

    /**
     * With no level loaded, vanilla music is stopped every tick, and the custom song starts once
     * while a non-cinematic screen is open and stops otherwise. When the screen is not a
     * background screen, including no screen at all, the video texture is freed.
     */
    public static void clientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = minecraft.gui.screen();
        boolean inMenu = minecraft.level == null;
        boolean backgroundScreen = isBackgroundScreen(screen);
        boolean playMenuSong = inMenu && isMenuMusicScreen(screen);

        if (inMenu) {
            minecraft.getMusicManager().stopPlaying();
        }

        if (playMenuSong) {
            if (menuSong == null) {
                // Looping, no delay, no attenuation and relative to the listener at 0,0,0, so
                // volume ignores position.
                menuSong = new SimpleSoundInstance(
                    FnafVirusMod.MENU_SONG.get().location(),
                    SoundSource.RECORDS,
                    1.0F,
                    1.0F,
                    RandomSource.create(),
                    true,
                    0,
                    SoundInstance.Attenuation.NONE,
                    0.0D,
                    0.0D,
                    0.0D,
                    true
                );
                minecraft.getSoundManager().play(menuSong);
            }
        } else {
            stopMenuSong(minecraft);
        }

        if (!backgroundScreen) {
            releaseBackground(minecraft);
        }
    }

    public static void renderTitleBackground(GuiGraphicsExtractor graphics) {
        renderVideoBackground(graphics, 1.0F);
    }

    private static boolean isRootSettingsScreen(Screen screen) {
        return screen instanceof OptionsScreen || screen instanceof OptionsSubScreen;
    }

    private static boolean isSettingsChildTransition(Screen currentScreen, Screen newScreen) {
        return currentScreen != null
            && SETTINGS_SCREENS.contains(currentScreen)
            && !(newScreen instanceof TitleScreen)
            && !(newScreen instanceof PauseScreen);
    }

    private static boolean isSettingsScreen(Screen screen) {
        return screen != null && (isRootSettingsScreen(screen) || SETTINGS_SCREENS.contains(screen));
    }

    private static boolean isMenuMusicScreen(Screen screen) {
        return screen != null && !isModCinematicScreen(screen);
    }

    private static boolean isModCinematicScreen(Screen screen) {
        return screen instanceof DeathVideoScreen
            || screen instanceof BuddyCountdownScreen;
    }

    /**
     * With no level every non-cinematic screen gets the video; in a world only the listed menus
     * and recorded settings screens do, so the pause screen does not while options opened from it
     * does.
     */
    private static boolean isBackgroundScreen(Screen screen) {
        if (screen == null || isModCinematicScreen(screen)) {
            return false;
        }

        if (Minecraft.getInstance().level == null) {
            return true;
        }

        return isInWorldBackgroundScreen(screen);
    }

    private static boolean isInWorldBackgroundScreen(Screen screen) {
        return screen instanceof TitleScreen
            || isSettingsScreen(screen)
            || screen instanceof JoinMultiplayerScreen
            || screen instanceof ModListScreen
            || screen instanceof RealmsMainScreen
            || screen instanceof PackSelectionScreen
            || screen instanceof SelectWorldScreen
            || screen instanceof CreateWorldScreen
            || screen instanceof CreateFlatWorldScreen
            || screen instanceof PresetFlatWorldScreen
            || screen instanceof WorldCreationGameRulesScreen
            || screen instanceof ExperimentsScreen
            || screen instanceof GenericMessageScreen
            || screen instanceof LevelLoadingScreen
            || screen instanceof ProgressScreen
            || screen instanceof StatsScreen;
    }

    private static boolean needsEmbeddedVideoLayer(Screen screen) {
        return screen instanceof CreateWorldScreen || screen instanceof ExperimentsScreen;
    }

    private static void disableVanillaListBackground(Object object, Set<Object> configured) {
        if (object instanceof AbstractSelectionList<?> && configured.add(object)) {
            HIDDEN_LIST_BACKGROUNDS.add(object);
        }
    }

    /**
     * Read by AbstractSelectionListMixin, which skips the background of a recorded list.
     */
    public static boolean hidesListBackground(Object list) {
        return HIDDEN_LIST_BACKGROUNDS.contains(list);
    }

    /**
     * One pool entry is chosen uniformly per init; a RuntimeException from the reflective set is
     * logged and the vanilla splash stays.
     */
    private static void installTitleSplash(TitleScreen titleScreen) {
        try {
            String text = CUSTOM_SPLASHES[SPLASH_RANDOM.nextInt(CUSTOM_SPLASHES.length)];
            ObfuscationReflectionHelper.setPrivateValue(TitleScreen.class, titleScreen,
                new SplashRenderer(Component.literal(text)), TITLE_SPLASH_FIELD);
        } catch (RuntimeException exception) {
            LOGGER.error("Unable to install the FNAF VIRUS MOD title splash", exception);
        }
    }

    /**
     * Advances the shared loop clock, swaps in a finished decode, queues the next one if needed
     * and draws the current texture; several calls per render compute the same frame.
     */
    private static void renderVideoBackground(GuiGraphicsExtractor graphics, float alpha) {
        Minecraft minecraft = Minecraft.getInstance();
        long now = Util.getMillis();
        if (backgroundStartedAt == 0L) {
            backgroundStartedAt = now;
        }

        // floorMod keeps elapsed within 0 to 4999 ms even if now falls behind the start time.
        long elapsed = Math.floorMod(now - backgroundStartedAt, LOOP_DURATION_MS);
        // Example: elapsed 0 gives timeline frame 1 and source 1; elapsed 2500 gives 1 + 75 = 76
        // and source 151; elapsed 4999 gives 150, which maps to source 300, not 299. Only odd
        // sources 1 to 297 plus 300 are loaded.
        int timelineFrame = Math.min(FRAME_COUNT, 1 + (int) ((elapsed * FRAME_COUNT) / LOOP_DURATION_MS));
        int resourceFrame = timelineFrame == FRAME_COUNT
            ? SOURCE_FRAME_COUNT
            : timelineFrame * 2 - 1;

        consumeDecodedFrame(minecraft, resourceFrame);

        // While a decode is in flight the texture keeps its last frame, so if decoding is slow,
        // intermediate frames are skipped, not queued.
        if (displayedResourceFrame != resourceFrame && pendingFrame == null) {
            requestFrame(minecraft, resourceFrame);
        }

        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        // Cover scaling: the larger ratio fills both axes and centring crops the overflow. A
        // 320x240 GUI gives scale 1/3, a draw of about 427x240 and x of -53, trimming 53 columns
        // per side.
        double scale = Math.max(width / (double) SOURCE_WIDTH, height / (double) SOURCE_HEIGHT);
        int drawWidth = Math.max(1, (int) Math.ceil(SOURCE_WIDTH * scale));
        int drawHeight = Math.max(1, (int) Math.ceil(SOURCE_HEIGHT * scale));
        int x = (width - drawWidth) / 2;
        int y = (height - drawHeight) / 2;

        // Nothing is drawn until the first frame is applied; the UV region equals the draw size,
        // so the whole texture stretches over the box.
        if (backgroundTextureLocation != null) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, backgroundTextureLocation, x, y, 0.0F, 0.0F,
                drawWidth, drawHeight, drawWidth, drawHeight);
        }
    }

    /**
     * Generation and resource manager are read on the calling thread; the decoder thread uses only
     * these captured values.
     */
    private static void requestFrame(Minecraft minecraft, int resourceFrame) {
        long generation = backgroundGeneration;
        ResourceManager resourceManager = minecraft.getResourceManager();
        Identifier resource = frameResource(resourceFrame);

        pendingFrame = CompletableFuture.supplyAsync(() -> {
            try (InputStream input = resourceManager.open(resource)) {
                NativeImage image = JpegFrameTexture.readJpeg(input);
                // A wrong-sized image is closed before the throw so its native memory is freed.
                if (image.getWidth() != SOURCE_WIDTH || image.getHeight() != SOURCE_HEIGHT) {
                    int width = image.getWidth();
                    int height = image.getHeight();
                    image.close();
                    throw new IOException("Unexpected menu frame size " + width + "x" + height);
                }

                return new DecodedFrame(generation, resourceFrame, image);
            } catch (IOException exception) {
                throw new CompletionException(exception);
            }
        }, FRAME_DECODER);
    }

    /**
     * Never blocks: it returns at once unless the pending decode is done, so join only reads a
     * finished result.
     */
    private static void consumeDecodedFrame(Minecraft minecraft, int wantedResourceFrame) {
        if (pendingFrame == null || !pendingFrame.isDone()) {
            return;
        }

        CompletableFuture<DecodedFrame> completed = pendingFrame;
        // Cleared before join so a failed decode still lets the next render queue a new request.
        pendingFrame = null;

        DecodedFrame decoded;
        try {
            decoded = completed.join();
        } catch (CompletionException exception) {
            LOGGER.error("Unable to decode a FNAF VIRUS MOD menu background frame", exception.getCause());
            return;
        }

        // A decode queued before the last release is stale; its image is closed instead of
        // uploaded.
        if (decoded.generation() != backgroundGeneration) {
            decoded.image().close();
            return;
        }

        applyDecodedFrame(minecraft, decoded);
    }

    /**
     * The image's ownership moves to the texture, and the local is nulled right after each
     * handover so the finally block closes it only if no handover happened. The first frame
     * creates and registers the texture; later frames replace its pixels and upload.
     */
    private static void applyDecodedFrame(Minecraft minecraft, DecodedFrame decoded) {
        NativeImage image = decoded.image();
        try {
            if (backgroundTexture == null) {
                DynamicTexture newTexture = new DynamicTexture(() -> DYNAMIC_TEXTURE_NAME, image);
                image = null;
                try {
                    backgroundTextureLocation = Identifier.fromNamespaceAndPath(
                        "fnafvirus", DYNAMIC_TEXTURE_NAME);
                    minecraft.getTextureManager().register(backgroundTextureLocation, newTexture);
                    backgroundTexture = newTexture;
                } catch (RuntimeException exception) {
                    newTexture.close();
                    throw exception;
                }
            } else {
                backgroundTexture.setPixels(image);
                image = null;
                backgroundTexture.upload();
            }

            displayedResourceFrame = decoded.resourceFrame();
        } finally {
            if (image != null) {
                image.close();
            }
        }
    }

    /**
     * Zero-pads to three digits: frame 1 becomes frame_001.jpg and 151 becomes frame_151.jpg.
     */
    private static Identifier frameResource(int frame) {
        return Identifier.fromNamespaceAndPath("fnafvirus",
            "textures/menu_background/frame_" + String.format("%03d", frame) + ".jpg");
    }

    /**
     * Clearing menuSong lets clientTick start a fresh instance the next time a menu music screen
     * is open.
     */
    private static void stopMenuSong(Minecraft minecraft) {
        if (menuSong == null) {
            return;
        }

        minecraft.getSoundManager().stop(menuSong);
        menuSong = null;
    }

    /**
     * Returns early when nothing is started, loaded or pending; otherwise the loop restarts at
     * frame 1 and any late decode is discarded.
     */
    private static void releaseBackground(Minecraft minecraft) {
        if (backgroundStartedAt == 0L && backgroundTexture == null && pendingFrame == null) {
            return;
        }

        backgroundStartedAt = 0L;
        backgroundGeneration++;
        displayedResourceFrame = -1;

        if (pendingFrame != null) {
            CompletableFuture<DecodedFrame> abandoned = pendingFrame;
            pendingFrame = null;
            // The abandoned decode still owns its image, so it is closed once the future
            // completes.
            abandoned.whenComplete((decoded, error) -> {
                if (decoded != null) {
                    decoded.image().close();
                }
            });
        }

        if (backgroundTextureLocation != null) {
            minecraft.getTextureManager().release(backgroundTextureLocation);
            backgroundTextureLocation = null;
            backgroundTexture = null;
        }
    }

    /**
     * A decode result: generation at queue time, source frame and an image the holder must close
     * or hand over.
     */
    private record DecodedFrame(long generation, int resourceFrame, NativeImage image) {
    }

    private static final class VideoBackgroundLayer implements Renderable {
        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            MenuInterfaceController.renderVideoBackground(graphics, 1.0F);
        }
    }

    /**
     * Repaints the video inside each tab button's rectangle, then redraws its label over it.
     */
    private static final class TabInteriorVideoLayer implements Renderable {
        private final List<TabButton> tabButtons;

        private TabInteriorVideoLayer(List<TabButton> tabButtons) {
            this.tabButtons = tabButtons;
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            Minecraft minecraft = Minecraft.getInstance();
            for (TabButton tabButton : tabButtons) {
                int left = tabButton.getX();
                int top = tabButton.getY();
                int right = tabButton.getX() + tabButton.getWidth();
                int bottom = tabButton.getY() + tabButton.getHeight();

                // The scissor clips the full-screen draw to the tab; finally always pops it.
                graphics.enableScissor(left, top, right, bottom);
                try {
                    MenuInterfaceController.renderVideoBackground(graphics, 1.0F);
                } finally {
                    graphics.disableScissor();
                }

                int textColor = tabButton.active ? 0xFFFFFFFF : 0xFFA0A0A0;
                // Vertical centring: a 24-pixel tab with a 9-pixel line height puts the text 7
                // pixels below the top.
                graphics.centeredText(minecraft.font, tabButton.getMessage(),
                    left + tabButton.getWidth() / 2,
                    top + (tabButton.getHeight() - minecraft.font.lineHeight) / 2,
                    textColor);
            }
        }
    }
}
