/*
 * Keeps a five-day cycle in saved data on the overworld, counting calendar days from the overworld
 * clock, and drives per-level entity holds from it. Only a tickLevel call for the overworld with
 * startPhase false advances the calendar and the freeze timer. Every call either holds all loaded
 * entities while a countdown freeze runs, or applies Buddy-day watching, which stops vanilla mobs
 * and turns them toward the nearest player. announceCurrentDayIfNeeded marks the day in the
 * player's data and, on days up to Buddy day, starts a freeze and sends the countdown. Original
 * flags are kept in entity persistent data so they can be put back.
 */
package com.lorsafen.fnafvirus;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.Vec3;

public final class BuddyCycleManager
{
    /**
     * Cycle days are indexed 0 to 4. Index 3 is Buddy day and index 4 is the silent fifth day.
     */
    public static final int CYCLE_LENGTH_DAYS = 5;
    public static final int BUDDY_DAY_INDEX = 3;
    public static final int SILENT_FIFTH_DAY_INDEX = 4;

    private static final String DATA_NAME = "fnafvirus_buddy_cycle";
    /**
     * Key in a player's persistent data that holds the day serial last announced to that player.
     */
    private static final String LAST_ANNOUNCED_SERIAL = "FnafVirusBuddyLastAnnouncedSerial";
    /**
     * CycleData::new builds fresh, uninitialized data when none is stored, and CODEC reads and
     * writes it.
     */
    private static final SavedDataType<CycleData> DATA_TYPE =
        new SavedDataType<>(
            Identifier.fromNamespaceAndPath("fnafvirus", DATA_NAME),
            CycleData::new,
            CycleData.CODEC,
            DataFixTypes.LEVEL
        );
    /**
     * These keys hold a held entity's original flags in its persistent data, so they are saved
     * with it. An entry is cleared only when its entity is found loaded while restoring.
     */
    private static final String COUNTDOWN_ORIGINAL_NO_GRAVITY = "FnafVirusCountdownOriginalNoGravity";
    private static final String COUNTDOWN_ORIGINAL_NO_AI = "FnafVirusCountdownOriginalNoAi";
    /**
     * Kept apart from the countdown keys so a Buddy-day hold and a countdown freeze each keep
     * their own original no-AI value.
     */
    private static final String VANILLA_ORIGINAL_NO_AI = "FnafVirusVanillaOriginalNoAi";

    private BuddyCycleManager()
    {
    }

    public static void tickLevel(ServerLevel level, boolean startPhase)
    {
        MinecraftServer server = level.getServer();
        CycleData data = data(server);
        boolean overworld = level == server.overworld();
        if (overworld && !startPhase)
            data.updateCalendar(level.getOverworldClockTime());

        // When the freeze ends, each held entity is restored just before Buddy-day watching looks
        // at it, in the same pass. That way the watching step records each mob's real original
        // no-AI flag, not the one the freeze set.
        if (data.isCountdownFreezeActive())
            freezeLoadedEntities(level);
        else
            updateVanillaWatching(level, data.isBuddyDay());

        // Counted down after this tick's freeze step, so the last frozen tick still holds
        // everything and the next pass restores.
        if (overworld && !startPhase)
            data.tickFreeze();
    }

    public static void announceCurrentDayIfNeeded(ServerPlayer player)
    {
        MinecraftServer server = player.level().getServer();
        CycleData data = data(server);
        // Updated first so the serial compared below matches the current day even before the
        // overworld's next tick.
        data.updateCalendar(server.overworld().getOverworldClockTime());
        var persistent = player.getPersistentData();
        // contains is checked because getLongOr gives 0 when the key is absent, and 0 is the real
        // serial of the first day; without it a new player would never be announced day 0.
        if (persistent.contains(LAST_ANNOUNCED_SERIAL) &&
            persistent.getLongOr(LAST_ANNOUNCED_SERIAL, 0L) == data.daySerial())
            return;

        // Recorded before the countdown check, so on the silent fifth day the player is still
        // marked and not rechecked.
        persistent.putLong(LAST_ANNOUNCED_SERIAL, data.daySerial());
        if (!data.hasCountdown())
            return;

        // daysLeft runs 3, 2, 1, 0 over cycle days 0 to 3; on Buddy day itself (0 left) the freeze
        // lasts 120 ticks instead of 80.
        int daysLeft = data.daysLeft();
        int videoTicks = daysLeft == 0 ? 120 : 80;
        // The freeze lives in the shared data, so one player's announcement freezes entities in
        // every level that ticks.
        data.beginCountdownFreeze(videoTicks);
        FnafNetwork.sendBuddyCountdown(player, data.daySerial(), daysLeft);
    }

    public static boolean isBuddyDay(Level level)
    {
        if (level instanceof ServerLevel serverLevel)
            return data(serverLevel.getServer()).isBuddyDay();
        return false;
    }

    /**
     * Night is judged by the overworld's clock even when the level asked about is another
     * dimension; non-server levels always get false.
     */
    public static boolean isBuddyNight(Level level)
    {
        if (level instanceof ServerLevel serverLevel)
        {
            MinecraftServer server = serverLevel.getServer();
            return data(server).isBuddyDay() && CommonEvents.isNight(server.overworld());
        }
        return false;
    }

    public static boolean isSilentFifthNight(Level level)
    {
        if (level instanceof ServerLevel serverLevel)
        {
            MinecraftServer server = serverLevel.getServer();
            return data(server).isSilentFifthDay() && CommonEvents.isNight(server.overworld());
        }
        return false;
    }

    public static long daySerial(MinecraftServer server)
    {
        return data(server).daySerial();
    }

    public static long cycleNumber(MinecraftServer server)
    {
        // Cycles are numbered from 1: serials 0 to 4 give cycle 1, serials 5 to 9 give cycle 2.
        return Math.floorDiv(data(server).daySerial(), CYCLE_LENGTH_DAYS) + 1L;
    }

    public static void copyPlayerCycleData(CompoundTag oldData, CompoundTag newData)
    {
        // If the old data has no announced serial, the new data is left without one too.
        if (oldData.contains(LAST_ANNOUNCED_SERIAL))
            newData.putLong(LAST_ANNOUNCED_SERIAL, oldData.getLongOr(LAST_ANNOUNCED_SERIAL, 0L));
    }

    public static boolean isVanillaHostile(Mob mob)
    {
        var id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        // True only for types keyed in the minecraft namespace whose category is MONSTER.
        return id != null && "minecraft".equals(id.getNamespace()) && mob.getType().getCategory() == MobCategory.MONSTER;
    }

    private static CycleData data(MinecraftServer server)
    {
        // The data always sits in the overworld's storage, so every dimension shares one calendar
        // and one freeze counter; computeIfAbsent creates it on first use.
        return server.overworld().getDataStorage().computeIfAbsent(DATA_TYPE);
    }

    private static void freezeLoadedEntities(ServerLevel level)
    {
        for (Entity entity : level.getAllEntities())
        {
            // Players only lose momentum and sprinting each tick; none of their flags change, so
            // nothing needs restoring for them.
            if (entity instanceof Player player)
            {
                player.setDeltaMovement(Vec3.ZERO);
                player.setSprinting(false);
                continue;
            }

            CompoundTag persistent = entity.getPersistentData();
            // Originals are stored only once, so later freeze ticks, which see the flags the
            // freeze itself set, don't overwrite them.
            if (!persistent.contains(COUNTDOWN_ORIGINAL_NO_GRAVITY))
            {
                persistent.putBoolean(COUNTDOWN_ORIGINAL_NO_GRAVITY, entity.isNoGravity());
                // Non-mob entities record false here; restoring applies this value only to mobs.
                persistent.putBoolean(COUNTDOWN_ORIGINAL_NO_AI, entity instanceof Mob mob && mob.isNoAi());
            }
            entity.setNoGravity(true);
            entity.setDeltaMovement(Vec3.ZERO);
            entity.fallDistance = 0.0D;
            if (entity instanceof Mob mob)
            {
                // The current path is stopped before AI is switched off, so the mob isn't left
                // mid-path when released.
                mob.getNavigation().stop();
                mob.setNoAi(true);
            }
        }
    }

    private static void restoreCountdownEntity(Entity entity)
    {
        // Entities never frozen have no stored keys and are skipped, so this can run on every
        // entity each non-freeze tick.
        CompoundTag persistent = entity.getPersistentData();
        if (!persistent.contains(COUNTDOWN_ORIGINAL_NO_GRAVITY))
            return;
        entity.setNoGravity(persistent.getBooleanOr(COUNTDOWN_ORIGINAL_NO_GRAVITY, false));
        if (entity instanceof Mob mob)
            mob.setNoAi(persistent.getBooleanOr(COUNTDOWN_ORIGINAL_NO_AI, false));
        // Dropping the keys marks the entity as restored, so the next freeze records fresh
        // originals.
        persistent.remove(COUNTDOWN_ORIGINAL_NO_GRAVITY);
        persistent.remove(COUNTDOWN_ORIGINAL_NO_AI);
    }

    private static void updateVanillaWatching(ServerLevel level, boolean buddyDay)
    {
        for (Entity entity : level.getAllEntities())
        {
            restoreCountdownEntity(entity);
            // Only mobs whose type is in the minecraft namespace are watched, hostile or not.
            if (!(entity instanceof Mob mob) || !isVanillaMob(mob))
                continue;

            CompoundTag persistent = mob.getPersistentData();
            // Outside Buddy day any stored original is put back and the key dropped. A mob still
            // holding the key from an earlier Buddy day is released the first time it is seen
            // loaded again.
            if (!buddyDay)
            {
                if (persistent.contains(VANILLA_ORIGINAL_NO_AI))
                    mob.setNoAi(persistent.getBooleanOr(VANILLA_ORIGINAL_NO_AI, false));
                persistent.remove(VANILLA_ORIGINAL_NO_AI);
                continue;
            }

            // True only the first Buddy-day tick a mob is seen, so its original flag is captured
            // once and its horizontal motion is zeroed once, keeping vertical speed.
            boolean newlyFrozen = !persistent.contains(VANILLA_ORIGINAL_NO_AI);
            if (newlyFrozen)
                persistent.putBoolean(VANILLA_ORIGINAL_NO_AI, mob.isNoAi());
            mob.getNavigation().stop();
            mob.setNoAi(true);
            if (newlyFrozen)
                mob.setDeltaMovement(0.0D, mob.getDeltaMovement().y, 0.0D);

            // Turned each tick toward the nearest qualifying player; with none, the mob keeps its
            // last facing.
            ServerPlayer nearest = nearestPlayer(level, mob);
            if (nearest != null)
                face(mob, nearest);
        }
    }

    private static boolean isVanillaMob(Mob mob)
    {
        var id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        return id != null && "minecraft".equals(id.getNamespace());
    }

    private static ServerPlayer nearestPlayer(ServerLevel level, Mob mob)
    {
        // Compares squared distances; with <=, the later player in the list wins an exact tie.
        // Returns null when every player is dead or spectating.
        ServerPlayer nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (ServerPlayer player : level.players())
        {
            if (!player.isAlive() || player.isSpectator())
                continue;
            double distance = mob.distanceToSqr(player);
            if (distance <= nearestDistance)
            {
                nearestDistance = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    private static void face(Mob mob, ServerPlayer player)
    {
        double dx = player.getX() - mob.getX();
        double dz = player.getZ() - mob.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Yaw 0 faces +Z, hence the minus 90: a player 5 blocks along +Z gives atan2(5, 0) = 90
        // degrees, so yaw 0.
        float yaw = (float)(Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        // Negated because negative pitch looks up: eyes 2 blocks higher at 5 blocks away give
        // about -21.8.
        float pitch = (float)(-Mth.atan2(player.getEyeY() - mob.getEyeY(), horizontal) * Mth.RAD_TO_DEG);
        mob.setYRot(yaw);
        mob.setXRot(pitch);
        mob.setYHeadRot(yaw);
        mob.setYBodyRot(yaw);
    }

    /**
     * cycleDay is the position 0 to 4 in the cycle, daySerial counts days since the data was first
     * set up, and lastCalendarDay is the clock day last seen. The freeze counter is not in the
     * codec, so it starts at zero whenever the data is loaded.
     */
    private static final class CycleData extends SavedData
    {
        /**
         * DataVersion is always written as 2, whatever was read; a save without the field decodes
         * as version 1.
         */
        private static final Codec<CycleData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("Initialized", false).forGetter(data -> data.initialized),
            Codec.INT.optionalFieldOf("CycleDay", 0).forGetter(data -> data.cycleDay),
            Codec.LONG.optionalFieldOf("DaySerial", 0L).forGetter(data -> data.daySerial),
            Codec.LONG.optionalFieldOf("LastCalendarDay", 0L).forGetter(data -> data.lastCalendarDay),
            Codec.INT.optionalFieldOf("DataVersion", 1).forGetter(ignored -> 2)
        ).apply(instance, CycleData::decode));

        private boolean initialized;
        private int cycleDay;
        private long daySerial;
        private long lastCalendarDay;
        private transient int countdownFreezeTicks;

        private static CycleData decode(boolean initialized, int cycleDay, long daySerial, long lastCalendarDay,
            int dataVersion)
        {
            CycleData data = new CycleData();
            data.initialized = initialized;
            // Negative serials read from disk become 0.
            data.daySerial = Math.max(0L, daySerial);
            // Older saves derive the cycle day from the day serial
            data.cycleDay = dataVersion < 2
                ? Math.floorMod(data.daySerial, CYCLE_LENGTH_DAYS)
                : Mth.clamp(cycleDay, 0, CYCLE_LENGTH_DAYS - 1);
            data.lastCalendarDay = lastCalendarDay;
            return data;
        }

        private void updateCalendar(long dayTime)
        {
            // A calendar day is 24000 ticks of clock time, rounded down. The first call only
            // anchors to the current day at cycle day 0, serial 0.
            long calendarDay = Math.floorDiv(dayTime, 24000L);
            if (!initialized)
            {
                initialized = true;
                cycleDay = 0;
                daySerial = 0L;
                lastCalendarDay = calendarDay;
                setDirty();
                return;
            }

            if (calendarDay > lastCalendarDay)
            {
                long elapsedDays = calendarDay - lastCalendarDay;
                // Skipped days all count: from cycle day 2, four elapsed days give floorMod(2 + 4,
                // 5) = 1 and add 4 to the serial. Reducing mod 5 before the int cast keeps a huge
                // jump from overflowing.
                cycleDay = Math.floorMod(cycleDay + (int)(elapsedDays % CYCLE_LENGTH_DAYS), CYCLE_LENGTH_DAYS);
                daySerial += elapsedDays;
                lastCalendarDay = calendarDay;
                setDirty();
                return;
            }

            // If the clock goes back, only the anchor moves. Cycle day and serial stay, so
            // counting resumes from the earlier day without rewinding.
            if (calendarDay < lastCalendarDay)
            {
                lastCalendarDay = calendarDay;
                setDirty();
            }
        }

        private void beginCountdownFreeze(int ticks)
        {
            // Taking the larger value means a second announcement never shortens a longer freeze
            // already running.
            countdownFreezeTicks = Math.max(countdownFreezeTicks, ticks);
        }

        private void tickFreeze()
        {
            if (countdownFreezeTicks > 0)
                countdownFreezeTicks--;
        }

        private boolean isCountdownFreezeActive()
        {
            return countdownFreezeTicks > 0;
        }

        private boolean isBuddyDay()
        {
            return cycleDay == BUDDY_DAY_INDEX;
        }

        private boolean isSilentFifthDay()
        {
            return cycleDay == SILENT_FIFTH_DAY_INDEX;
        }

        /**
         * True for cycle days 0 to 3, so the countdown shows on every day up to and including
         * Buddy day, but not on the silent fifth day.
         */
        private boolean hasCountdown()
        {
            return cycleDay <= BUDDY_DAY_INDEX;
        }

        private int daysLeft()
        {
            return BUDDY_DAY_INDEX - cycleDay;
        }

        private long daySerial()
        {
            return daySerial;
        }
    }
}
