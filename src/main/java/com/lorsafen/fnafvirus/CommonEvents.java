/*
 * Server-side event handlers drive the mod's spawning and death flow, keeping per-player timers
 * and flags in each player's persistent NBT data. Every player tick checks a delayed saviour
 * punishment; once per second the handler advances a random ambient phrase timer and the spawn
 * logic, which tries a saviour on buddy days, a chasing buddy on buddy nights, a special entity on
 * a countdown otherwise, and a random animatronic when darkness, nightfall or bad weather begins.
 * On death, three in-memory UUID sets and the killer choose the death sequence sent over the
 * network. Respawn copies the NBT keys to the new player, and login and logout clear the sets.
 */
package com.lorsafen.fnafvirus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "fnafvirus")
public final class CommonEvents {
    /**
     * Keys into the player's persistent NBT data; every key declared here is listed in onClone,
     * and a new key must be added there too or its value is lost when the player dies.
     */
    private static final String DARK_TICKS = "FnafVirusDarkTicks";
    private static final String DARK_TRIGGERED = "FnafVirusDarkTriggered";
    private static final String LAST_NIGHT = "FnafVirusLastNight";
    private static final String WEATHER_ACTIVE = "FnafVirusWeatherActive";
    private static final String SPECIAL_SPAWN_DELAY = "FnafVirusSpecialSpawnDelay";
    private static final String RANDOM_PHRASE_DELAY = "FnafVirusRandomPhraseDelay";
    private static final String BUDDY_NIGHT_SERIAL = "FnafVirusBuddyNightSerial";
    private static final String BUDDY_SPAWN_DELAY = "FnafVirusBuddySpawnDelay";
    private static final String BUDDY_RESPAWN_AT = "FnafVirusBuddyRespawnAt";
    private static final String BUDDY_DEATHS = "FnafVirusBuddyDeaths";
    private static final String SAVIOUR_APPEARANCES = "FnafVirusSaviourAppearances";
    private static final String SAVIOUR_LAST_SPAWN_SERIAL = "FnafVirusSaviourLastSpawnSerial";
    private static final String SAVIOUR_HAS_LAST_POS = "FnafVirusSaviourHasLastPos";
    private static final String SAVIOUR_LAST_X = "FnafVirusSaviourLastX";
    private static final String SAVIOUR_LAST_Y = "FnafVirusSaviourLastY";
    private static final String SAVIOUR_LAST_Z = "FnafVirusSaviourLastZ";
    private static final String SAVIOUR_PUNISHMENT_STAGE = "FnafVirusSaviourPunishmentStage";
    private static final String SAVIOUR_PUNISHMENT_AT = "FnafVirusSaviourPunishmentAt";
    /**
     * 2400 ticks at 20 ticks per second; the darkness counter caps at this value and fires on
     * reaching it.
     */
    private static final int TWO_MINUTES = 20 * 60 * 2;
    /**
     * Delays are in ticks, so 3600 to 12000 is 3 to 10 minutes; countdowns subtract 20 per check
     * because checks run once every 20 ticks.
     */
    private static final int SPECIAL_MIN_DELAY = 3_600;
    private static final int SPECIAL_MAX_DELAY = 12_000;
    /**
     * 200 ticks, so a failed special spawn is retried after 10 seconds.
     */
    private static final int SPECIAL_FAILED_SPAWN_RETRY = 200;
    private static final int PHRASE_MIN_DELAY = 3_600;
    private static final int PHRASE_MAX_DELAY = 12_000;
    /**
     * 1200 ticks measured from the start of night at day time 13000, so the first buddy appears
     * one minute into the night.
     */
    private static final int BUDDY_INITIAL_SPAWN_DELAY = 1_200;
    /**
     * 600 ticks, so a buddy returns 30 seconds after killing the player.
     */
    private static final int BUDDY_RESPAWN_DELAY = 20 * 30;
    private static final int BUDDY_FAILED_SPAWN_RETRY = 200;
    /**
     * These in-memory sets are not saved; they are keyed by player UUID and cleared on login and
     * logout. Entries here are added by markFunBearRageDeath and consumed by onPlayerDeath.
     */
    private static final Set<UUID> FUN_BEAR_RAGE_DEATHS = new HashSet<>();
    /**
     * Holds players whose death sequence has already been sent, so a repeated death event before
     * respawn sends nothing; onClone, login and logout remove the entry.
     */
    private static final Set<UUID> DEATH_SEQUENCE_SENT = new HashSet<>();
    /**
     * Filled by the final punishment stage so that the resulting death is reported with
     * saviourCloseGame set to true.
     */
    private static final Set<UUID> SAVIOUR_CLOSE_GAME_DEATHS = new HashSet<>();
    /**
     * "Help me" appears twice among the 20 entries, so it is chosen with probability 2 in 20.
     */
    private static final String[] RANDOM_PHRASES = {
            "Run", "Hide", "Go back", "Help me", "It's me", "Save me", "Help me", "Save them", "Help them", "Don't look", "Fun time!", "Next night will be awful…", "It's not safe here", "Pain", "Cold", "Dark", "Scary", "It's here", "It's nearby", "Quiet"
    };
    /**
     * Incremented before each send, so the first id is 1; being static and unsaved, it restarts
     * from 1 whenever the server process restarts.
     */
    private static long nextDeathSequenceId;

    private CommonEvents() {
    }

    /**
     * Must be called before the player's death event fires; onPlayerDeath removes the entry and
     * switches the death type to FUN_BEAR.
     */
    public static void markFunBearRageDeath(ServerPlayer player) {
        FUN_BEAR_RAGE_DEATHS.add(player.getUUID());
    }

    /**
     * The saviour's second appearance spawns exactly at this position, and updateSaviourSpawning
     * skips that appearance until this flag has been written.
     */
    public static void recordSaviourDeparture(ServerPlayer player, BlockPos position) {
        var data = player.getPersistentData();
        data.putBoolean(SAVIOUR_HAS_LAST_POS, true);
        data.putInt(SAVIOUR_LAST_X, position.getX());
        data.putInt(SAVIOUR_LAST_Y, position.getY());
        data.putInt(SAVIOUR_LAST_Z, position.getZ());
    }

    /**
     * Starts the two-stage countdown run by updateSaviourPunishment: a warning 100 ticks from now,
     * then the kill 100 ticks after that.
     */
    public static void startSaviourPunishment(ServerPlayer player) {
        var data = player.getPersistentData();
        data.putInt(SAVIOUR_PUNISHMENT_STAGE, 1);
        data.putLong(SAVIOUR_PUNISHMENT_AT, player.level().getGameTime() + 100L);
    }

    /**
     * floorMod keeps the time of day in 0..23999 even for a negative clock; night is 13000
     * inclusive to 23000 exclusive, e.g. clock 37000 gives 13000, which is night.
     */
    public static boolean isNight(Level level) {
        long time = Math.floorMod(level.getOverworldClockTime(), 24000L);
        return time >= 13000L && time < 23000L;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side players are ignored; all state below lives on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Runs before the alive and 20-tick checks so the punishment deadlines are tested on every
        // tick.
        updateSaviourPunishment(player);
        // The remaining logic runs once per second per player, which is why every countdown below
        // subtracts 20.
        if (!player.isAlive() || player.tickCount % 20 != 0) {
            return;
        }
        BuddyCycleManager.announceCurrentDayIfNeeded(player);
        CompoundTag data = player.getPersistentData();
        updateRandomPhrase(player, data);
        updateSpawning(player);
    }

    private static void updateRandomPhrase(ServerPlayer player, CompoundTag data) {
        // The first check after the key is missing only schedules a delay, so no phrase fires
        // right away.
        if (!data.contains(RANDOM_PHRASE_DELAY)) {
            scheduleNextRandomPhrase(player, data);
            return;
        }

        // A stored 3600 reaches zero after 180 checks, which is 3 minutes; a missing value would
        // read as 0 and fire at once.
        int delay = data.getIntOr(RANDOM_PHRASE_DELAY, 0) - 20;
        if (delay > 0) {
            data.putInt(RANDOM_PHRASE_DELAY, delay);
            return;
        }

        Component phrase = Component.literal(RANDOM_PHRASES[player.getRandom().nextInt(RANDOM_PHRASES.length)]);
        // A coin flip sends the phrase either to chat or, with the true flag, to the action bar
        // above the hotbar.
        if (player.getRandom().nextBoolean()) {
            player.sendSystemMessage(phrase);
        } else {
            player.sendSystemMessage(phrase, true);
        }
        // A null player argument plays the sound to everyone in range, including this player.
        player.level().playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.AMBIENT_CAVE.value(),
                SoundSource.AMBIENT,
                0.7F,
                1.0F
        );
        scheduleNextRandomPhrase(player, data);
    }

    private static void scheduleNextRandomPhrase(ServerPlayer player, CompoundTag data) {
        // nextInt(8401) yields 0..8400, so the delay falls in 3600..12000 inclusive.
        data.putInt(RANDOM_PHRASE_DELAY, PHRASE_MIN_DELAY + player.getRandom().nextInt(PHRASE_MAX_DELAY - PHRASE_MIN_DELAY + 1));
    }

    private static void updateSpawning(ServerPlayer player) {
        ServerLevel level = player.level();
        CompoundTag data = player.getPersistentData();
        // Called on every check; the method's own day, time and cycle checks decide whether a
        // saviour may appear.
        updateSaviourSpawning(player, data);
        boolean buddyNight = BuddyCycleManager.isBuddyNight(level);
        boolean silentFifthNight = BuddyCycleManager.isSilentFifthNight(level);
        // Called even off buddy nights so that it can clear its buddy keys.
        updateBuddySpawning(player, data, buddyNight);
        // Special spawns pause on buddy nights; their countdown is left as is and resumes
        // afterwards.
        if (!buddyNight) {
            updateSpecialSpawning(player, data);
        }

        // The player counts as in darkness when the raw light level at their block is 4 or less.
        boolean dark = level.getMaxLocalRawBrightness(player.blockPosition()) <= 4;
        // Grows by 20 per dark check and caps at 2400, so 120 consecutive dark checks (2 minutes)
        // reach the trigger; any light resets it to 0.
        int darkTicks = dark ? Math.min(TWO_MINUTES, data.getIntOr(DARK_TICKS, 0) + 20) : 0;
        data.putInt(DARK_TICKS, darkTicks);
        if (!dark) {
            data.putBoolean(DARK_TRIGGERED, false);
        }
        // Fires only on the check that reaches the cap; DARK_TRIGGERED stays set until the player
        // is back in light.
        boolean darkTrigger = darkTicks >= TWO_MINUTES && !data.getBooleanOr(DARK_TRIGGERED, false);
        if (darkTrigger) {
            data.putBoolean(DARK_TRIGGERED, true);
        }

        // Day index from the clock, e.g. 13000 gives 0 and 37000 gives 1; a missing LAST_NIGHT
        // reads as Long.MIN_VALUE, so the first night seen always triggers, including on login
        // during night.
        long nightNumber = Math.floorDiv(level.getOverworldClockTime(), 24000L);
        long lastNight = data.contains(LAST_NIGHT) ? data.getLongOr(LAST_NIGHT, 0L) : Long.MIN_VALUE;
        boolean nightTrigger = isNight(level) && nightNumber != lastNight;
        if (nightTrigger) {
            data.putLong(LAST_NIGHT, nightNumber);
        }

        boolean weather = level.isRaining() || level.isThundering();
        // Computed before the current weather is stored, so it is true only on the first check
        // after rain or thunder starts.
        boolean weatherTrigger = weather && !data.getBooleanOr(WEATHER_ACTIVE, false);
        data.putBoolean(WEATHER_ACTIVE, weather);
        // All three trigger flags have already been updated, so a trigger suppressed on a buddy or
        // silent fifth night is consumed and does not fire later.
        if (!buddyNight && !silentFifthNight && (darkTrigger || nightTrigger || weatherTrigger)) {
            spawnRandom(player, weatherTrigger);
        }
    }

    private static void updateSaviourSpawning(ServerPlayer player, CompoundTag data) {
        ServerLevel level = player.level();
        // Only players in the overworld during a buddy day are considered.
        if (level != player.level().getServer().overworld() || !BuddyCycleManager.isBuddyDay(level)) {
            return;
        }
        long time = Math.floorMod(level.getOverworldClockTime(), 24000L);
        // The saviour may only appear between day time 1200 and 12999.
        if (time < 1_200L || time >= 13_000L) {
            return;
        }
        // Cycle 1 allows the first appearance and cycle 2 the second; e.g. cycle 2 with 1 recorded
        // appearance continues, while cycle 2 with 2 appearances returns.
        int appearances = Mth.clamp(data.getIntOr(SAVIOUR_APPEARANCES, 0), 0, 2);
        long cycleNumber = BuddyCycleManager.cycleNumber(player.level().getServer());
        if (cycleNumber < 1L || cycleNumber > 2L || appearances >= cycleNumber) {
            return;
        }
        long buddyDay = BuddyCycleManager.daySerial(player.level().getServer());
        // && binds tighter than ||: this returns if a spawn already happened on this buddy day
        // serial, or if any live saviour exists in any level.
        if (data.contains(SAVIOUR_LAST_SPAWN_SERIAL) && data.getLongOr(SAVIOUR_LAST_SPAWN_SERIAL, 0L) == buddyDay || hasActiveSaviour(player)) {
            return;
        }
        // The target is the cycle number itself, so in cycle 2 the second appearance is attempted
        // even with 0 recorded appearances.
        int targetAppearance = (int) cycleNumber;
        // The second appearance needs the departure position stored by recordSaviourDeparture.
        if (targetAppearance == 2 && !data.getBooleanOr(SAVIOUR_HAS_LAST_POS, false)) {
            return;
        }
        // Appearance count and serial are written only on success, so a failed spawn is retried on
        // the next check one second later.
        if (spawnSaviour(player, data, targetAppearance)) {
            data.putInt(SAVIOUR_APPEARANCES, targetAppearance);
            data.putLong(SAVIOUR_LAST_SPAWN_SERIAL, buddyDay);
        }
    }

    private static boolean hasActiveSaviour(ServerPlayer player) {
        return hasActiveEntity(player.level().getServer(), entity -> entity instanceof SaviourEntity);
    }

    private static boolean spawnSaviour(ServerPlayer player, CompoundTag data, int appearance) {
        ServerLevel level = player.level();
        // The second appearance has a fixed spot and gets one attempt; the first gets up to 32
        // random spots.
        int spawnAttempts = appearance == 1 ? 32 : 1;
        for (int attempt = 0; attempt < spawnAttempts; attempt++) {
            BlockPos ground;
            if (appearance == 2) {
                ground = new BlockPos(
                        data.getIntOr(SAVIOUR_LAST_X, 0),
                        data.getIntOr(SAVIOUR_LAST_Y, 0),
                        data.getIntOr(SAVIOUR_LAST_Z, 0)
                );
            } else {
                // Picks a point 8 to 32 blocks away in a random direction, e.g. a roll of 0.5
                // gives 8 + 12 = 20 blocks.
                double distance = 8.0 + player.getRandom().nextDouble() * 24.0;
                double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
                int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
                int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
                ground = findGround(level, new BlockPos(x, player.blockPosition().getY(), z));
                if (ground == null) {
                    continue;
                }
            }
            SaviourEntity saviour = FnafVirusMod.SAVIOUR.get().create(level, EntitySpawnReason.EVENT);
            // If the entity type cannot create an instance, all remaining attempts are abandoned.
            if (saviour == null) {
                return false;
            }
            saviour.snapTo(
                    ground.getX() + 0.5,
                    ground.getY(),
                    ground.getZ() + 0.5,
                    player.getRandom().nextFloat() * 360.0F,
                    0.0F
            );
            // An occupied spot moves on to the next attempt; for the second appearance this ends
            // the loop and returns false.
            if (!level.noCollision(saviour)) {
                continue;
            }
            saviour.finalizeSpawn(level, level.getCurrentDifficultyAt(ground), EntitySpawnReason.EVENT, null);
            saviour.configureAutonomous(player, appearance);
            if (appearance == 2) {
                // The block under the second appearance's spot is replaced with bedrock.
                level.setBlockAndUpdate(ground.below(), Blocks.BEDROCK.defaultBlockState());
            }
            // Returns whatever addFreshEntity reports; a refused add ends the attempts.
            return level.addFreshEntity(saviour);
        }
        return false;
    }

    private static void updateSaviourPunishment(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        int stage = data.getIntOr(SAVIOUR_PUNISHMENT_STAGE, 0);
        // Stage 0 or a missing stage means no punishment is running; otherwise nothing happens
        // until game time reaches the stored deadline.
        if (stage <= 0 || player.level().getGameTime() < data.getLongOr(SAVIOUR_PUNISHMENT_AT, 0L)) {
            return;
        }
        // Stage 1 sends the warning and arms stage 2 for 100 ticks later.
        if (stage == 1) {
            player.sendSystemMessage(Component.literal("<SAVIOUR> That was a mistake.").withStyle(ChatFormatting.YELLOW));
            data.putInt(SAVIOUR_PUNISHMENT_STAGE, 2);
            data.putLong(SAVIOUR_PUNISHMENT_AT, player.level().getGameTime() + 100L);
            return;
        }

        // Both keys are removed before the kill so this stage cannot run again, and the UUID is
        // recorded for onPlayerDeath.
        data.remove(SAVIOUR_PUNISHMENT_STAGE);
        data.remove(SAVIOUR_PUNISHMENT_AT);
        SAVIOUR_CLOSE_GAME_DEATHS.add(player.getUUID());
        // Invulnerability, e.g. in creative mode, is lifted just for the damage call and then
        // restored to its previous value.
        boolean invulnerable = player.getAbilities().invulnerable;
        player.getAbilities().invulnerable = false;
        player.hurt(player.damageSources().inWall(), Float.MAX_VALUE);
        player.getAbilities().invulnerable = invulnerable;
        // If the maximum damage still left the player alive, kill is called instead.
        if (player.isAlive()) {
            player.kill(player.level());
        }
    }

    private static void updateSpecialSpawning(ServerPlayer player, CompoundTag data) {
        // Like the phrase timer, the first check only schedules a delay.
        if (!data.contains(SPECIAL_SPAWN_DELAY)) {
            scheduleNextSpecialSpawn(player, data);
            return;
        }

        int delay = data.getIntOr(SPECIAL_SPAWN_DELAY, 0) - 20;
        if (delay > 0) {
            data.putInt(SPECIAL_SPAWN_DELAY, delay);
            return;
        }

        // Success schedules a fresh 3600..12000 delay; failure, including an existing live
        // special, retries after 200 ticks.
        if (spawnSpecial(player)) {
            scheduleNextSpecialSpawn(player, data);
        } else {
            data.putInt(SPECIAL_SPAWN_DELAY, SPECIAL_FAILED_SPAWN_RETRY);
        }
    }

    private static void updateBuddySpawning(ServerPlayer player, CompoundTag data, boolean buddyNight) {
        // Leaving a buddy night clears all buddy keys, so the next buddy night starts from
        // scratch.
        if (!buddyNight) {
            data.remove(BUDDY_NIGHT_SERIAL);
            data.remove(BUDDY_SPAWN_DELAY);
            data.remove(BUDDY_RESPAWN_AT);
            data.remove(BUDDY_DEATHS);
            return;
        }

        long serial = BuddyCycleManager.daySerial(player.level().getServer());
        // A new buddy night serial resets the death count and starts the first spawn 1200 ticks
        // into the night; e.g. arriving at day time 13500 gives a delay of 1200 - 500 = 700, and
        // arriving at 15000 gives 0.
        if (!data.contains(BUDDY_NIGHT_SERIAL) || data.getLongOr(BUDDY_NIGHT_SERIAL, 0L) != serial) {
            data.putLong(BUDDY_NIGHT_SERIAL, serial);
            data.putInt(BUDDY_DEATHS, 0);
            data.remove(BUDDY_RESPAWN_AT);
            long time = Math.floorMod(player.level().getServer().overworld().getOverworldClockTime(), 24000L);
            int elapsedNightTicks = (int) Math.max(0L, time - 13_000L);
            data.putInt(BUDDY_SPAWN_DELAY, Math.max(0, BUDDY_INITIAL_SPAWN_DELAY - elapsedNightTicks));
            return;
        }

        // After 4 buddy deaths, or while a buddy is alive anywhere, the delay is held at -1 and no
        // spawn is attempted.
        if (data.getIntOr(BUDDY_DEATHS, 0) >= 4 || hasActiveBuddy(player)) {
            data.putInt(BUDDY_SPAWN_DELAY, -1);
            return;
        }

        // After a buddy kill, waits until the recorded respawn time, then forces delay 0 so the
        // buddy spawns on this same check.
        if (data.contains(BUDDY_RESPAWN_AT)) {
            if (player.level().getGameTime() < data.getLongOr(BUDDY_RESPAWN_AT, 0L)) {
                return;
            }
            data.remove(BUDDY_RESPAWN_AT);
            data.putInt(BUDDY_SPAWN_DELAY, 0);
        }

        int delay = data.getIntOr(BUDDY_SPAWN_DELAY, 0);
        // A delay of -1 with no live buddy and no pending respawn waits 200 ticks before a new
        // attempt.
        if (delay < 0) {
            data.putInt(BUDDY_SPAWN_DELAY, BUDDY_FAILED_SPAWN_RETRY);
            return;
        }
        // A delay of 0 becomes -20 here, so the spawn is attempted on this check.
        delay -= 20;
        if (delay > 0) {
            data.putInt(BUDDY_SPAWN_DELAY, delay);
            return;
        }

        // Success parks the delay at -1 so nothing counts down while the buddy lives.
        if (spawnBuddy(player)) {
            data.putInt(BUDDY_SPAWN_DELAY, -1);
        } else {
            data.putInt(BUDDY_SPAWN_DELAY, BUDDY_FAILED_SPAWN_RETRY);
        }
    }

    private static boolean hasActiveBuddy(ServerPlayer player) {
        // Searches every level on the server, not only the player's.
        return hasActiveAnimatronic(player.level().getServer(), AnimatronicKind.BUDDY);
    }

    private static boolean spawnBuddy(ServerPlayer player) {
        if (hasActiveBuddy(player)) {
            return false;
        }

        ServerLevel level = player.level();
        for (int attempt = 0; attempt < 48; attempt++) {
            // The buddy always appears 64 blocks away, in a random direction.
            double distance = 64.0;
            double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
            BlockPos ground = findGround(level, new BlockPos(x, player.blockPosition().getY(), z));
            if (ground == null) {
                continue;
            }

            AnimatronicEntity buddy = FnafVirusMod.ENTITIES.get(AnimatronicKind.BUDDY).get().create(level, EntitySpawnReason.EVENT);
            if (buddy == null) {
                return false;
            }
            buddy.snapTo(
                    ground.getX() + 0.5,
                    ground.getY(),
                    ground.getZ() + 0.5,
                    player.getRandom().nextFloat() * 360.0F,
                    0.0F
            );
            if (!level.noCollision(buddy)) {
                continue;
            }

            buddy.finalizeSpawn(level, level.getCurrentDifficultyAt(ground), EntitySpawnReason.EVENT, null);
            // The chase is set up before the entity is added to the level.
            buddy.activateBuddyChase(player);
            if (level.addFreshEntity(buddy)) {
                // A shared spawn sound plays at the player, followed by the buddy's own spawn
                // sound.
                level.playSound(
                        null,
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        FnafVirusMod.GLOBAL_SPAWN.get(),
                        SoundSource.HOSTILE,
                        1.0F,
                        1.0F
                );
                buddy.playIndividualSpawnSound();
                return true;
            }
        }
        return false;
    }

    private static void scheduleNextSpecialSpawn(ServerPlayer player, CompoundTag data) {
        // nextInt(range + 1) makes 12000 reachable, so the delay is 3600..12000 inclusive.
        int range = SPECIAL_MAX_DELAY - SPECIAL_MIN_DELAY;
        data.putInt(SPECIAL_SPAWN_DELAY, SPECIAL_MIN_DELAY + player.getRandom().nextInt(range + 1));
    }

    private static boolean spawnSpecial(ServerPlayer player) {
        // Only one live special may exist across all levels.
        if (hasActiveEntity(player.level().getServer(), entity -> entity instanceof SpecialEntity)) {
            return false;
        }

        ServerLevel level = player.level();
        for (int attempt = 0; attempt < 32; attempt++) {
            double distance = 8.0 + player.getRandom().nextDouble() * 24.0;
            double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
            BlockPos ground = findGround(level, new BlockPos(x, player.blockPosition().getY(), z));
            if (ground == null) {
                continue;
            }

            SpecialEntity special = FnafVirusMod.SPECIAL.get().create(level, EntitySpawnReason.EVENT);
            if (special == null) {
                return false;
            }
            // Unlike the other spawns, the special always faces yaw 0.
            special.snapTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, 0.0F, 0.0F);
            if (!level.noCollision(special)) {
                continue;
            }

            special.finalizeSpawn(level, level.getCurrentDifficultyAt(ground), EntitySpawnReason.EVENT, null);
            if (level.addFreshEntity(special)) {
                // The spawn is announced to the player only after the level has accepted the
                // entity.
                special.announceSpawnTo(player);
                return true;
            }
        }
        return false;
    }

    private static void spawnRandom(ServerPlayer player, boolean weatherSpawn) {
        ServerLevel level = player.level();
        // Returns without spawning when every regular kind already has a live instance.
        AnimatronicKind kind = chooseAvailableRegularKind(player);
        if (kind == null) {
            return;
        }

        for (int attempt = 0; attempt < 32; attempt++) {
            // Regular animatronics appear 16 to 64 blocks away; if all 32 attempts fail, this
            // trigger is simply lost.
            double distance = 16.0 + player.getRandom().nextDouble() * 48.0;
            double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
            BlockPos ground = findGround(level, new BlockPos(x, player.blockPosition().getY(), z));
            if (ground == null) {
                continue;
            }

            AnimatronicEntity animatronic = FnafVirusMod.ENTITIES.get(kind).get().create(level, EntitySpawnReason.EVENT);
            if (animatronic == null) {
                return;
            }
            animatronic.snapTo(
                    ground.getX() + 0.5,
                    ground.getY(),
                    ground.getZ() + 0.5,
                    player.getRandom().nextFloat() * 360.0F,
                    0.0F
            );
            if (!level.noCollision(animatronic)) {
                continue;
            }

            animatronic.finalizeSpawn(level, level.getCurrentDifficultyAt(ground), EntitySpawnReason.EVENT, null);
            animatronic.activateApproach(weatherSpawn);
            if (level.addFreshEntity(animatronic)) {
                level.playSound(
                        null,
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        FnafVirusMod.GLOBAL_SPAWN.get(),
                        SoundSource.HOSTILE,
                        1.0F,
                        1.0F
                );
                return;
            }
        }
    }

    /**
     * Each regular kind with no live instance anywhere on the server has an equal chance.
     */
    private static AnimatronicKind chooseAvailableRegularKind(ServerPlayer player) {
        List<AnimatronicKind> available = new ArrayList<>();
        for (AnimatronicKind kind : AnimatronicKind.regularRandomSpawns()) {
            if (!hasActiveAnimatronic(player.level().getServer(), kind)) {
                available.add(kind);
            }
        }
        return available.isEmpty() ? null : available.get(player.getRandom().nextInt(available.size()));
    }

    private static boolean hasActiveAnimatronic(MinecraftServer server, AnimatronicKind kind) {
        return hasActiveEntity(server, entity -> entity instanceof AnimatronicEntity animatronic && animatronic.getKind() == kind);
    }

    /**
     * Scans every entity in every level and returns on the first living match; it is called
     * several times per player each second, so its cost grows with the entity count.
     */
    private static boolean hasActiveEntity(MinecraftServer server, Predicate<Entity> matcher) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity.isAlive() && matcher.test(entity)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        UUID playerId = player.getUUID();
        // Set.add returns false if the UUID is already present, so only the first death event
        // before respawn is handled.
        if (!DEATH_SEQUENCE_SENT.add(playerId)) {
            return;
        }

        // Both flags are removed here whatever follows, so each applies to this death only.
        boolean rageDeath = FUN_BEAR_RAGE_DEATHS.remove(playerId);
        boolean saviourCloseGame = SAVIOUR_CLOSE_GAME_DEATHS.remove(playerId);
        boolean buddyFault = false;
        DeathVideoType deathType = DeathVideoType.PLAYER_DIED;
        // getEntity is the responsible entity, so the animatronic that caused the damage decides
        // the death type.
        if (event.getSource().getEntity() instanceof AnimatronicEntity animatronic) {
            deathType = DeathVideoType.fromKind(animatronic.getKind());
            if (animatronic.getKind() == AnimatronicKind.BUDDY && BuddyCycleManager.isBuddyNight(player.level())) {
                CompoundTag data = player.getPersistentData();
                long serial = BuddyCycleManager.daySerial(player.level().getServer());
                // Resets the counter if this buddy night has not yet been initialised for the
                // player.
                if (!data.contains(BUDDY_NIGHT_SERIAL) || data.getLongOr(BUDDY_NIGHT_SERIAL, 0L) != serial) {
                    data.putLong(BUDDY_NIGHT_SERIAL, serial);
                    data.putInt(BUDDY_DEATHS, 0);
                }
                // Capped at 4: e.g. a second kill stores 2 and schedules a respawn 600 ticks
                // later, while the fourth kill sets buddyFault and cancels any further respawn.
                int deaths = Math.min(4, data.getIntOr(BUDDY_DEATHS, 0) + 1);
                data.putInt(BUDDY_DEATHS, deaths);
                buddyFault = deaths >= 4;
                // -1 stops the normal countdown, so updateBuddySpawning waits for BUDDY_RESPAWN_AT
                // instead.
                data.putInt(BUDDY_SPAWN_DELAY, -1);
                if (buddyFault) {
                    data.remove(BUDDY_RESPAWN_AT);
                } else {
                    data.putLong(BUDDY_RESPAWN_AT, player.level().getGameTime() + BUDDY_RESPAWN_DELAY);
                }
            }
        }
        // A rage death overrides the type derived from the killer.
        if (rageDeath) {
            deathType = DeathVideoType.FUN_BEAR;
        }
        // Generic deaths pick variant 1..5 at random; every other type uses variant 1.
        int variant = deathType == DeathVideoType.PLAYER_DIED ? 1 + player.getRandom().nextInt(5) : 1;
        long sequenceId = ++nextDeathSequenceId;
        FnafNetwork.sendDeathSequence(player, sequenceId, deathType, variant, rageDeath, buddyFault, saviourCloseGame);
    }

    private static BlockPos findGround(ServerLevel level, BlockPos around) {
        // Scans from 24 blocks above to 32 below the given Y, clamped to the world's limits, and
        // returns the highest spot with two air blocks over a block whose top face is sturdy; e.g.
        // Y 64 scans 88 down to 32, and null means no spot was found.
        int maxY = Math.min(level.getMaxY() - 3, around.getY() + 24);
        int minY = Math.max(level.getMinY() + 1, around.getY() - 32);
        for (int y = maxY; y >= minY; y--) {
            BlockPos feet = new BlockPos(around.getX(), y, around.getZ());
            if (level.getBlockState(feet).isAir()
                    && level.getBlockState(feet.above()).isAir()
                    && level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)) {
                return feet;
            }
        }
        return null;
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Each mob death on the server has a 5% chance to add one ITS_ME item at the mob's
        // position.
        if (event.getEntity() instanceof Mob mob
                && !mob.level().isClientSide()
                && mob.getRandom().nextFloat() < 0.05F) {
            event.getDrops().add(new ItemEntity(
                    mob.level(),
                    mob.getX(),
                    mob.getY(),
                    mob.getZ(),
                    FnafVirusMod.ITS_ME.get().getDefaultInstance()
            ));
        }
    }

    /**
     * BuddyCycleManager runs both before and after each server level tick; the boolean marks the
     * pre-tick call.
     */
    @SubscribeEvent
    public static void onLevelTickPre(LevelTickEvent.Pre event) {
        if (event.getLevel() instanceof ServerLevel level) {
            BuddyCycleManager.tickLevel(level, true);
        }
    }

    @SubscribeEvent
    public static void onLevelTickPost(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) {
            BuddyCycleManager.tickLevel(level, false);
        }
    }

    @SubscribeEvent
    public static void onMobFinalizeSpawn(FinalizeSpawnEvent event) {
        Mob mob = event.getEntity();
        // On buddy days, server-side spawns of mobs that BuddyCycleManager classes as vanilla
        // hostile are cancelled.
        if (!mob.level().isClientSide()
                && BuddyCycleManager.isBuddyDay(mob.level())
                && BuddyCycleManager.isVanillaHostile(mob)) {
            event.setSpawnCancelled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityMount(EntityMountEvent event) {
        // A buddy animatronic is not allowed to mount a boat.
        if (event.isMounting()
                && event.getEntityMounting() instanceof AnimatronicEntity animatronic
                && animatronic.getKind() == AnimatronicKind.BUDDY
                && event.getEntityBeingMounted() instanceof Boat) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Only respawns after death copy the data.
        if (!event.isWasDeath()) {
            return;
        }
        // Clearing the guard lets the next death send its sequence again.
        DEATH_SEQUENCE_SENT.remove(event.getEntity().getUUID());
        FUN_BEAR_RAGE_DEATHS.remove(event.getEntity().getUUID());
        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = event.getEntity().getPersistentData();
        // Each present key is copied with copy(), so the new player gets its own tag rather than
        // one shared with the old player.
        for (String key : new String[] {
                DARK_TICKS,
                DARK_TRIGGERED,
                LAST_NIGHT,
                WEATHER_ACTIVE,
                SPECIAL_SPAWN_DELAY,
                RANDOM_PHRASE_DELAY,
                BUDDY_NIGHT_SERIAL,
                BUDDY_SPAWN_DELAY,
                BUDDY_DEATHS,
                BUDDY_RESPAWN_AT,
                SAVIOUR_APPEARANCES,
                SAVIOUR_LAST_SPAWN_SERIAL,
                SAVIOUR_HAS_LAST_POS,
                SAVIOUR_LAST_X,
                SAVIOUR_LAST_Y,
                SAVIOUR_LAST_Z,
                SAVIOUR_PUNISHMENT_STAGE,
                SAVIOUR_PUNISHMENT_AT
        }) {
            if (oldData.contains(key)) {
                newData.put(key, oldData.get(key).copy());
            }
        }
        // BuddyCycleManager copies its own per-player keys separately.
        BuddyCycleManager.copyPlayerCycleData(oldData, newData);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().getUUID();
        // Removes any stale flags so they cannot carry over into the next session.
        DEATH_SEQUENCE_SENT.remove(playerId);
        FUN_BEAR_RAGE_DEATHS.remove(playerId);
        SAVIOUR_CLOSE_GAME_DEATHS.remove(playerId);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        UUID playerId = event.getEntity().getUUID();
        DEATH_SEQUENCE_SENT.remove(playerId);
        FUN_BEAR_RAGE_DEATHS.remove(playerId);
        SAVIOUR_CLOSE_GAME_DEATHS.remove(playerId);
        // Only a player who logs in dead or at zero health is restored below.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || (!player.isDeadOrDying() && player.getHealth() > 0.0F)) {
            return;
        }
        // Resets the death animation, restores full health, food 20 and saturation 5, and removes
        // effects and fire.
        player.deathTime = 0;
        player.setHealth(player.getMaxHealth());
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(5.0F);
        player.removeAllEffects();
        player.clearFire();
    }
}
