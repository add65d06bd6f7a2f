/*
 * Drives a flat test world tick by tick to check the mod's visiting entities: when and where
 * Special appears, how long it stays and how it reacts to being hit; Saviour's buddy-day visits,
 * dialogue, gifts, following, door use and return to a remembered spot; and Ewkliddd's lock on a
 * player, its approach, scream, finish and early end. Helpers read what the test world records:
 * living entities of a type, sounds played in the level, each player's chat log and persistent
 * data, and packets sent. Many assertions pin exact tick counts, so shifting any timer in the mod
 * by one tick breaks them. Day times are reached with TestWorld.setClock, using DAY as one day in
 * ticks.
 */
package com.lorsafen.fnafvirus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class VisitorJobsTest {
    /**
     * Ticks in a game day, so 3 * DAY + 13000 means 13000 ticks into day 3.
     */
    private static final long DAY = 24000L;

    private static <T> List<T> all(ServerLevel level, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            // Only living entities count, so a removed entity drops out of the result on the same
            // tick.
            if (type.isInstance(entity) && entity.isAlive()) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    private static List<Level.PlayedSound> played(ServerLevel level, SoundEvent sound) {
        // Matches by SoundEvent identity, not by identifier.
        return level.playedSounds.stream().filter(played -> played.sound() == sound).toList();
    }

    private static List<String> chat(ServerPlayer player) {
        return player.chatLog.stream().map(Component::getString).toList();
    }

    private static void assertFaces(Entity entity, Entity target) {
        Vec3 look = entity.getLookAngle();
        // Only horizontal direction matters: both vectors get y = 0 and are normalised, and a dot
        // product above 0.99 allows about 8 degrees of error.
        Vec3 toward = new Vec3(target.getX() - entity.getX(), 0.0, target.getZ() - entity.getZ()).normalize();
        assertTrue(new Vec3(look.x, 0.0, look.z).normalize().dot(toward) > 0.99);
    }

    private static void assertNear(Vec3 expected, Vec3 actual) {
        assertTrue(expected.subtract(actual).length() < 1.0E-9, expected + " vs " + actual);
    }

    private static void assertEffects(ServerPlayer player, int ticks, MobEffect... effects) {
        for (MobEffect effect : effects) {
            // Each effect must be active with exactly this remaining duration, which ties the
            // check to the tick on which the effect was applied.
            assertEquals(ticks, player.getEffect(effect).getDuration());
        }
    }

    @Test
    void specialAppearsAfterThreeToTenMinutesFacingThePlayerAndVanishesAfterAMinute() {
        MinecraftServer server = TestWorld.flatServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.join(server, "special-timer");
        int ticks = 0;
        // Waits up to 12100 ticks for the first Special, a little beyond the latest accepted tick.
        while (all(level, SpecialEntity.class).isEmpty() && ticks < 12100) {
            TestWorld.tick(server, 1);
            ticks++;
        }
        // The accepted window of 3620 to 12020 ticks is three to ten minutes at 20 ticks a second,
        // shifted by 20 ticks.
        assertTrue(ticks >= 3620 && ticks <= 12020, "appeared at " + ticks);
        SpecialEntity special = all(level, SpecialEntity.class).get(0);
        double distance = TestWorld.horizontalDistance(special, player);
        // Appears between 7.2 and 32.8 blocks from the player horizontally.
        assertTrue(distance >= 7.2 && distance <= 32.8, "distance " + distance);
        List<Level.PlayedSound> itsMe = played(level, FnafVirusMod.ITS_ME_SOUND.get());
        assertEquals(1, itsMe.size());
        // The its_me sound plays once, at the player's x rather than at Special's.
        assertEquals(player.getX(), itsMe.get(0).x());
        TestWorld.setClock(server, 1000L);

        // 1200 ticks is one minute. After exactly that many, Special is still alive and silent; on
        // the next tick it is removed and its despawn sound plays at its own x.
        TestWorld.tick(server, 1200);
        assertFaces(special, player);
        assertTrue(special.isAlive());
        assertTrue(played(level, FnafVirusMod.SPECIAL_DESPAWN.get()).isEmpty());
        TestWorld.tick(server, 1);
        assertTrue(special.isRemoved());
        assertEquals(special.getX(), played(level, FnafVirusMod.SPECIAL_DESPAWN.get()).get(0).x());
    }

    @Test
    void aLivingSpecialBlocksTheNextOneWhichRetriesSoonAndAHitScaresThePlayer() {
        MinecraftServer server = TestWorld.flatServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.join(server, "special-hit");
        CompoundTag data = player.getPersistentData();
        // Persistent player key holding the countdown to the next Special attempt.
        String delayKey = "FnafVirusSpecialSpawnDelay";
        TestWorld.tick(server, 20);
        // Steps 20 ticks at a time until the countdown is at most 40, so the next attempt falls
        // within the following few steps.
        while (data.getIntOr(delayKey, 0) > 40) {
            TestWorld.tick(server, 20);
        }
        SpecialEntity summoned = TestWorld.summon(FnafVirusMod.SPECIAL.get(), level, 40.5, 0.0, 0.5);
        int previous = data.getIntOr(delayKey, 0);
        // Up to three 20-tick steps, stopping once the countdown has grown, which shows it was
        // reset.
        for (int i = 0; i < 3 && data.getIntOr(delayKey, 0) <= previous; i++) {
            previous = data.getIntOr(delayKey, 0);
            TestWorld.tick(server, 20);
        }
        // With a Special already alive, the attempt reschedules 200 ticks ahead instead of
        // spawning a second one.
        assertEquals(200, data.getIntOr(delayKey, 0));
        assertEquals(List.of(summoned), all(level, SpecialEntity.class));

        // Non-player damage such as inWall is refused and leaves it alive. A player attack is
        // accepted, removes it, plays the surprise sound once and gives 100 ticks of darkness,
        // blindness and slowness.
        assertFalse(summoned.hurt(player.damageSources().inWall(), 1.0F));
        assertTrue(summoned.isAlive());
        assertTrue(summoned.hurt(player.damageSources().playerAttack(player), 1.0F));
        assertTrue(summoned.isRemoved());
        assertEquals(1, played(level, FnafVirusMod.SPECIAL_SURPRISE.get()).size());
        assertEffects(player, 100, MobEffects.DARKNESS, MobEffects.BLINDNESS, MobEffects.SLOWNESS);

        // The 200-tick retry fires exactly on its 200th tick and spawns one Special, after which a
        // fresh delay of 3600 to 12000 ticks is stored.
        TestWorld.tick(server, 199);
        assertTrue(all(level, SpecialEntity.class).isEmpty());
        TestWorld.tick(server, 1);
        assertEquals(1, all(level, SpecialEntity.class).size());
        int scheduled = data.getIntOr(delayKey, 0);
        assertTrue(scheduled >= 3600 && scheduled <= 12000);

        // At 13000 ticks into day 3, isBuddyNight is true, and 200 ticks later the countdown is
        // unchanged, so it does not run on buddy nights.
        TestWorld.setClock(server, 3 * DAY + 13000L);
        TestWorld.tick(server, 200);
        assertTrue(BuddyCycleManager.isBuddyNight(level));
        assertEquals(scheduled, data.getIntOr(delayKey, 0));
    }

    private static SaviourEntity awaitSaviour(MinecraftServer server, long dayStart) {
        ServerLevel level = server.overworld();
        // Jumps to 1000 ticks into the given day. No Saviour may appear within 180 ticks, but one
        // must appear within 40 more, so within 181 to 220 ticks of the jump.
        TestWorld.setClock(server, dayStart + 1000L);
        TestWorld.tick(server, 180);
        assertTrue(all(level, SaviourEntity.class).isEmpty());
        for (int i = 0; i < 40 && all(level, SaviourEntity.class).isEmpty(); i++) {
            TestWorld.tick(server, 1);
        }
        assertEquals(1, all(level, SaviourEntity.class).size());
        TestWorld.tick(server, 1);
        return all(level, SaviourEntity.class).get(0);
    }

    private static int dialogueUntilDeparture(MinecraftServer server, ServerPlayer player, SaviourEntity saviour) {
        // Chat before this point belongs to earlier events and is left out of the count.
        int before = player.chatLog.size();
        // Places the player 5 blocks east of the Saviour so the dialogue can proceed.
        player.connection.teleport(saviour.getX() + 5.0, saviour.getY(), saviour.getZ(), 0.0F, 0.0F);
        List<Integer> lineTicks = new ArrayList<>();
        // Ticks until the Saviour is gone, or at most 1999 ticks, recording each tick on which a
        // new line starting with "<SAVIOUR> " arrived.
        for (int tick = 1; tick < 2000 && saviour.isAlive(); tick++) {
            int size = player.chatLog.size();
            TestWorld.tick(server, 1);
            if (chat(player).subList(size, player.chatLog.size()).stream().anyMatch(line -> line.startsWith("<SAVIOUR> "))) {
                lineTicks.add(tick);
            }
        }
        assertTrue(saviour.isRemoved());
        for (int i = 1; i < lineTicks.size(); i++) {
            // Every spoken line comes exactly 100 ticks after the previous one.
            assertEquals(100, lineTicks.get(i) - lineTicks.get(i - 1));
        }
        List<String> said = chat(player).subList(before, player.chatLog.size());
        // The last chat line of the visit must be the leave message. The returned count covers
        // spoken lines only.
        assertEquals("SAVIOUR left the game", said.get(said.size() - 1));
        return (int) said.stream().filter(line -> line.startsWith("<SAVIOUR> ")).count();
    }

    private static BlockPos remembered(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // The flag must be set, since the coordinates below default to 0 when their keys are
        // absent.
        assertTrue(data.getBooleanOr("FnafVirusSaviourHasLastPos", false));
        return new BlockPos(data.getIntOr("FnafVirusSaviourLastX", 0), data.getIntOr("FnafVirusSaviourLastY", 0),
                data.getIntOr("FnafVirusSaviourLastZ", 0));
    }

    private static void assertGifts(ServerLevel level, BlockPos spot, String paperName) {
        // Takes the item entities standing in that block; the last two in level order must be the
        // apple and then the named paper, and any earlier ones there are ignored.
        List<ItemEntity> items = all(level, ItemEntity.class).stream()
                .filter(item -> item.blockPosition().equals(spot)).toList();
        ItemEntity apple = items.get(items.size() - 2);
        ItemEntity paper = items.get(items.size() - 1);
        assertEquals(Items.ENCHANTED_GOLDEN_APPLE, apple.getItem().getItem());
        assertEquals(Items.PAPER, paper.getItem().getItem());
        assertEquals(paperName, paper.getItem().get(DataComponents.CUSTOM_NAME).getString());
    }

    @Test
    void saviourVisitsTheFirstBuddyDayTalksAndLeavesGlowstoneAndGifts() {
        MinecraftServer server = TestWorld.flatServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.join(server, "saviour-first");
        TestWorld.tick(server, 1);
        // Day 3 is the first buddy day used here.
        SaviourEntity saviour = awaitSaviour(server, 3 * DAY);
        double distance = TestWorld.horizontalDistance(saviour, player);
        assertTrue(distance >= 7.2 && distance <= 32.8, "distance " + distance);
        // At this point the only chat mentioning SAVIOUR is its join message, and the global spawn
        // sound has played once.
        assertEquals(List.of("SAVIOUR joined the game"), chat(player).stream().filter(s -> s.contains("SAVIOUR")).toList());
        assertEquals(1, played(level, FnafVirusMod.GLOBAL_SPAWN.get()).size());
        TestWorld.tick(server, 100);
        // The first visit's opening line carries no coordinates. A player attack is refused,
        // unlike with the summoned Saviour further down.
        assertTrue(chat(player).contains("<SAVIOUR> Find me"));
        assertFalse(saviour.hurt(player.damageSources().playerAttack(player), 5.0F));

        // The first visit speaks 15 lines.
        assertEquals(15, dialogueUntilDeparture(server, player, saviour));
        assertTrue(chat(player).contains("<SAVIOUR> I think you’ll need this"));
        BlockPos spot = remembered(player);
        // The remembered spot is the block where it stood when leaving. Glowstone is placed below
        // it, and the paper gift is named "Survive".
        assertEquals(saviour.blockPosition(), spot);
        assertEquals(Blocks.GLOWSTONE, level.getBlockState(spot.below()).getBlock());
        assertGifts(level, spot, "Survive");
    }

    @Test
    void saviourFollowsAtADistanceOpensDoorsAndReturnsNextCycleOnItsSpotOverBedrock() {
        MinecraftServer server = TestWorld.flatServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.join(server, "saviour-second");
        TestWorld.tick(server, 1);
        SaviourEntity first = awaitSaviour(server, 3 * DAY);
        // After 130 ticks, the player moves 6 blocks away and then 15. Within 60 ticks the Saviour
        // has come to within 7.5 blocks, which shows it follows.
        TestWorld.tick(server, 130);
        player.connection.teleport(first.getX() + 6.0, 0.0, first.getZ(), 0.0F, 0.0F);
        TestWorld.tick(server, 1);
        player.connection.teleport(first.getX() + 15.0, 0.0, first.getZ(), 0.0F, 0.0F);
        TestWorld.tick(server, 60);
        assertTrue(first.distanceToSqr(player) <= 7.5 * 7.5, "follows");
        // From 1.5 blocks away, within 20 ticks it must reach at least 3 blocks (squared distance
        // 9), which shows it backs off.
        player.connection.teleport(first.getX() + 1.5, 0.0, first.getZ(), 0.0F, 0.0F);
        TestWorld.tick(server, 20);
        assertTrue(first.distanceToSqr(player) >= 9.0, "backs off");

        // A closed oak door, both halves, placed diagonally next to it. Both halves open within
        // one tick and the lower half is closed again 40 ticks later.
        BlockPos door = first.blockPosition().offset(1, 0, 1);
        level.setBlock(door, Blocks.OAK_DOOR.defaultBlockState(), 3);
        level.setBlock(door.above(), Blocks.OAK_DOOR.defaultBlockState(), 3);
        TestWorld.tick(server, 1);
        assertTrue(level.getBlockState(door).getValue(BlockStateProperties.OPEN));
        assertTrue(level.getBlockState(door.above()).getValue(BlockStateProperties.OPEN));
        TestWorld.tick(server, 40);
        assertFalse(level.getBlockState(door).getValue(BlockStateProperties.OPEN));

        // Up to 2000 ticks for the first visit to end before its spot is read.
        for (int i = 0; i < 2000 && first.isAlive(); i++) {
            TestWorld.tick(server, 1);
        }
        BlockPos spot = remembered(player);
        // No Saviour returns during the 400 ticks after leaving.
        TestWorld.tick(server, 400);
        assertTrue(all(level, SaviourEntity.class).isEmpty());

        // The player stands 20 blocks from the spot, so the return position cannot come from the
        // player's position.
        player.connection.teleport(spot.getX() + 20.5, 0.0, spot.getZ() + 0.5, 0.0F, 0.0F);
        int before = player.chatLog.size();
        // Day 8 gives cycle number 2. The second Saviour appears centred on the remembered block,
        // bedrock is placed below it, and its first line names the spot's coordinates.
        SaviourEntity second = awaitSaviour(server, 8 * DAY);
        assertEquals(2L, BuddyCycleManager.cycleNumber(server));
        assertNear(new Vec3(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5), second.position());
        assertEquals(Blocks.BEDROCK, level.getBlockState(spot.below()).getBlock());
        TestWorld.tick(server, 100);
        assertTrue(chat(player).subList(before, player.chatLog.size()).contains(
                "<SAVIOUR> Find me (" + spot.getX() + ", " + spot.getY() + ", " + spot.getZ() + ")"));

        // The second visit speaks 17 lines, leaves a diamond block below its new spot, and the
        // paper carries a different name.
        assertEquals(17, dialogueUntilDeparture(server, player, second));
        BlockPos last = remembered(player);
        assertEquals(Blocks.DIAMOND_BLOCK, level.getBlockState(last.below()).getBlock());
        assertGifts(level, last, "Stop the endless cycle of suffering, delete FNAF VIRUS MOD.jar");

        // Day 13 is still a buddy day, yet no Saviour appears by 1240 ticks into it, past the
        // window in which the earlier visits appeared.
        TestWorld.setClock(server, 13 * DAY + 1200L);
        TestWorld.tick(server, 40);
        assertTrue(BuddyCycleManager.isBuddyDay(level));
        assertTrue(all(level, SaviourEntity.class).isEmpty());
    }

    @Test
    void summonedSaviourClaimsTheNearestPlayerAndKillsWhoeverHitsIt() {
        MinecraftServer server = TestWorld.flatServer();
        ServerLevel level = server.overworld();
        ServerPlayer far = TestWorld.join(server, "saviour-far");
        // The far player stands 60 blocks out on z, and the Saviour is summoned 4 blocks from the
        // near one.
        far.connection.teleport(0.0, 0.0, 60.0, 0.0F, 0.0F);
        ServerPlayer near = TestWorld.join(server, "saviour-near");
        TestWorld.tick(server, 130);
        SaviourEntity saviour = TestWorld.summon(FnafVirusMod.SAVIOUR.get(), level, 4.5, 0.0, 0.5);
        TestWorld.tick(server, 300);
        // Only the near player receives its join message, and no "Hello." line follows. The far
        // player sees nothing about it.
        assertTrue(chat(near).contains("SAVIOUR joined the game"));
        assertFalse(chat(near).contains("<SAVIOUR> Hello."));
        assertTrue(chat(far).stream().noneMatch(line -> line.contains("SAVIOUR")));

        // Non-player damage is refused, unlike a player's hit.
        assertFalse(saviour.hurt(near.damageSources().inWall(), 5.0F));
        assertTrue(saviour.isAlive());
        // The attacker is made invulnerable first; the later death shows the kill ignores this,
        // and the flag is still set afterwards.
        near.getAbilities().invulnerable = true;
        assertTrue(saviour.hurt(near.damageSources().playerAttack(near), 1.0F));
        assertTrue(saviour.isRemoved());
        // These effects last 1200 ticks, longer than the 100 ticks from Special's scare.
        assertEffects(near, 1200, MobEffects.DARKNESS, MobEffects.SLOWNESS, MobEffects.BLINDNESS);

        int ticks = 0;
        while (!chat(near).contains("<SAVIOUR> That was a mistake.") && ticks < 200) {
            TestWorld.tick(server, 1);
            ticks++;
        }
        // The warning line comes 100 or 101 ticks after the hit. The player survives 99 more ticks
        // and dies on the 100th after the line.
        assertTrue(ticks == 100 || ticks == 101, "mistake after " + ticks);
        TestWorld.tick(server, 99);
        assertTrue(near.isAlive());
        TestWorld.tick(server, 1);
        assertTrue(near.isDeadOrDying());
        assertTrue(near.getAbilities().invulnerable);
        // Exactly one death sequence packet is sent, with closeGameAfter set, and the far player
        // is unharmed.
        List<FnafNetwork.DeathSequencePacket> deaths = TestWorld.sent(near, FnafNetwork.DeathSequencePacket.class);
        assertEquals(1, deaths.size());
        assertTrue(deaths.get(0).closeGameAfter());
        assertTrue(far.isAlive());
    }

    @Test
    void ewklidddLocksThePlayerMakesItMorningClosesInScreamsThenSavesAndFinishes() {
        MinecraftServer server = TestWorld.flatServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.join(server, "ewkliddd-main");
        TestWorld.tick(server, 130);
        // 15000 ticks into day 2, with the player turned to yaw 90 so the look direction is fixed
        // before Ewkliddd appears.
        TestWorld.setClock(server, 2 * DAY + 15000L);
        player.setYRot(90.0F);
        Vec3 ahead = player.getLookAngle();
        EwklidddEntity ewkliddd = TestWorld.summon(FnafVirusMod.EWKLIDDD.get(), level, 20.5, 0.0, 0.5);
        Identifier cycleData = Identifier.fromNamespaceAndPath("fnafvirus", "fnafvirus_buddy_cycle");
        TestWorld.tick(server, 1);

        // One tick after the summon, the clock reads 1001 ticks into the same day, not the next
        // day.
        assertEquals(2 * DAY + 1001L, level.getOverworldClockTime());
        Vec3 held = player.position();
        // It moves to 8 blocks along the player's look direction, plays its spawn sound there and
        // sends a lock packet holding its id, its position and the player's locked position.
        assertNear(held.add(ahead.scale(8.0)), ewkliddd.position());
        assertEquals(ewkliddd.getX(), played(level, FnafVirusMod.EWKLIDDD_SPAWN.get()).get(0).x());
        FnafNetwork.EwklidddLockPacket lock = TestWorld.sent(player, FnafNetwork.EwklidddLockPacket.class).get(0);
        assertEquals(ewkliddd.getId(), lock.entityId());
        assertNear(ewkliddd.position(), new Vec3(lock.entityX(), lock.entityY(), lock.entityZ()));
        assertNear(held, new Vec3(lock.lockedX(), lock.lockedY(), lock.lockedZ()));

        // Moving the player 3 blocks out and 2 up has no effect: after 100 ticks the player is
        // back at the locked position and Ewkliddd is 6 blocks away, 2 closer than at the start.
        player.setPos(held.x + 3.0, held.y + 2.0, held.z);
        TestWorld.tick(server, 100);
        assertNear(held, player.position());
        assertEquals(6.0, TestWorld.horizontalDistance(ewkliddd, player), 1.0E-9);
        // The screamer plays exactly on tick 200 of the lock, at 4 blocks.
        TestWorld.tick(server, 99);
        assertTrue(played(level, FnafVirusMod.EWKLIDDD_SCREAMER.get()).isEmpty());
        TestWorld.tick(server, 1);
        assertEquals(4.0, TestWorld.horizontalDistance(ewkliddd, player), 1.0E-9);
        assertEquals(1, played(level, FnafVirusMod.EWKLIDDD_SCREAMER.get()).size());

        // For 101 more ticks it stays alive with no finish packet and no saved cycle data. On the
        // next tick the cycle data is stored, one finish packet is sent and Ewkliddd is removed,
        // and it does not reappear when the level reloads.
        TestWorld.tick(server, 101);
        assertTrue(ewkliddd.isAlive());
        assertTrue(TestWorld.sent(player, FnafNetwork.EwklidddFinishPacket.class).isEmpty());
        assertFalse(level.getDataStorage().stored.containsKey(cycleData));
        TestWorld.tick(server, 1);
        assertTrue(level.getDataStorage().stored.containsKey(cycleData));
        assertEquals(1, TestWorld.sent(player, FnafNetwork.EwklidddFinishPacket.class).size());
        assertTrue(ewkliddd.isRemoved());
        level.reload();
        assertTrue(all(level, EwklidddEntity.class).isEmpty());
    }

    @Test
    void ewklidddWaitsForAPlayerWithin64BlocksAndEndsWhenItsPlayerLeavesOrDies() {
        MinecraftServer server = TestWorld.flatServer();
        ServerLevel level = server.overworld();
        ServerPlayer leaver = TestWorld.join(server, "ewkliddd-leaver");
        leaver.connection.teleport(-40.0, 0.0, 0.0, 0.0F, 0.0F);
        ServerPlayer victim = TestWorld.join(server, "ewkliddd-victim");
        victim.connection.teleport(40.0, 0.0, 0.0, 0.0F, 0.0F);
        TestWorld.tick(server, 130);
        // Each player stands about 80 blocks from the idle one, beyond 64, while first and second
        // are about 10.5 blocks from the leaver and the victim.
        EwklidddEntity idle = TestWorld.summon(FnafVirusMod.EWKLIDDD.get(), level, 0.5, 0.0, 70.5);
        EwklidddEntity first = TestWorld.summon(FnafVirusMod.EWKLIDDD.get(), level, -40.5, 0.0, 10.5);
        EwklidddEntity second = TestWorld.summon(FnafVirusMod.EWKLIDDD.get(), level, 40.5, 0.0, 10.5);
        TestWorld.tick(server, 5);
        // Within 5 ticks, each nearby Ewkliddd has locked its own player with one packet, and the
        // idle one has not moved.
        assertEquals(1, TestWorld.sent(leaver, FnafNetwork.EwklidddLockPacket.class).size());
        assertEquals(1, TestWorld.sent(victim, FnafNetwork.EwklidddLockPacket.class).size());
        assertEquals(new Vec3(0.5, 0.0, 70.5), idle.position());

        // A disconnect removes the leaver's Ewkliddd on the next tick, and the victim's death
        // removes the other, while the idle one lives on. Neither end sends a finish packet.
        leaver.connection.disconnect(Component.literal("bye"));
        TestWorld.tick(server, 1);
        assertTrue(first.isRemoved());
        assertTrue(second.isAlive());
        victim.kill(level);
        TestWorld.tick(server, 1);
        assertTrue(second.isRemoved());
        assertTrue(idle.isAlive());
        assertTrue(TestWorld.sent(leaver, FnafNetwork.EwklidddFinishPacket.class).isEmpty());
        assertTrue(TestWorld.sent(victim, FnafNetwork.EwklidddFinishPacket.class).isEmpty());
    }
}
