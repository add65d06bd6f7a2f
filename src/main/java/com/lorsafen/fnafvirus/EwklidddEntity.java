/*
 * Runs a one-shot scripted scare on the server. An invulnerable entity with no AI locks onto the
 * nearest living non-spectator player within 64 blocks and holds that player in place, facing it.
 * It then glides from 8 to 4 blocks in front of them over 200 ticks. beginSequence records the
 * player's UUID, position and horizontal look direction, and every later tick reuses them. tick
 * moves the entity, re-aims both parties, plays the screamer at tick 200, and at tick 302 saves
 * the server, hands off to FnafNetwork and removes itself.
 */
package com.lorsafen.fnafvirus;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class EwklidddEntity extends PathfinderMob implements GeoEntity {
    /**
     * Squared so it compares directly with distanceToSqr; 4096 is a 64-block radius.
     */
    private static final double PLAYER_SEARCH_RADIUS_SQR = 64.0 * 64.0;
    private static final int APPROACH_TICKS = 200;
    private static final double START_DISTANCE = 8.0;
    private static final double END_DISTANCE = 4.0;
    private static final int SCREAMER_START_TICK = 200;
    /**
     * Tick 302 is 102 ticks after the screamer starts, so the sound always plays before the save
     * and hand-off.
     */
    private static final int SEQUENCE_END_TICK = 300 + 2;

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Null until beginSequence runs; once set, losing the player makes tick discard the entity
     * instead of searching again.
     */
    private UUID lockedPlayerId;
    private Vec3 lockedPlayerPosition;
    /**
     * Unit horizontal vector along the player's look at lock time; each position is the locked
     * position plus this vector scaled by a distance.
     */
    private Vec3 approachDirection = Vec3.ZERO;
    private int sequenceTicks;

    public EwklidddEntity(EntityType<? extends EwklidddEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        // Movement comes only from the snapTo calls in tick, not from AI or physics.
        this.setNoAi(true);
        this.setNoGravity(true);
        this.setPersistenceRequired();
        this.noPhysics = true;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1024.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void registerGoals() {
    }

    @Override
    public void tick() {
        super.tick();

        // Reapplied after super.tick on every tick so the entity stays where the scripted snaps
        // put it.
        setNoGravity(true);
        noPhysics = true;
        setDeltaMovement(Vec3.ZERO);

        // The whole sequence runs on the server side only.
        if (level().isClientSide()) {
            return;
        }

        ServerPlayer player = getLockedPlayer();
        if (player == null) {
            if (lockedPlayerId != null) {
                discard();
                return;
            }

            player = findNearestPlayer();
            if (player == null) {
                return;
            }

            beginSequence(player);
            return;
        }

        // The locking tick leaves the counter at 0, so the first counted tick is 1.
        sequenceTicks++;

        // Ticks 1 to 200 move the entity; afterwards it holds at END_DISTANCE.
        if (sequenceTicks <= APPROACH_TICKS) {
            advanceScriptedApproach();
        }

        facePlayer(player);
        freezePlayer(player);

        // Equality fires exactly once per sequence.
        if (sequenceTicks == SCREAMER_START_TICK) {
            playAtSelf(FnafVirusMod.EWKLIDDD_SCREAMER.get());
        }
        if (sequenceTicks >= SEQUENCE_END_TICK) {
            player.level().getServer().saveEverything(false, true, true);
            FnafNetwork.finishEwklidddSequence(player);
            discard();
        }
    }

    private ServerPlayer findNearestPlayer() {
        // Picks the closest qualifying player by squared distance, or null when there is none.
        return ((ServerLevel) level()).players().stream()
                .filter(player -> player.isAlive() && !player.isSpectator())
                .filter(player -> distanceToSqr(player) <= PLAYER_SEARCH_RADIUS_SQR)
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    private ServerPlayer getLockedPlayer() {
        if (lockedPlayerId == null) {
            return null;
        }

        ServerPlayer player = ((ServerLevel) level()).getServer().getPlayerList().getPlayer(lockedPlayerId);
        // A dead player or one in another level counts as lost, which makes tick discard the
        // entity.
        return player != null && player.level() == level() && player.isAlive() ? player : null;
    }

    private void beginSequence(ServerPlayer player) {
        lockedPlayerId = player.getUUID();
        lockedPlayerPosition = player.position();
        approachDirection = horizontalLook(player);
        sequenceTicks = 0;

        // Example: a player at (0, 64, 0) looking toward +X gives a start of (8, 64, 0); the
        // height always comes from the player.
        Vec3 start = lockedPlayerPosition.add(approachDirection.scale(START_DISTANCE));
        float sequenceYaw = yawToward(start, lockedPlayerPosition);
        snapTo(start.x, lockedPlayerPosition.y, start.z, sequenceYaw, 0.0F);
        setYHeadRot(sequenceYaw);
        setYBodyRot(sequenceYaw);
        facePlayer(player);
        setTimeToDay();
        freezePlayer(player);
        playAtSelf(FnafVirusMod.EWKLIDDD_SPAWN.get());
        FnafNetwork.beginEwklidddSequence(player, getId(), position(), lockedPlayerPosition);
    }

    private void advanceScriptedApproach() {
        // Example: tick 100 gives progress 0.5 and a distance of 6 blocks; tick 200 gives 4.
        double progress = Mth.clamp(sequenceTicks / (double) APPROACH_TICKS, 0.0, 1.0);
        double distance = Mth.lerp(progress, START_DISTANCE, END_DISTANCE);
        Vec3 position = lockedPlayerPosition.add(approachDirection.scale(distance));
        float sequenceYaw = yawToward(position, lockedPlayerPosition);
        snapTo(position.x, lockedPlayerPosition.y, position.z, sequenceYaw, 0.0F);
        setYHeadRot(sequenceYaw);
        setYBodyRot(sequenceYaw);
    }

    private void setTimeToDay() {
        MinecraftServer server = ((ServerLevel) level()).getServer();
        var overworldClock = server.registryAccess()
                .lookupOrThrow(Registries.WORLD_CLOCK)
                .getOrThrow(WorldClocks.OVERWORLD);
        // Rounds down to the start of the current 24000-tick day, then adds 1000. Example: 30500
        // becomes 24000, and the clock is set to 25000. floorDiv rounds negative times down as
        // well.
        long currentDayStart = Math.floorDiv(server.overworld().getOverworldClockTime(), 24000L) * 24000L;
        server.clockManager().setTotalTicks(overworldClock, currentDayStart + 1000L);
    }

    private void freezePlayer(ServerPlayer player) {
        if (lockedPlayerPosition == null) {
            return;
        }

        // The player is aimed at the middle of the entity's bounding box height.
        Vec3 lookTarget = position().add(0.0, getBbHeight() * 0.5, 0.0);
        float yaw = yawToward(player.getEyePosition(), lookTarget);
        double horizontalDistance = Math.sqrt(Mth.square(lookTarget.x - player.getX())
                + Mth.square(lookTarget.z - player.getZ()));
        float pitch = (float) (-Mth.atan2(lookTarget.y - player.getEyeY(), horizontalDistance)
                * Mth.RAD_TO_DEG);

        player.setDeltaMovement(Vec3.ZERO);
        player.setSprinting(false);
        player.setShiftKeyDown(false);
        player.fallDistance = 0.0;
        player.setYRot(yaw);
        player.setXRot(pitch);
        player.setYHeadRot(yaw);
        player.setYBodyRot(yaw);

        // On every fifth tick a full connection teleport resyncs the client's position and
        // rotation; other ticks only set the server-side position.
        if (sequenceTicks % 5 == 0) {
            player.connection.teleport(lockedPlayerPosition.x, lockedPlayerPosition.y, lockedPlayerPosition.z, yaw, pitch);
        } else {
            player.setPos(lockedPlayerPosition.x, lockedPlayerPosition.y, lockedPlayerPosition.z);
        }
    }

    private void playAtSelf(SoundEvent sound) {
        level().playSound(null, getX(), getY(), getZ(), sound, SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    private void facePlayer(ServerPlayer player) {
        double deltaX = player.getX() - getX();
        double deltaZ = player.getZ() - getZ();
        double horizontalDistance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);

        // atan2 measures from +X; subtracting 90 gives Minecraft yaw, where 0 faces +Z. Example: a
        // target due +Z gives 90 - 90 = 0.
        float yaw = (float) (Mth.atan2(deltaZ, deltaX) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) (-Mth.atan2(player.getEyeY() - getEyeY(), horizontalDistance) * Mth.RAD_TO_DEG);
        setYRot(yaw);
        setXRot(pitch);
        setYHeadRot(yaw);
        setYBodyRot(yaw);
    }

    private static Vec3 horizontalLook(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        // Below this length the look is nearly vertical, and normalizing would be unstable.
        if (horizontal.lengthSqr() >= 1.0E-4) {
            return horizontal.normalize();
        }
        // Looking straight up or down: derive the direction from the yaw instead
        float yawRadians = player.getYRot() * Mth.DEG_TO_RAD;
        // Yaw 0 yields (0, 0, 1), matching the convention used by yawToward.
        return new Vec3(-Mth.sin(yawRadians), 0.0, Mth.cos(yawRadians));
    }

    private static float yawToward(Vec3 from, Vec3 toward) {
        // Same conversion as facePlayer, but between two arbitrary points.
        return (float) (Mth.atan2(toward.z - from.z, toward.x - from.x) * Mth.RAD_TO_DEG) - 90.0F;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damageSource, float amount) {
        return false;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource damageSource) {
        return true;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }
}
