/*
 * Tests client-side effects against the shared Minecraft client. Each test builds its own flat
 * server with TestWorld, joins a player and ticks, then checks the client's open screen, its
 * playing sounds, the resources it opened, its texture manager and its key mappings. Video screens
 * advance on the wall clock, so those tests use TestWorld.untilRealTime and render frames while
 * they wait. One client serves all tests, so state can carry from one test to the next, which is
 * why one test must run first.
 */
package com.lorsafen.fnafvirus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lorsafen.fnafvirus.client.BuddyCountdownScreen;
import com.lorsafen.fnafvirus.client.DeathVideoScreen;

import javax.imageio.ImageIO;

import io.netty.buffer.Unpooled;
import net.minecraft.client.ClientResourceManager;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientJobsTest {
    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("fnafvirus", path);
    }

    /**
     * Returns a list rather than a flag so tests can assert exactly one playing instance, which
     * catches duplicates.
     */
    private static List<SoundInstance> sounds(String name) {
        return mc().getSoundManager().playing.stream().filter(sound -> sound.getIdentifier().equals(id(name))).toList();
    }

    /**
     * Matches by prefix, so "buddy_cycle/3/" is true once any file under textures/buddy_cycle/3/
     * has been opened.
     */
    private static boolean opened(String folder) {
        return ((ClientResourceManager) mc().getResourceManager()).opened.stream().anyMatch(id -> id.getPath().startsWith("textures/" + folder));
    }

    // True when a frame blits the dynamic texture and the texture manager holds a decoded 1280x720 frame for it.
    private static boolean showsFrame(String texture) {
        // Renders a fresh frame first, so the blits checked belong to the current state of the
        // screen.
        GuiGraphicsExtractor frame = mc().renderFrame();
        DynamicTexture held = mc().getTextureManager().textures.get(id(texture));
        return held != null && held.getPixels().getWidth() == 1280 && held.getPixels().getHeight() == 720
            && frame.blits.stream().anyMatch(blit -> blit.texture().equals(id(texture)));
    }

    // First, so that no countdown of serial 0 left running by another test stands in for this one.
    @Test
    @Order(1)
    void countdownOfTheDayPlaysOnceAndClosesAfterItsTime() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "Counted");
        TestWorld.tick(server, 20);
        // Twenty ticks after joining, the countdown screen is open and its sound plays exactly
        // once.
        Screen countdown = assertInstanceOf(BuddyCountdownScreen.class, mc().gui.screen());
        assertEquals(1, sounds("buddy_3_days_left").size());

        // Sending serial 0 again, the serial the open countdown already has, keeps the same screen
        // instance instead of starting a new one.
        FnafNetwork.sendBuddyCountdown(player, 0, 3);
        TestWorld.tick(server, 1);
        assertSame(countdown, mc().gui.screen());

        // A one-element array lets the per-frame lambda record a result, since a captured local
        // must be effectively final.
        boolean[] shown = new boolean[1];
        // Waits up to 10,000 ms of wall time for the screen to close. OR-ing each frame's check
        // records whether any frame showed a decoded video frame.
        long took = TestWorld.untilRealTime(server, 10000, () -> mc().gui.screen() == null,
            () -> shown[0] |= showsFrame("dynamic/buddy_countdown"));
        assertTrue(shown[0] && opened("buddy_cycle/3/"));
        // Closing is tied to wall time: the screen stays open for more than 3,700 ms however fast
        // the ticks run.
        assertTrue(took > 3700, "closed after " + took + " ms");
        // Closing the screen releases its dynamic texture.
        assertFalse(mc().getTextureManager().textures.containsKey(id("dynamic/buddy_countdown")));
    }

    @Test
    void deathPlaysTheVideoInPlaceOfTheDeathScreenThenRespawnsAndClosesTheGame() {
        MinecraftServer server = TestWorld.flatServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.join(server, "Punished");
        Entity saviour = TestWorld.summon(FnafVirusMod.SAVIOUR.get(), level, 3, 0, 0);
        assertTrue(saviour.hurt(player.damageSources().playerAttack(player), 1.0F));
        // Allows up to 260 ticks for the hit saviour to kill the player and for the video screen
        // to open.
        for (int i = 0; i < 260 && !(mc().gui.screen() instanceof DeathVideoScreen); i++) {
            TestWorld.tick(server, 1);
        }
        Screen video = assertInstanceOf(DeathVideoScreen.class, mc().gui.screen());
        assertTrue(player.isDeadOrDying());
        assertEquals(1, player.connection.sent.stream().filter(FnafNetwork.DeathSequencePacket.class::isInstance).count());
        assertEquals(1, sounds("player_died").size());

        // The vanilla death screen is refused while the video is open. A pause screen is let
        // through, but the video reopens on the next tick.
        mc().gui.setScreen(new DeathScreen());
        assertSame(video, mc().gui.screen());
        mc().gui.setScreen(new PauseScreen(true));
        assertNotSame(video, mc().gui.screen());
        TestWorld.tick(server, 1);
        assertSame(video, mc().gui.screen());

        boolean[] shown = new boolean[1];
        // The video ends by stopping the game, so the wait ends on isStopped rather than on the
        // screen closing.
        TestWorld.untilRealTime(server, 10000, () -> mc().isStopped(), () -> shown[0] |= showsFrame("dynamic/death_video"));
        assertTrue(shown[0] && opened("death_videos/player_died_"));
        ServerPlayer respawned = server.getPlayerList().getPlayer(player.getUUID());
        // The player respawned before the game stopped, as a new ServerPlayer that is alive. The
        // video's sound and texture were released too.
        assertNotSame(player, respawned);
        assertFalse(respawned.isDeadOrDying());
        assertNull(mc().gui.screen());
        assertTrue(sounds("player_died").isEmpty());
        assertFalse(mc().getTextureManager().textures.containsKey(id("dynamic/death_video")));
    }

    @Test
    void itsMeItemDisconnectsAndThenPlaysItsSound() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "Greeted");
        // Using the item on the server only sends the packet, so no sound plays in the same tick.
        new ItemStack(FnafVirusMod.ITS_ME.get()).use(server.overworld(), player, InteractionHand.MAIN_HAND);
        assertTrue(sounds("its_me").isEmpty());
        // One tick brings the disconnect screen with its text. The sound only starts three ticks
        // later.
        TestWorld.tick(server, 1);
        assertInstanceOf(DisconnectedScreen.class, mc().gui.screen());
        assertTrue(TestWorld.drawsText("IT'S ME"));
        TestWorld.tick(server, 3);
        assertEquals(1, sounds("its_me").size());
    }

    @Test
    void ewklidddLocksTheCameraOnItReleasesKeysAndStopsTheGame() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "Stared");
        // Puts the player at (2, 0, 3) with yaw 90, which faces away from where ewkliddd will
        // stand, so the lock must turn the camera.
        player.snapTo(2, 0, 3, 90.0F, 0.0F);
        // A key held down before the summon is released by the lock within two ticks.
        KeyMapping forward = new KeyMapping();
        forward.setDown(true);
        Entity ewkliddd = TestWorld.summon(FnafVirusMod.EWKLIDDD.get(), server.overworld(), 5, 0, 5);
        TestWorld.tick(server, 2);
        assertFalse(forward.isDown());
        Vec3 focus = ewkliddd.position().add(0, ewkliddd.getBbHeight() * 0.5, 0);
        // Yaw toward the point halfway up ewkliddd, in Minecraft's convention of atan2(dz, dx) in
        // degrees minus 90.
        float yaw = (float) (Mth.atan2(focus.z - player.getZ(), focus.x - player.getX()) * Mth.RAD_TO_DEG) - 90.0F;
        // Java's % keeps the sign, so adding 540 and taking % 360 again maps any yaw difference
        // into [0, 360) offset by 180. A difference of 0, 360 or -720 gives 180, and -10 gives
        // 170, so 180 within 0.5 means the client faces the target up to whole turns.
        assertEquals(180.0F, ((mc().player.yRotO - yaw) % 360 + 540) % 360, 0.5F);
        // The client's previous x equals the server's x, so the lock also held the player in
        // place.
        assertEquals(player.getX(), mc().player.xo, 1e-6);

        // Up to 400 ticks for the lock to stop the game.
        for (int i = 0; i < 400 && !mc().isStopped(); i++) {
            TestWorld.tick(server, 1);
        }
        assertTrue(mc().isStopped());
    }

    @Test
    void ewklidddLockRefusesOtherScreensAndEndsOnDisconnectOrDeath() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "Released");
        TestWorld.summon(FnafVirusMod.EWKLIDDD.get(), server.overworld(), 0, 0, 8);
        TestWorld.tick(server, 2);
        // While locked, the client refuses the pause screen.
        mc().gui.setScreen(new PauseScreen(true));
        assertNull(mc().gui.screen());

        // A disconnect ends the lock: the disconnect screen opens, and a title screen is accepted
        // afterwards.
        player.connection.disconnect(Component.literal("gone"));
        TestWorld.tick(server, 1);
        assertInstanceOf(DisconnectedScreen.class, mc().gui.screen());
        mc().gui.setScreen(new TitleScreen());
        assertInstanceOf(TitleScreen.class, mc().gui.screen());

        // A second player on the same server checks that death also ends the lock.
        ServerPlayer killed = TestWorld.join(server, "Killed");
        TestWorld.summon(FnafVirusMod.EWKLIDDD.get(), server.overworld(), 0, 0, 12);
        TestWorld.tick(server, 2);
        // Created before the kill and pressed after the respawn. It stays down, which shows the
        // ended lock no longer releases keys.
        KeyMapping forward = new KeyMapping();
        killed.kill(server.overworld());
        TestWorld.tick(server, 2);
        assertInstanceOf(DeathVideoScreen.class, mc().gui.screen());
        TestWorld.untilRealTime(server, 10000, () -> mc().gui.screen() == null, () -> { });
        assertFalse(server.getPlayerList().getPlayer(killed.getUUID()).isDeadOrDying());
        forward.setDown(true);
        TestWorld.tick(server, 2);
        assertTrue(forward.isDown());
    }

    @Test
    void entitiesRenderWithTheirModelsAndStateSoundsFollowThemUntilRemovedOrTheLevelChanges() {
        MinecraftServer server = TestWorld.flatServer();
        ServerLevel level = server.overworld();
        // Renders a fresh entity of every type that has a renderer. Any renderer that throws on
        // its entity fails the test.
        ModLoader.renderers().forEach((type, renderer) -> renderer.render(type.create(level, EntitySpawnReason.COMMAND)));

        ServerPlayer player = TestWorld.join(server, "Listener");
        // 18000 is midnight on the game clock, during the night.
        TestWorld.setClock(server, 18000L);
        // Bonny 30 blocks east and chick 30 west, so each has its own sound to follow.
        Entity bonny = TestWorld.summon(FnafVirusMod.ENTITIES.get(AnimatronicKind.BONNY).get(), level, 30, 0, 0);
        Entity chick = TestWorld.summon(FnafVirusMod.ENTITIES.get(AnimatronicKind.CHICK).get(), level, -30, 0, 0);
        TestWorld.tick(server, 3);
        assertEquals(1, sounds("bonny_spawn").size());
        assertEquals(1, sounds("chick_spawn").size());
        // After 20 more ticks bonny has moved inside x = 29, and its entity-bound sound reports
        // bonny's current x, which shows the sound follows the entity.
        TestWorld.tick(server, 20);
        SoundInstance bonnySound = sounds("bonny_spawn").get(0);
        assertInstanceOf(EntityBoundSoundInstance.class, bonnySound);
        assertTrue(bonny.getX() < 29.0);
        assertEquals(bonny.getX(), bonnySound.getX(), 1e-6);

        // Removing chick stops only chick's sound. Disconnecting then stops bonny's sound as well.
        chick.discard();
        TestWorld.tick(server, 1);
        assertTrue(sounds("chick_spawn").isEmpty());
        assertEquals(1, sounds("bonny_spawn").size());
        player.connection.disconnect(Component.literal("gone"));
        TestWorld.tick(server, 1);
        assertTrue(sounds("bonny_spawn").isEmpty());
    }

    @Test
    void payloadsDecodeToTheValuesSentAndAnUnknownVideoTypeAsPlayerDied() {
        // Each payload record must survive encode then decode unchanged, using record equality.
        TestWorld.load();
        assertRoundTrip(FnafNetwork.DeathSequencePacket.STREAM_CODEC,
            new FnafNetwork.DeathSequencePacket(300L, DeathVideoType.OXY_PIRATE, -4, true, false, true));
        assertRoundTrip(FnafNetwork.EwklidddLockPacket.STREAM_CODEC,
            new FnafNetwork.EwklidddLockPacket(70000, 1.5, -2.25, 3e6, -4.0, 5.125, 6.0));
        assertRoundTrip(FnafNetwork.BuddyCountdownPacket.STREAM_CODEC, new FnafNetwork.BuddyCountdownPacket(300L, 2));
        assertRoundTrip(FnafNetwork.EntityFollowingSoundPacket.STREAM_CODEC,
            new FnafNetwork.EntityFollowingSoundPacket(9, id("bonny_spawn"), true));

        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buffer.writeVarLong(5L);
        // values().length is one past the last valid ordinal. It is written in the same order the
        // codec reads (varlong, varint type, varint, three booleans), and it decodes as
        // PLAYER_DIED.
        buffer.writeVarInt(DeathVideoType.values().length);
        buffer.writeVarInt(3);
        buffer.writeBoolean(false);
        buffer.writeBoolean(true);
        buffer.writeBoolean(false);
        assertEquals(new FnafNetwork.DeathSequencePacket(5L, DeathVideoType.PLAYER_DIED, 3, false, true, false),
            FnafNetwork.DeathSequencePacket.STREAM_CODEC.decode(buffer));
    }

    @Test
    void everyVideoFrameTheScreensAskForDecodesAt1280x720() throws IOException {
        TestWorld.load();
        // Lists the clips: one per video type, except PLAYER_DIED with variants 1 to 5 that carry
        // a suffix. buddy_cycle runs for days 0 to 3, with 180 frames for day 0 and 120 for the
        // others, plus menu_background.
        Map<String, Integer> clips = new LinkedHashMap<>();
        for (DeathVideoType type : DeathVideoType.values()) {
            for (int variant = 1; variant <= (type == DeathVideoType.PLAYER_DIED ? 5 : 1); variant++) {
                clips.put("death_videos/" + type.id() + (type == DeathVideoType.PLAYER_DIED ? "_" + variant : ""), 150);
            }
        }
        for (int daysLeft = 0; daysLeft <= 3; daysLeft++) {
            clips.put("buddy_cycle/" + daysLeft, daysLeft == 0 ? 180 : 120);
        }
        clips.put("menu_background", 150);
        // Keyed by file bytes, since ByteBuffer equality compares content, so identical files
        // decode only once.
        Map<ByteBuffer, BufferedImage> decoded = new HashMap<>();
        for (Map.Entry<String, Integer> clip : clips.entrySet()) {
            int frames = clip.getValue();
            for (int frame = 1; frame <= frames; frame++) {
                // Reads odd-numbered files except the last frame, which uses frames * 2. For 150
                // frames this reads 001, 003 and so on up to 297, then 300.
                String path = String.format("textures/%s/frame_%03d.jpg", clip.getKey(), frame == frames ? frames * 2 : frame * 2 - 1);
                try (InputStream input = Minecraft.getInstance().getResourceManager().open(id(path))) {
                    // ImageIO.read gives null for bytes it can't decode, and an IOException is
                    // mapped to null as well, so both fail the check below and name the path.
                    BufferedImage image = decoded.computeIfAbsent(ByteBuffer.wrap(input.readAllBytes()), bytes -> {
                        try {
                            return ImageIO.read(new ByteArrayInputStream(bytes.array()));
                        } catch (IOException e) {
                            return null;
                        }
                    });
                    assertTrue(image != null && image.getWidth() == 1280 && image.getHeight() == 720, path);
                }
            }
        }
    }

    /**
     * Decodes from the same buffer it wrote to, so the codec's read order must match its write
     * order exactly.
     */
    private static <T> void assertRoundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buffer, payload);
        assertEquals(payload, codec.decode(buffer));
    }
}
