/*
 * Tests the server-side hunt: spawning, chasing, killing, digging, bridging, daylight removal,
 * damage rules and mounting. Each test builds its own flat server with TestWorld and joins one
 * player. It places the clock on a day of the animatronic cycle with startAt, then summons
 * animatronics or waits for them to spawn. Assertions read positions, health, effects, the chat
 * log, the level's played sounds and the packets sent to the player. The helpers return tick
 * counts or null, or call fail, so a missed condition fails the test with a message instead of
 * hanging.
 */
package com.lorsafen.fnafvirus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.lorsafen.fnafvirus.FnafNetwork.BuddyDaylightMessagePacket;
import com.lorsafen.fnafvirus.FnafNetwork.DeathSequencePacket;
import com.lorsafen.fnafvirus.FnafNetwork.EntityFollowingSoundPacket;
import com.lorsafen.fnafvirus.client.BuddyFaultScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HuntJobsTest {
    /**
     * Day numbers within the cycle. startAt multiplies them by 24,000 ticks, so BUDDY_DAY at
     * 13,000 sets the clock to 85,000.
     */
    private static final int BUDDY_DAY = 3;
    private static final int SILENT_DAY = 4;

    /**
     * One tick runs before the clock is set, and the new time then applies from the next tick.
     */
    private static void startAt(MinecraftServer server, int cycleDay, long time) {
        TestWorld.tick(server, 1);
        TestWorld.setClock(server, cycleDay * 24000L + time);
    }

    private static AnimatronicEntity summon(MinecraftServer server, AnimatronicKind kind, double x, double z) {
        // Looks the type up by the kind's id in the fnafvirus namespace and casts the result. The
        // cast fails if that id names a different entity class.
        return (AnimatronicEntity) summon(server, Identifier.fromNamespaceAndPath("fnafvirus", kind.id()), x, z);
    }

    private static Entity summon(MinecraftServer server, Identifier id, double x, double z) {
        return TestWorld.summon(BuiltInRegistries.ENTITY_TYPE.getValue(id), server.overworld(), x, 0.0D, z);
    }

    /**
     * Checks the condition before each tick, so it returns 0 if the condition already holds. It
     * makes at most max + 1 checks and max ticks, then fails. The generic fail is what lets the
     * method return an int.
     */
    private static int until(MinecraftServer server, BooleanSupplier done, int max) {
        for (int ticks = 0; ticks <= max; ticks++) {
            if (done.getAsBoolean()) {
                return ticks;
            }
            TestWorld.tick(server, 1);
        }
        return fail("not reached in " + max + " ticks");
    }

    /**
     * Returns the first living animatronic of that kind in iteration order, or null if there is
     * none.
     */
    private static AnimatronicEntity alive(MinecraftServer server, AnimatronicKind kind) {
        for (Entity entity : server.overworld().getAllEntities()) {
            if (entity instanceof AnimatronicEntity animatronic && animatronic.getKind() == kind && animatronic.isAlive()) {
                return animatronic;
            }
        }
        return null;
    }

    /**
     * The playing flags, in send order, of the follow-sound packets for this entity and sound.
     * true starts the sound and false stops it.
     */
    private static List<Boolean> followingSound(ServerPlayer player, Entity entity, SoundEvent sound) {
        return TestWorld.sent(player, EntityFollowingSoundPacket.class).stream()
                .filter(packet -> packet.entityId() == entity.getId() && packet.soundId().equals(sound.location()))
                .map(EntityFollowingSoundPacket::playing).toList();
    }

    /**
     * Matches x and z to within 1e-6 but ignores y, so a sound played at the entity's feet or eyes
     * both count.
     */
    private static boolean played(Level level, SoundEvent sound, Entity at) {
        return level.playedSounds.stream().anyMatch(played -> played.sound() == sound
                && Math.abs(played.x() - at.getX()) < 1.0E-6D && Math.abs(played.z() - at.getZ()) < 1.0E-6D);
    }

    /**
     * Aims the eyes at the centre of the bounding box. Yaw is atan2(dz, dx) in degrees minus 90,
     * and pitch is the negated elevation angle, so a target above gives a negative pitch.
     */
    private static void lookAt(ServerPlayer player, Entity entity) {
        var box = entity.getBoundingBox();
        Vec3 delta = new Vec3((box.minX + box.maxX) / 2.0D, (box.minY + box.maxY) / 2.0D, (box.minZ + box.maxZ) / 2.0D)
                .subtract(player.getEyePosition());
        player.setYRot((float) (Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90.0F);
        player.setXRot((float) (-Mth.atan2(delta.y, Math.sqrt(delta.x * delta.x + delta.z * delta.z)) * Mth.RAD_TO_DEG));
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, which fails the test.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    // First, so that no death video left pending by another test's kill plays on this client.
    @Test
    @Order(1)
    void buddyNightHuntsUntilTheFourthDeathIsThePlayersFault() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "BuddyNight");
        startAt(server, BUDDY_DAY, 13000L);
        ServerLevel level = server.overworld();

        long diedAt = 0L;
        // The buddy hunts four times. Only the fourth death sets buddyFaultAfter, and that death
        // ends in the fault screen.
        for (int death = 1; death <= 4; death++) {
            level.playedSounds.clear();
            until(server, () -> alive(server, AnimatronicKind.BUDDY) != null, 1300);
            AnimatronicEntity buddy = alive(server, AnimatronicKind.BUDDY);
            // Elapsed game ticks since the previous death. It is meaningless on the first pass,
            // where diedAt is 0.
            long waited = level.getGameTime() - diedAt;
            if (death == 1) {
                // Night ticks are counted from 13,000. The first buddy must appear between 1,200
                // and 1,220 ticks into the night, and each later one 600 to 620 ticks after the
                // previous death.
                long night = level.getOverworldClockTime() % 24000L - 13000L;
                assertTrue(night > 1200L && night <= 1220L, "appeared at night tick " + night);
            } else {
                assertTrue(waited >= 600L && waited < 620L, "returned after " + waited);
            }
            // Each buddy spawns 64 blocks from the player horizontally, within 0.75.
            assertEquals(64.0D, TestWorld.horizontalDistance(buddy, player), 0.75D);
            assertTrue(played(level, FnafVirusMod.GLOBAL_SPAWN.get(), player));
            assertTrue(played(level, FnafVirusMod.BUDDY_SPAWN.get(), buddy));
            // The chase sound's start packet is sent one tick after the spawn.
            TestWorld.tick(server, 1);
            assertEquals(List.of(true), followingSound(player, buddy, FnafVirusMod.BUDDY_CHASE_RUN.get()));

            // An effectively final copy, needed for the method reference because player is
            // reassigned after each respawn.
            ServerPlayer hunted = player;
            until(server, hunted::isDeadOrDying, 260);
            diedAt = level.getGameTime();
            assertEquals("BuddyNight was taken by BUDDY", last(player.chatLog).getString());
            DeathSequencePacket sequence = last(TestWorld.sent(player, DeathSequencePacket.class));
            assertEquals(DeathVideoType.BUDDY, sequence.videoType());
            assertEquals(death == 4, sequence.buddyFaultAfter());
            TestWorld.tick(server, 1);
            assertTrue(buddy.isRemoved());
            if (death < 4) {
                ServerPlayer dead = player;
                // The death video plays on the wall clock, so the respawn is awaited in real time.
                // The new ServerPlayer then replaces the dead one.
                TestWorld.untilRealTime(server, 10000L, () -> !server.getPlayerList().getPlayer(dead.getUUID()).isDeadOrDying(),
                        Minecraft.getInstance()::renderFrame);
                player = server.getPlayerList().getPlayer(dead.getUUID());
            }
        }
        Minecraft client = Minecraft.getInstance();
        TestWorld.untilRealTime(server, 10000L, () -> client.gui.screen() instanceof BuddyFaultScreen, client::renderFrame);
        // After the fourth death the player is never respawned and is gone from the server when
        // the fault screen opens.
        assertNull(server.getPlayerList().getPlayer(player.getUUID()));
        assertTrue(TestWorld.drawsText("IT'S YOUR FAULT"));
        // Presses the first button on the fault screen, which stops the game.
        client.gui.screen().renderables.stream().filter(Button.class::isInstance).map(Button.class::cast)
                .findFirst().orElseThrow().onPress();
        assertTrue(client.isStopped());
    }

    @Test
    void buddyVanishesAtDaybreakUnlessSummonedByCommand() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "Daybreak");
        // Invulnerable so that the buddy can't kill the player before daybreak.
        player.getAbilities().invulnerable = true;
        startAt(server, BUDDY_DAY, 22000L);
        until(server, () -> alive(server, AnimatronicKind.BUDDY) != null, 60);
        AnimatronicEntity buddy = alive(server, AnimatronicKind.BUDDY);
        // A second buddy summoned directly by the test, 60 blocks out, checks that daybreak spares
        // it.
        AnimatronicEntity summoned = summon(server, AnimatronicKind.BUDDY, 60.0D, 0.0D);
        TestWorld.tick(server, 150);

        // At 23,000 the naturally spawned buddy freezes in place. It is removed on the 60th tick
        // after the clock change, and the daylight message is sent once at that moment.
        TestWorld.setClock(server, BUDDY_DAY * 24000L + 23000L);
        TestWorld.tick(server, 1);
        Vec3 frozenAt = buddy.position();
        Vec3 summonedAt = summoned.position();
        TestWorld.tick(server, 58);
        assertFalse(buddy.isRemoved());
        assertEquals(frozenAt, buddy.position());
        assertTrue(TestWorld.sent(player, BuddyDaylightMessagePacket.class).isEmpty());
        TestWorld.tick(server, 1);
        assertTrue(buddy.isRemoved());
        assertEquals(1, TestWorld.sent(player, BuddyDaylightMessagePacket.class).size());
        assertTrue(TestWorld.drawsText("SEE YOU NEXT TIME :)"));
        // The message is still drawn 198 ticks after removal and is gone one tick later.
        TestWorld.tick(server, 198);
        assertTrue(TestWorld.drawsText("SEE YOU NEXT TIME :)"));
        TestWorld.tick(server, 1);
        assertFalse(TestWorld.drawsText("SEE YOU NEXT TIME :)"));
        TestWorld.tick(server, 1);
        assertTrue(summoned.isAlive());
        // Meanwhile the summoned buddy kept moving, more than 10 blocks.
        assertTrue(summoned.position().subtract(summonedAt).length() > 10.0D);
    }

    @Test
    void bonnyHuntsAndKillsWithItsOwnDeathMessage() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "Hunted");
        startAt(server, SILENT_DAY, 14000L);
        player.connection.teleport(0.5D, 0.0D, 0.5D, 0.0F, 0.0F);
        ServerLevel level = server.overworld();
        // An oak door at x = 20, on the path between bonny at 30.5 and the player at 0.5.
        BlockPos door = new BlockPos(20, 0, 0);
        level.setBlockAndUpdate(door, Blocks.OAK_DOOR.defaultBlockState());
        level.setBlockAndUpdate(door.above(), Blocks.OAK_DOOR.defaultBlockState());
        AnimatronicEntity bonny = summon(server, AnimatronicKind.BONNY, 30.5D, 0.5D);
        TestWorld.tick(server, 1);
        assertEquals(List.of(true), followingSound(player, bonny, FnafVirusMod.BONNY_SPAWN.get()));

        until(server, player::isDeadOrDying, 600);
        // The approach sound is started, then stopped before the kill. Both door halves are left
        // open.
        assertEquals(List.of(true, false), followingSound(player, bonny, FnafVirusMod.BONNY_SPAWN.get()).subList(0, 2));
        assertEquals("Hunted was caught by BONNY", last(player.chatLog).getString());
        assertTrue(level.getBlockState(door).getValue(BlockStateProperties.OPEN));
        assertTrue(level.getBlockState(door.above()).getValue(BlockStateProperties.OPEN));
        assertEquals(DeathVideoType.BONNY, last(TestWorld.sent(player, DeathSequencePacket.class)).videoType());
        assertTrue(bonny.isRemoved());
    }

    @Test
    void funBearRagesAfterTheStareAndKillsWithFatalDamage() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "Stared");
        startAt(server, SILENT_DAY, 14000L);
        // Yaw 180 faces -z, away from the bear at z = 20, so the bear attacks from behind.
        player.setYRot(180.0F);
        AnimatronicEntity bear = summon(server, AnimatronicKind.FUN_BEAR, 0.0D, 20.0D);

        until(server, () -> player.getHealth() < 20.0F, 200);
        // One hit takes 14 health from 20, down to 6. Slowness amplifier 1 is level II.
        assertEquals(6.0F, player.getHealth());
        assertTrue(player.hasEffect(MobEffects.DARKNESS));
        assertTrue(player.hasEffect(MobEffects.BLINDNESS));
        assertEquals(1, player.getEffect(MobEffects.SLOWNESS).getAmplifier());

        // Puts the player 25 blocks from the bear, facing it, so the stare begins.
        player.connection.teleport(0.0D, 0.0D, bear.getZ() - 25.0D, 0.0F, 0.0F);
        lookAt(player, bear);
        TestWorld.tick(server, 1);
        Vec3 frozenAt = bear.position();
        // The stare freezes the bear for 600 ticks (1 + 599) without killing. Within 30 more ticks
        // the bear kills with the fatal damage type, and the death is flagged to disconnect.
        TestWorld.tick(server, 599);
        assertEquals(frozenAt, bear.position());
        assertTrue(player.isAlive());
        until(server, player::isDeadOrDying, 30);
        assertEquals("fnafvirus.fatal", player.getLastDamageSource().type().msgId());
        assertEquals("Stared was found by FUN BEAR", last(player.chatLog).getString());
        DeathSequencePacket sequence = last(TestWorld.sent(player, DeathSequencePacket.class));
        assertEquals(DeathVideoType.FUN_BEAR, sequence.videoType());
        assertTrue(sequence.disconnectAfter());
        assertTrue(bear.isRemoved());
    }

    @Test
    void funBearStareMustBeUnbrokenToEnrage() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "Glance");
        startAt(server, SILENT_DAY, 14000L);
        AnimatronicEntity bear = summon(server, AnimatronicKind.FUN_BEAR, 0.0D, 30.0D);
        lookAt(player, bear);
        // 590 ticks of staring, short of the 600 the previous test waited, leave the bear exactly
        // where it was.
        TestWorld.tick(server, 590);
        assertEquals(30.0D, bear.getZ());

        // Looking away for one tick lets the bear move. The renewed stare freezes it again, and
        // after 590 ticks the player is still alive, so the break reset the count.
        player.setYRot(180.0F);
        TestWorld.tick(server, 1);
        lookAt(player, bear);
        TestWorld.tick(server, 1);
        Vec3 frozenAt = bear.position();
        assertTrue(frozenAt.z < 30.0D);
        TestWorld.tick(server, 590);
        assertEquals(frozenAt, bear.position());
        assertTrue(player.isAlive());
    }

    @Test
    void huntStateFollowsDistance() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "Distance");
        startAt(server, SILENT_DAY, 14000L);
        AnimatronicEntity bonny = summon(server, AnimatronicKind.BONNY, -70.0D, 0.0D);
        SoundEvent approach = FnafVirusMod.BONNY_SPAWN.get();

        // For 45 ticks bonny, starting 70 blocks away, sends no approach sound.
        TestWorld.tick(server, 45);
        assertTrue(followingSound(player, bonny, approach).isEmpty());
        until(server, () -> !followingSound(player, bonny, approach).isEmpty(), 200);
        // The approach sound starts at about 64 blocks and stops at about 12.
        assertEquals(64.0D, Math.sqrt(bonny.distanceToSqr(player)), 0.5D);
        until(server, () -> followingSound(player, bonny, approach).contains(false), 600);
        assertEquals(12.0D, Math.sqrt(bonny.distanceToSqr(player)), 0.5D);
        Vec3 from = bonny.position();
        TestWorld.tick(server, 4);
        // Four ticks at 1.25 times a base of 0.3 per tick come to 1.5 blocks.
        assertEquals(4 * 1.25D * 0.3D, bonny.position().subtract(from).length(), 0.05D);

        int sounds = followingSound(player, bonny, approach).size();
        // A teleport 65 blocks away makes bonny send a new start packet at about 64 blocks.
        player.connection.teleport(65.0D, 0.0D, 0.0D, 0.0F, 0.0F);
        until(server, () -> followingSound(player, bonny, approach).size() > sounds, 400);
        assertTrue(last(followingSound(player, bonny, approach)));
        assertEquals(64.0D, Math.sqrt(bonny.distanceToSqr(player)), 0.5D);

        // One spawned as rain starts approaches even from beyond 64 blocks.
        MinecraftServer rainy = TestWorld.flatServer();
        ServerPlayer watcher = TestWorld.join(rainy, "Rain");
        watcher.getAbilities().invulnerable = true;
        startAt(rainy, 0, 14000L);
        summon(rainy, AnimatronicKind.FUN_BEAR, -75.0D, 75.0D);
        // After 140 ticks, nightfall animatronics other than the fun bear are discarded, so the
        // ones found next can only come from the rain.
        TestWorld.tick(rainy, 140);
        rainy.overworld().getAllEntities().forEach(entity -> {
            if (entity instanceof AnimatronicEntity nightfall && nightfall.getKind() != AnimatronicKind.FUN_BEAR) {
                nightfall.discard();
            }
        });
        rainy.overworld().setRaining(true);
        List<AnimatronicEntity> walkers = new ArrayList<>();
        until(rainy, () -> {
            for (AnimatronicKind kind : List.of(AnimatronicKind.BONNY, AnimatronicKind.CHICK, AnimatronicKind.OXY_PIRATE)) {
                AnimatronicEntity spawned = alive(rainy, kind);
                if (spawned != null) {
                    walkers.add(spawned);
                }
            }
            return !walkers.isEmpty();
        }, 20);
        AnimatronicEntity walker = walkers.get(0);
        // Reflects the walker's direction through the origin at 70 blocks, which puts the watcher
        // on the far side and beyond 80 blocks when the walker is more than 10 from the origin.
        Vec3 away = walker.position().normalize().scale(-70.0D);
        watcher.connection.teleport(away.x, 0.0D, away.z, 0.0F, 0.0F);
        TestWorld.tick(rainy, 10);
        assertTrue(Math.sqrt(walker.distanceToSqr(watcher)) > 80.0D);
        assertEquals(List.of(true), followingSound(watcher, walker, FnafVirusMod.spawnSound(walker.getKind())));
    }

    @Test
    void hitsEveryTwentyTicksWhileDashesHitAtOnce() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "Cooldown");
        startAt(server, SILENT_DAY, 14000L);
        // Bonny starts 1.2 blocks away and hits on the first tick, taking 20 health to 12.
        summon(server, AnimatronicKind.BONNY, 1.2D, 0.0D);
        List<Float> health = new ArrayList<>();
        for (int tick = 0; tick < 22; tick++) {
            TestWorld.tick(server, 1);
            health.add(player.getHealth());
        }
        assertEquals(12.0F, health.get(0));
        // Health is unchanged through index 19 and drops to 4 at index 20, so hits come every 20
        // ticks.
        assertEquals(12.0F, health.get(19));
        assertEquals(4.0F, health.get(20));

        MinecraftServer dashServer = TestWorld.flatServer();
        ServerPlayer runner = TestWorld.join(dashServer, "Runner");
        startAt(dashServer, SILENT_DAY, 14000L);
        AnimatronicEntity oxy = summon(dashServer, AnimatronicKind.OXY_PIRATE, 5.0D, 0.0D);
        // The runner is moved off only before a dash starts, never out of the dash's way.
        until(dashServer, () -> {
            if (played(dashServer.overworld(), FnafVirusMod.OXY_PIRATE_RUN.get(), oxy)) {
                return true;
            }
            // Whenever the pirate is within 3 blocks (9 squared), the runner is moved 10 blocks
            // toward the origin side, so no ordinary hit lands before a dash.
            if (oxy.distanceToSqr(runner) < 9.0D) {
                runner.connection.teleport(oxy.getX() + (oxy.getX() > 0.0D ? -10.0D : 10.0D), 0.0D, 0.0D, 0.0F, 0.0F);
            }
            return false;
        }, 700);
        // The dash sound plays with the runner still at full health. One hit follows within 30
        // ticks and takes 20 down to 6.
        assertEquals(20.0F, runner.getHealth());
        until(dashServer, () -> runner.getHealth() < 20.0F, 30);
        assertEquals(6.0F, runner.getHealth());
    }

    @Test
    void digsOnlyWhatItMayAndBridgesGaps() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "Digger");
        ServerLevel level = server.overworld();
        startAt(server, SILENT_DAY, 1000L);
        // Yaw 90 faces -x, toward the obstacles laid between buddy at -11.5 and the player.
        player.connection.teleport(0.5D, 0.0D, 0.5D, 90.0F, 0.0F);
        level.setBlockAndUpdate(new BlockPos(-8, 0, 0), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(-8, 1, 0), Blocks.WATER.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(-7, 0, 0), Blocks.COBWEB.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(-6, -1, 0), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(-5, -1, 0), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(-3, 0, 0), Blocks.BEDROCK.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(-3, 1, 0), Blocks.BARRIER.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(-3, 2, 0), Blocks.BARRIER.defaultBlockState());
        AnimatronicEntity buddy = summon(server, AnimatronicKind.BUDDY, -11.5D, 0.5D);

        // After 100 ticks the stone and cobweb are dug, the water is left, the two floor holes are
        // filled with special bedrock, and the real bedrock and barriers stand. The buddy stops
        // against them at x = -3.3.
        TestWorld.tick(server, 100);
        assertTrue(level.getBlockState(new BlockPos(-8, 0, 0)).isAir());
        assertTrue(level.getBlockState(new BlockPos(-8, 1, 0)).is(Blocks.WATER));
        assertTrue(level.getBlockState(new BlockPos(-7, 0, 0)).isAir());
        assertTrue(level.getBlockState(new BlockPos(-6, -1, 0)).is(FnafVirusMod.SPECIAL_BEDROCK.get()));
        assertTrue(level.getBlockState(new BlockPos(-5, -1, 0)).is(FnafVirusMod.SPECIAL_BEDROCK.get()));
        assertTrue(level.getBlockState(new BlockPos(-3, 0, 0)).is(Blocks.BEDROCK));
        assertTrue(level.getBlockState(new BlockPos(-3, 1, 0)).is(Blocks.BARRIER));
        assertEquals(-3.3D, buddy.getX(), 0.05D);
        assertTrue(player.isAlive());
    }

    @Test
    void crawlsUnderLowCeilingsAndPillarsUpToAHigherPlayer() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "Climber");
        ServerLevel level = server.overworld();
        startAt(server, SILENT_DAY, 14000L);
        player.getAbilities().invulnerable = true;
        // A bedrock column at x = 0 reaching y = 3, with the player on top at y = 4, and a ceiling
        // from x = -6 to -3 whose lowest block is at y = 1, which leaves a one-block gap to crawl
        // through.
        for (int y = 0; y < 4; y++) {
            level.setBlockAndUpdate(new BlockPos(0, y, 0), Blocks.BEDROCK.defaultBlockState());
            for (int x = -6; x <= -3; x++) {
                level.setBlockAndUpdate(new BlockPos(x, y + 1, 0), Blocks.BEDROCK.defaultBlockState());
            }
        }
        player.connection.teleport(0.5D, 4.0D, 0.5D, 90.0F, 0.0F);
        AnimatronicEntity bonny = summon(server, AnimatronicKind.BONNY, -9.5D, 0.5D);

        until(server, () -> bonny.getX() > -4.5D, 100);
        // The swimming pose is how the crawl under the one-block gap shows.
        assertEquals(Pose.SWIMMING, bonny.getPose());
        until(server, () -> bonny.getX() > -2.0D, 100);
        until(server, () -> bonny.getY() >= 2.0D, 100);
        // Climbing toward the higher player leaves special bedrock at x = -1 for y = 0 and y = 1.
        assertTrue(level.getBlockState(new BlockPos(-1, 0, 0)).is(FnafVirusMod.SPECIAL_BEDROCK.get()));
        assertTrue(level.getBlockState(new BlockPos(-1, 1, 0)).is(FnafVirusMod.SPECIAL_BEDROCK.get()));
    }

    @Test
    void daylightRemovesOnlyThoseUnderOpenSky() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "Daylight");
        player.getAbilities().invulnerable = true;
        startAt(server, SILENT_DAY, 1000L);
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                // A stone roof at y = 3 over x and z from -6 to 6 shades the chick at (4, 4).
                server.overworld().setBlockAndUpdate(new BlockPos(x, 3, z), Blocks.STONE.defaultBlockState());
            }
        }
        AnimatronicEntity roofed = summon(server, AnimatronicKind.CHICK, 4.0D, 4.0D);
        AnimatronicEntity exposed = summon(server, AnimatronicKind.CHICK, 30.0D, 0.0D);
        // In daylight the exposed chick stays put for 59 ticks and is removed on the 60th. The
        // roofed one is still alive 100 ticks later.
        TestWorld.tick(server, 59);
        assertFalse(exposed.isRemoved());
        assertEquals(new Vec3(30.0D, 0.0D, 0.0D), exposed.position());
        TestWorld.tick(server, 1);
        assertTrue(exposed.isRemoved());
        TestWorld.tick(server, 100);
        assertTrue(roofed.isAlive());
    }

    @Test
    void huntStateSurvivesSaveAndReload() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "Reload");
        startAt(server, SILENT_DAY, 14000L);
        summon(server, AnimatronicKind.BONNY, 5.0D, 0.0D);
        TestWorld.tick(server, 2);
        // Moves the player 30 blocks from bonny, past where the approach sound stops, before the
        // save.
        player.connection.teleport(-25.0D, 0.0D, 0.0D, 0.0F, 0.0F);
        TestWorld.tick(server, 1);

        server.saveEverything(true, true, true);
        server.overworld().reload();
        AnimatronicEntity reloaded = alive(server, AnimatronicKind.BONNY);
        assertNotNull(reloaded);
        Vec3 from = reloaded.position();
        TestWorld.tick(server, 6);
        // Within 6 ticks the reloaded bonny sends no start packet for its id and moves more than
        // 1.5 blocks.
        assertTrue(followingSound(player, reloaded, FnafVirusMod.BONNY_SPAWN.get()).isEmpty());
        assertTrue(reloaded.position().subtract(from).length() > 1.5D);
    }

    @Test
    void takesNoDamageAndKillsTheMobThatHurtsIt() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "Puncher");
        AnimatronicEntity chick = summon(server, AnimatronicKind.CHICK, 10.0D, 0.0D);
        Mob zombie = (Mob) summon(server, BuiltInRegistries.ENTITY_TYPE.getKey(EntityType.ZOMBIE), 14.0D, 3.0D);

        // hurt returns false for both attacks. The player's attack leaves the player alive, while
        // the zombie's kills the zombie.
        assertFalse(chick.hurt(player.damageSources().playerAttack(player), 5.0F));
        assertTrue(player.isAlive());
        assertFalse(chick.hurt(zombie.damageSources().mobAttack(zombie), 5.0F));
        assertTrue(zombie.isDeadOrDying());
        // Afterwards the chick and the zombie share a position, and the chick still has full
        // health.
        assertEquals(zombie.position(), chick.position());
        assertEquals(chick.getMaxHealth(), chick.getHealth());
    }

    @Test
    void noBuddyBoardsABoat() {
        MinecraftServer server = TestWorld.flatServer();
        List<EntityMountEvent> events = new ArrayList<>();
        // The LOWEST priority and receiving cancelled events let the list record each mount event
        // after every other listener has acted on it.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, EntityMountEvent.class, events::add);
        AnimatronicEntity buddy = summon(server, AnimatronicKind.BUDDY, 0.0D, 0.0D);
        AnimatronicEntity bonny = summon(server, AnimatronicKind.BONNY, 3.0D, 0.0D);
        Entity boat = summon(server, BuiltInRegistries.ENTITY_TYPE.getKey(EntityType.OAK_BOAT), 1.0D, 0.0D);
        Entity zombie = summon(server, BuiltInRegistries.ENTITY_TYPE.getKey(EntityType.ZOMBIE), 5.0D, 0.0D);

        // Buddy's attempt to board the boat is cancelled. Bonny can board a boat, and buddy can
        // still ride the zombie.
        assertFalse(buddy.startRiding(boat));
        assertTrue(last(events).isCanceled());
        assertNull(buddy.getVehicle());
        assertTrue(bonny.startRiding(boat));
        assertFalse(last(events).isCanceled());
        assertTrue(buddy.startRiding(zombie));
        assertFalse(last(events).isCanceled());
        assertEquals(zombie, buddy.getVehicle());
    }
}
