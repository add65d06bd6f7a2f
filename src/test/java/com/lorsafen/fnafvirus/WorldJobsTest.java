/*
 * Drives the mod's world jobs through a simulated server: each test builds its own flat server
 * with TestWorld, joins players, moves the day clock or weather, ticks, then checks what was
 * recorded. The helpers read those records: countdown packets a player was sent, GLOBAL_SPAWN
 * sounds the overworld played, the live animatronics, and tick-by-tick whether a mob is held.
 * Tests share no state, since each one starts a fresh server, and the one that needs a second
 * world builds another.
 */
package com.lorsafen.fnafvirus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class WorldJobsTest {
    /**
     * The exact texts j5 accepts as a random phrase; a message outside this list fails that test.
     */
    private static final List<String> PHRASES = List.of("Run", "Hide", "Go back", "Help me", "It's me", "Save me",
            "Save them", "Help them", "Don't look", "Fun time!", "Next night will be awful…", "It's not safe here",
            "Pain", "Cold", "Dark", "Scary", "It's here", "It's nearby", "Quiet");

    private static Zombie summonZombie(MinecraftServer server, double x, double z) {
        return TestWorld.summon(EntityType.ZOMBIE, server.overworld(), x, 0, z);
    }

    // Each countdown received, as day serial * 10 + days left.
    private static List<Integer> countdowns(ServerPlayer player) {
        List<Integer> days = new ArrayList<>();
        for (var payload : player.connection.sent) {
            if (payload instanceof FnafNetwork.BuddyCountdownPacket countdown) {
                // Serial 7 with 1 day left gives 71. The encoding stays unambiguous only while
                // daysLeft is below 10, and the cast keeps just the low int bits of the serial.
                days.add((int) countdown.daySerial() * 10 + countdown.daysLeft());
            }
        }
        return days;
    }

    private static List<AnimatronicEntity> animatronics(MinecraftServer server) {
        List<AnimatronicEntity> found = new ArrayList<>();
        server.overworld().getAllEntities().forEach(e -> {
            // Dead animatronics are skipped, so killed ones never count toward a spawn total.
            if (e instanceof AnimatronicEntity a && a.isAlive()) {
                found.add(a);
            }
        });
        return found;
    }

    private static long globalSpawns(MinecraftServer server) {
        // The played-sound log is never cleared here, so the count is cumulative from server start
        // and tests compare running totals.
        return server.overworld().playedSounds.stream().filter(s -> s.sound() == FnafVirusMod.GLOBAL_SPAWN.get()).count();
    }

    // Ticks one at a time; returns the ticks the mob was held, checking the player was stopped exactly then.
    private static int held(MinecraftServer server, ServerPlayer player, Mob mob, int ticks) {
        int held = 0;
        for (int i = 0; i < ticks; i++) {
            // Sprint is set again before every tick, so a cleared sprint flag after the tick means
            // the hold stopped the player on that very tick; the assert ties that to the mob's
            // no-gravity flag.
            player.setSprinting(true);
            TestWorld.tick(server, 1);
            assertEquals(mob.isNoGravity(), !player.isSprinting());
            if (mob.isNoGravity()) {
                assertTrue(mob.isNoAi());
                held++;
            }
        }
        return held;
    }

    @Test
    void j2CountdownOncePerDayHoldsTheWorldAndSurvivesReload() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "j2");
        ServerPlayer rejoined = server.joinPlayer("j2-rejoined");
        Zombie zombie = summonZombie(server, 5, 5);
        List<Integer> holds = new ArrayList<>();
        // With the clock at day * 24000, days 0 to 3 must each send one countdown and hold the
        // zombie for 80 ticks, or 120 on day 3; day 4 sends none and holds nothing.
        for (int day = 0; day < 5; day++) {
            if (day == 2) {
                server.saveEverything(false, false, false);
                server.overworld().reload();
                // Reload replaces entity objects, so the zombie is looked up again; without this,
                // later checks would read a stale object.
                for (Entity entity : server.overworld().getAllEntities()) {
                    if (entity instanceof Zombie z) {
                        zombie = z;
                    }
                }
            }
            TestWorld.setClock(server, day * 24000L);
            holds.add(held(server, player, zombie, 300));
            assertFalse(zombie.isNoGravity());
            // After the day-3 hold the zombie keeps no-AI while its gravity is restored.
            assertEquals(day == 3, zombie.isNoAi());
            if (day == 1) {
                rejoined.connection.disconnect(Component.literal("left"));
                rejoined = server.joinPlayer("j2-rejoined");
                TestWorld.tick(server, 20);
                // The first connection under this name already got day 1's countdown, so the new
                // one must receive none within 20 ticks.
                assertEquals(List.of(), countdowns(rejoined));
            }
        }
        // Serial 0 has 3 left (3), serial 1 has 2 (12), serial 2 has 1 (21) and serial 3 has 0
        // (30), with nothing for serial 4.
        assertEquals(List.of(3, 12, 21, 30), countdowns(player));
        assertEquals(List.of(80, 80, 80, 120, 0), holds);
    }

    @Test
    void calendarCountsClockJumpsAndNeverRewinds() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "calendar");
        TestWorld.tick(server, 40);
        // A jump of seven days plus 5000 ticks must advance the serial to 7, not just by one.
        TestWorld.setClock(server, 7 * 24000L + 5000);
        TestWorld.tick(server, 40);
        TestWorld.setClock(server, 0);
        TestWorld.tick(server, 40);
        // Setting the clock back to 0 adds nothing, so the serial never rewinds. The values fit
        // days left being 3 minus serial mod 5, with none at 4: 7 mod 5 = 2 gives 71, and the next
        // day change gives serial 8, where 8 mod 5 = 3 gives 80.
        assertEquals(List.of(3, 71), countdowns(player));
        TestWorld.setClock(server, 24000);
        TestWorld.tick(server, 40);
        assertEquals(List.of(3, 71, 80), countdowns(player));
    }

    @Test
    void reloadDerivesCycleDayOnlyForDataWithoutVersion() {
        // Unversioned data must have its stored CycleDay 0 recomputed from serial 7 (71), while
        // data with DataVersion 2 keeps CycleDay 0 as stored (73).
        for (boolean versioned : new boolean[] {false, true}) {
            MinecraftServer server = TestWorld.flatServer();
            CompoundTag stored = new CompoundTag();
            stored.putBoolean("Initialized", true);
            stored.putLong("DaySerial", 7);
            stored.putInt("CycleDay", 0);
            if (versioned) {
                stored.putInt("DataVersion", 2);
            }
            server.overworld().getDataStorage().stored.put(Identifier.fromNamespaceAndPath("fnafvirus", "fnafvirus_buddy_cycle"), stored);
            ServerPlayer player = TestWorld.join(server, "reload" + versioned);
            TestWorld.tick(server, 40);
            assertEquals(List.of(versioned ? 73 : 71), countdowns(player));
        }
    }

    @Test
    void j3BuddyDayCancelsVanillaHostileSpawnsAndMobsWatch() {
        MinecraftServer server = TestWorld.flatServer();
        ServerLevel level = server.overworld();
        TestWorld.join(server, "j3");
        Zombie free = summonZombie(server, 10, 0);
        Zombie noAi = summonZombie(server, -10, 0);
        noAi.setNoAi(true);
        TestWorld.tick(server, 200);
        // Before the buddy day, a vanilla zombie spawn must succeed, so the later null shows the
        // day itself blocks it.
        assertNotNull(level.spawnNaturally(EntityType.ZOMBIE, 20, 0, 20));
        TestWorld.setClock(server, 3 * 24000L);
        TestWorld.tick(server, 200);
        assertNull(level.spawnNaturally(EntityType.ZOMBIE, 20, 0, -20));
        // On the buddy day an animatronic may still spawn naturally and is not frozen like the
        // vanilla mobs.
        AnimatronicEntity bonny = (AnimatronicEntity) level.spawnNaturally(
                FnafVirusMod.ENTITIES.get(AnimatronicKind.BONNY).get(), 30, 0, 30);
        TestWorld.tick(server, 1);
        assertFalse(bonny.isNoAi());
        assertTrue(free.isNoAi());
        assertTrue(noAi.isNoAi());
        // Yaw 90 faces negative x and -90 faces positive x, so each zombie turns toward x = 0 from
        // its side.
        assertEquals(90.0F, free.getYRot(), 0.01F);
        assertEquals(-90.0F, noAi.getYRot(), 0.01F);
        // Saved while held, they still get their own flag back after the day.
        server.saveEverything(false, false, false);
        level.reload();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof Zombie zombie) {
                // The reloaded zombies are matched by UUID, because reload makes new objects.
                free = zombie.getUUID().equals(free.getUUID()) ? zombie : free;
                noAi = zombie.getUUID().equals(noAi.getUUID()) ? zombie : noAi;
            }
        }
        TestWorld.setClock(server, 4 * 24000L);
        TestWorld.tick(server, 20);
        // Only the zombie that had no-AI before the buddy day keeps it afterwards, so the saved
        // data must hold each mob's own prior flag.
        assertFalse(free.isNoAi());
        assertTrue(noAi.isNoAi());
        assertNotNull(level.spawnNaturally(EntityType.ZOMBIE, -20, 0, -20));
    }

    @Test
    void j5RandomPhraseWithCaveSound() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "j5");
        int tick = 0;
        // The 12100-tick limit leaves room past the latest expected first phrase, so a run that
        // never speaks ends the loop instead of hanging.
        while (player.chatLog.isEmpty() && player.actionBarLog.isEmpty() && tick < 12100) {
            TestWorld.tick(server, 1);
            tick++;
        }
        // The window is the 3600 to 12000 delay range plus 20 ticks of slack.
        assertTrue(tick >= 3600 && tick <= 12020, "first phrase at " + tick);
        List<Component> said = new ArrayList<>(player.chatLog);
        said.addAll(player.actionBarLog);
        assertEquals(1, said.size());
        assertTrue(PHRASES.contains(said.get(0).getString()), said.get(0).getString());
        // The phrase must come with a cave ambient sound as the most recent sound the overworld
        // played.
        var last = server.overworld().playedSounds.get(server.overworld().playedSounds.size() - 1);
        assertEquals(SoundEvents.AMBIENT_CAVE.value(), last.sound());
        int next = player.getPersistentData().getIntOr("FnafVirusRandomPhraseDelay", 0);
        assertTrue(next >= 3600 && next <= 12000, "next in " + next);
    }

    @Test
    void j6DarknessSpawnsOneAnimatronicAndLatchesUntilLight() {
        MinecraftServer server = TestWorld.flatServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.join(server, "j6");
        BlockPos roof = new BlockPos(0, 2, 0);
        level.setBlock(roof, Blocks.STONE.defaultBlockState(), 3);
        // With the stone block placed above, no spawn may happen by tick 2380, but one must by
        // tick 2420.
        TestWorld.tick(server, 2380);
        assertEquals(0, globalSpawns(server));
        TestWorld.tick(server, 40);
        assertEquals(1, globalSpawns(server));
        List<AnimatronicEntity> spawned = animatronics(server);
        assertEquals(1, spawned.size());
        AnimatronicEntity animatronic = spawned.get(0);
        assertTrue(AnimatronicKind.BUDDY != animatronic.getKind());
        double distance = Math.hypot(animatronic.getX() - player.getX(), animatronic.getZ() - player.getZ());
        // Distance is horizontal only, from the animatronic to the player.
        assertTrue(distance >= 15 && distance <= 65, "at " + distance);
        assertEquals(Blocks.STONE, level.getBlockState(animatronic.blockPosition().below()).getBlock());

        // While darkness lasts, the trigger stays latched: 3000 more ticks bring no second spawn.
        TestWorld.tick(server, 3000);
        assertEquals(1, globalSpawns(server));
        // Forty ticks of open sky reset the latch. After the roof returns, a second spawn must
        // follow within 2440 ticks.
        level.setBlock(roof, Blocks.AIR.defaultBlockState(), 3);
        TestWorld.tick(server, 40);
        level.setBlock(roof, Blocks.STONE.defaultBlockState(), 3);
        TestWorld.tick(server, 2440);
        assertEquals(2, globalSpawns(server));
    }

    @Test
    void randomSpawnsKeepOnePerKindAndTriggersAreUsedUpOnBuddyAndSilentNights() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "kinds");
        // Invulnerable, so the player outlives the four animatronics summoned below.
        player.getAbilities().invulnerable = true;
        TestWorld.setClock(server, 14000);
        TestWorld.tick(server, 20);
        // Each of the four rain starts at night must spawn one animatronic, and the four must be
        // four different non-Buddy kinds.
        for (int i = 0; i < 4; i++) {
            server.overworld().setRaining(true);
            TestWorld.tick(server, 20);
            server.overworld().setRaining(false);
            TestWorld.tick(server, 20);
        }
        assertEquals(4, globalSpawns(server));
        Set<AnimatronicKind> kinds = animatronics(server).stream().map(AnimatronicEntity::getKind).collect(Collectors.toSet());
        assertEquals(Set.of(AnimatronicKind.FUN_BEAR, AnimatronicKind.BONNY, AnimatronicKind.CHICK, AnimatronicKind.OXY_PIRATE), kinds);

        server = TestWorld.flatServer();
        ServerLevel level = server.overworld();
        TestWorld.join(server, "usedUp");
        TestWorld.tick(server, 20);
        // Rain started on the night of day 3 and the night of day 4 must spawn nothing; these
        // triggers are used up.
        for (long night : new long[] {3 * 24000L + 13000, 4 * 24000L + 14000}) {
            TestWorld.setClock(server, night);
            TestWorld.tick(server, 20);
            level.setRaining(true);
            TestWorld.tick(server, 20);
            level.setRaining(false);
            TestWorld.tick(server, 20);
        }
        level.setRaining(true);
        TestWorld.tick(server, 20);
        // The rain already falling when the clock moves to 23100 starts nothing; only a fresh rain
        // start afterwards spawns one.
        TestWorld.setClock(server, 4 * 24000L + 23100);
        TestWorld.tick(server, 40);
        assertEquals(0, globalSpawns(server));
        level.setRaining(false);
        TestWorld.tick(server, 20);
        level.setRaining(true);
        TestWorld.tick(server, 20);
        assertEquals(1, globalSpawns(server));
    }

    @Test
    void j14PlayerKeysSurviveDeathAndDeadLogoutComesBackHealthy() {
        MinecraftServer server = TestWorld.flatServer();
        ServerPlayer player = TestWorld.join(server, "j14");
        TestWorld.tick(server, 40);
        CompoundTag before = player.getPersistentData().copy();
        // Both keys appear within 40 ticks of joining.
        assertTrue(before.contains("FnafVirusBuddyLastAnnouncedSerial") && before.contains("FnafVirusRandomPhraseDelay"));
        player.kill(server.overworld());
        Minecraft.getInstance().player.respawn();
        ServerPlayer respawned = server.getPlayerList().getPlayer(player.getUUID());
        assertTrue(respawned != player && respawned.isAlive());
        // The respawned player is a new object, yet its persistent data must equal the copy taken
        // before death.
        assertEquals(before, respawned.getPersistentData());

        // This player dies with darkness, fire, low food and no saturation, then quits while dead.
        // Rejoining must give full health, 20 food, 5.0 saturation, no darkness and no fire.
        ServerPlayer leaver = TestWorld.join(server, "j14dead");
        leaver.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 1000, 0, false, true));
        leaver.setRemainingFireTicks(200);
        leaver.getFoodData().setFoodLevel(3);
        leaver.getFoodData().setSaturation(0);
        leaver.kill(server.overworld());
        leaver.connection.disconnect(Component.literal("quit"));
        ServerPlayer back = TestWorld.join(server, "j14dead");
        assertEquals(back.getMaxHealth(), back.getHealth());
        assertEquals(20, back.getFoodData().getFoodLevel());
        assertEquals(5.0F, back.getFoodData().getSaturationLevel());
        assertFalse(back.hasEffect(MobEffects.DARKNESS));
        assertEquals(0, back.getRemainingFireTicks());
    }

    @Test
    void j15MobDeathsSometimesDropItsMeAndUsingItDisconnects() {
        MinecraftServer server = TestWorld.flatServer();
        ServerLevel level = server.overworld();
        // Zombies are spread over a 40 by 25 grid (x = i % 40, z = i / 40), so no two share a
        // spot.
        for (int i = 0; i < 1000; i++) {
            summonZombie(server, i % 40, i / 40).kill(level);
        }
        long drops = 0;
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof ItemEntity item && item.getItem().getItem() == FnafVirusMod.ITS_ME.get()) {
                drops++;
            }
        }
        // 20 to 90 drops of 1000 kills allows a drop rate of about 2% to 9%.
        assertTrue(drops >= 20 && drops <= 90, drops + " of 1000");

        ServerPlayer player = TestWorld.join(server, "j15");
        var stack = FnafVirusMod.ITS_ME.get().getDefaultInstance();
        assertEquals(InteractionResult.SUCCESS, player.gameMode.useItem(player, level, stack, InteractionHand.MAIN_HAND));
        TestWorld.tick(server, 5);
        // Five ticks after use, the player must be disconnected with the reason text "IT'S ME" and
        // be gone from the player list.
        assertNotNull(player.connection.disconnectReason);
        assertEquals("IT'S ME", player.connection.disconnectReason.getString());
        assertNull(server.getPlayerList().getPlayer(player.getUUID()));
    }
}
