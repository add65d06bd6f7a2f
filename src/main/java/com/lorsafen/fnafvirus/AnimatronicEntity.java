/*
 * Runs a persistent, invulnerable hostile mob that hunts one player at a time, entirely on the
 * server side. Each tick, tick() picks the tracked or nearest player and lets updateState move the
 * shared HuntState between SEARCH, APPROACH and CHASE. It then hands movement to a method chosen
 * by kind: straight flight, pathing, front or back positioning dashes, damaging dashes past the
 * player, or direct move-control walking. While chasing or stuck, the mob opens blocks that have
 * an "open" property, breaks blocks, and places special bedrock as floor or pillar. Daylight
 * freezes it and then discards it, and the hunt fields are written to and read from save data.
 */
package com.lorsafen.fnafvirus;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import java.util.Comparator;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.TintedGlassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class AnimatronicEntity extends Monster implements GeoEntity {
    /**
     * Serves three roles: the follow-range attribute, the length of the stare ray, and the
     * distance beyond which a chase is dropped.
     */
    private static final double SEARCH_RADIUS = 64.0D;
    /**
     * The squared constants are compared with distanceToSqr, which avoids square roots; 64 * 64 =
     * 4096.
     */
    private static final double SEARCH_RADIUS_SQR = SEARCH_RADIUS * SEARCH_RADIUS;
    private static final double CHASE_DISTANCE = 12.0D;
    private static final double CHASE_DISTANCE_SQR = CHASE_DISTANCE * CHASE_DISTANCE;
    /**
     * 1.5 blocks squared, so melee reaches a player within 1.5 blocks.
     */
    private static final double ATTACK_RANGE_SQR = 2.25D;
    /**
     * Distance in blocks from the player to the front or back point that Bonny and Chick aim for.
     */
    private static final double PREFERRED_ATTACK_DISTANCE = 1.0D;

    private final AnimatronicKind kind;
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Shared hunt phase that updateState sets each tick and the per-kind movement methods read.
     */
    private HuntState state = HuntState.SEARCH;
    /**
     * When set, APPROACH holds even past SEARCH_RADIUS; resetToSearch clears it.
     */
    private boolean forcedApproach;
    /**
     * UUID of the hunted player; findTrackedOrNearestPlayer keeps or replaces it, and it is saved
     * with the entity.
     */
    private UUID trackedPlayer;
    /**
     * Counts consecutive frozen daylight ticks; tick discards the mob at 60 and zeroes the count
     * on any tick that is not frozen.
     */
    private int daylightTicks;
    /**
     * All cooldowns below are in ticks and drop by one on each unfrozen server tick.
     */
    private int attackCooldown;
    private int specialCooldown;
    private int searchCooldown;
    /**
     * A value above zero means a dash is running; positioningDash tells a positioning dash
     * (FRONT/BACK) from a straight dash (NONE).
     */
    private int dashTicks;
    private Vec3 dashVelocity = Vec3.ZERO;
    /**
     * Whether the current straight dash can hit; dashHit limits it to one hit per dash.
     */
    private boolean damagingDash;
    private boolean dashHit;
    private PositioningDash positioningDash = PositioningDash.NONE;
    /**
     * Distance, random angle in degrees, and per-tick speed of the running positioning dash, which
     * are reused each tick to recompute the moving destination.
     */
    private double positioningDashDistance;
    private double positioningDashAngle;
    private double positioningDashSpeed;
    /**
     * Counts ticks in APPROACH with almost no horizontal movement; lastApproachPosition is the
     * previous tick's position, or null after a reset.
     */
    private int approachStuckTicks;
    private Vec3 lastApproachPosition;
    /**
     * Footstep state: the cooldown gates sounds, and the two indices cycle separately through the
     * surface and cave sound arrays.
     */
    private int walkSoundCooldown;
    private int walkSoundIndex;
    private int caveWalkSoundIndex;
    private int stateSoundCooldown;
    private Vec3 lastFootstepPosition;
    /**
     * Fun Bear counts consecutive ticks of being stared at; funBearRage switches it to the rage
     * flight for good until resetToSearch.
     */
    private int funBearStareTicks;
    private boolean funBearRage;
    /**
     * Set in finalizeSpawn for a command-spawned Buddy, which then ignores the Buddy night cycle.
     */
    private boolean buddyCommandSummoned;

    public AnimatronicEntity(
            EntityType<? extends AnimatronicEntity> type,
            Level level,
            AnimatronicKind kind
    ) {
        super(type, level);
        this.kind = kind;
        this.xpReward = 0;
        // Persistence keeps the mob from the normal distance despawn; it leaves only through
        // discard().
        this.setPersistenceRequired();
        // Fun Bear moves only by the velocity it sets itself, so gravity is switched off for that
        // kind alone.
        this.setNoGravity(kind == AnimatronicKind.FUN_BEAR);
        // Seeds the first special move with a random wait, so a fresh Bonny, Chick or Oxy Pirate
        // does not dash on its first chase tick.
        this.specialCooldown = this.nextSpecialCooldown();
    }

    /**
     * Health of 1024 and knockback resistance of 1.0 back up the damage overrides further down;
     * follow range matches SEARCH_RADIUS.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1024.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.FOLLOW_RANGE, SEARCH_RADIUS)
                .add(Attributes.ATTACK_DAMAGE, 14.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    public AnimatronicKind getKind() {
        return this.kind;
    }

    /**
     * Puts any kind into a forced APPROACH when forced by weather, and Fun Bear in any case; for
     * other kinds without weather this does nothing.
     */
    public void activateApproach(boolean forcedByWeather) {
        if (forcedByWeather || this.kind == AnimatronicKind.FUN_BEAR) {
            this.state = HuntState.APPROACH;
            this.forcedApproach = true;
        }
    }

    /**
     * Has an effect only on a Buddy, which locks onto the given player by UUID and starts chasing
     * at once.
     */
    public void activateBuddyChase(ServerPlayer player) {
        if (this.kind == AnimatronicKind.BUDDY) {
            this.trackedPlayer = player.getUUID();
            this.state = HuntState.CHASE;
            this.setTarget(player);
        }
    }

    public boolean isBuddyTracking(ServerPlayer player) {
        return this.kind == AnimatronicKind.BUDDY && player.getUUID().equals(this.trackedPlayer);
    }

    /**
     * Simple fallback goals; the custom tick logic mostly overrides navigation and velocity
     * directly.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.55D));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        // Runs on both sides before the client return, so the mob never drowns and any fire is
        // cleared every tick.
        this.setAirSupply(this.getMaxAirSupply());
        this.clearFire();
        if (this.level().isClientSide()) {
            return;
        }

        // Daylight handling returns before the cooldowns are decremented, so all cooldowns pause
        // while the mob is frozen.
        if (this.shouldFreezeForDaylight()) {
            this.daylightTicks++;
            this.freezeInPlace();
            this.setCrawling(false);
            // 60 consecutive frozen ticks remove the mob; Buddy then notifies a player, using
            // trackedPlayer, which discard() does not clear.
            if (this.daylightTicks >= 60) {
                this.discard();
                if (this.kind == AnimatronicKind.BUDDY) {
                    this.notifyBuddyDaylightDespawn();
                }
            }
            return;
        }
        this.daylightTicks = 0;

        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        if (this.specialCooldown > 0) {
            this.specialCooldown--;
        }
        if (this.searchCooldown > 0) {
            this.searchCooldown--;
        }
        if (this.walkSoundCooldown > 0) {
            this.walkSoundCooldown--;
        }
        if (this.stateSoundCooldown > 0) {
            this.stateSoundCooldown--;
        }

        // Null means no living, non-spectator player is in this level, and the hunt fully resets.
        ServerPlayer target = this.findTrackedOrNearestPlayer();
        if (target == null) {
            this.resetToSearch();
            this.setCrawling(false);
            return;
        }

        double distanceSqr = this.distanceToSqr(target);
        HuntState previousState = this.state;
        this.updateState(target, distanceSqr);
        // Leaving APPROACH ends the approach sound for kinds whose state sound belongs to
        // APPROACH; Fun Bear is always in APPROACH, and Buddy's sound belongs to CHASE.
        if (previousState == HuntState.APPROACH
                && this.state != HuntState.APPROACH
                && this.kind != AnimatronicKind.FUN_BEAR
                && this.kind != AnimatronicKind.BUDDY) {
            this.stopStateSound();
        }
        this.setTarget(target);
        this.face(target);
        this.tickStateSound();

        // Fun Bear has two branches: once raging it only runs the rage flight; otherwise a direct
        // stare freezes it, and more than 600 consecutive stared ticks (601 or more) start the
        // rage.
        if (this.kind == AnimatronicKind.FUN_BEAR) {
            if (this.funBearRage) {
                this.tickFunBearRage(target);
                return;
            }

            if (this.isPlayerLookingDirectlyAtMe(target)) {
                this.funBearStareTicks++;
                this.freezeInPlace();
                // Keeps the footstep reference current while frozen, so the footstep code does not
                // measure a jump once the bear moves again.
                this.lastFootstepPosition = this.position();
                if (this.funBearStareTicks > 600) {
                    this.startFunBearRage();
                    this.tickFunBearRage(target);
                }
                return;
            }
            this.funBearStareTicks = 0;
        }

        // Buddy removes a cobweb at its own feet block without drops, so the web cannot hold it.
        if (this.kind == AnimatronicKind.BUDDY
                && this.level().getBlockState(this.blockPosition()).is(Blocks.COBWEB)) {
            this.level().destroyBlock(this.blockPosition(), false, this);
        }

        // While a dash runs, door opening, normal movement, stuck tracking, bridges, footsteps and
        // regular melee are all skipped for that tick; a damaging dash hits on its own inside
        // tickDash.
        if (this.dashTicks > 0) {
            this.tickDash(target);
            if (this.state == HuntState.CHASE && this.kind != AnimatronicKind.FUN_BEAR) {
                if (!this.tryImmediateChaseJump(target)) {
                    this.makeChasePassage(target);
                }
            }
            return;
        }

        // Doors and other openable blocks ahead are opened every 5 ticks rather than every tick.
        if (this.tickCount % 5 == 0) {
            this.openNearbyDoors(target);
        }

        boolean jumpingOntoBlock = false;
        switch (this.state) {
            case SEARCH -> this.searchToward(target);
            case APPROACH -> this.approach(target);
            case CHASE -> {
                this.chase(target);
                // Buddy is left out, since it climbs through its own passage clearing. A true
                // result means a one-block step is ahead.
                jumpingOntoBlock = this.kind != AnimatronicKind.BUDDY && this.tryImmediateChaseJump(target);
            }
            default -> {
            }
        }
        this.trackApproachStuck(target);
        // Crawls in the 0.6 by 0.6 swimming pose only while chasing toward a gap whose feet block
        // is air under a non-air block.
        this.setCrawling(this.state == HuntState.CHASE && this.hasOneBlockPassage(target));
        if (this.state == HuntState.CHASE && this.kind != AnimatronicKind.FUN_BEAR) {
            if (this.tickCount % 5 == 0) {
                this.buildBridge(target);
            }
            // When jumping onto a step, makeChasePassage is skipped so the block being climbed is
            // not broken first.
            if (!jumpingOntoBlock) {
                this.makeChasePassage(target);
            }
        }
        this.tickFootstepSounds();

        // The distance is measured again here because movement this tick may have changed it;
        // cleanHit also checks the cooldown, so this check only avoids the damage-type lookup.
        if (this.distanceToSqr(target) <= ATTACK_RANGE_SQR && this.attackCooldown <= 0) {
            this.cleanHit(target, this.kind.cleanDamage(), false);
        }
    }

    /**
     * Example for a non-special kind with no search cooldown, out of CHASE: player 10 blocks away
     * (100 <= 144) gives CHASE; 40 blocks (1600 <= 4096) gives APPROACH; 80 blocks gives SEARCH
     * unless the approach is forced.
     */
    private void updateState(ServerPlayer target, double distanceSqr) {
        // Buddy and Fun Bear each stay in one fixed state whatever the distance.
        if (this.kind == AnimatronicKind.BUDDY) {
            this.state = HuntState.CHASE;
            return;
        }

        if (this.kind == AnimatronicKind.FUN_BEAR) {
            this.state = HuntState.APPROACH;
            return;
        }

        if (this.searchCooldown > 0) {
            this.state = HuntState.SEARCH;
            return;
        }

        // CHASE is sticky: a player who flees to 30 blocks stays chased, and only death or more
        // than 64 blocks ends it.
        if (this.state == HuntState.CHASE) {
            if (!target.isAlive() || distanceSqr > SEARCH_RADIUS_SQR) {
                this.resetToSearch();
            }
            return;
        }

        if (distanceSqr <= CHASE_DISTANCE_SQR) {
            this.state = HuntState.CHASE;
            // Entering CHASE restarts the special cooldown for Bonny and Chick, so their
            // positioning dash waits 100 or more ticks.
            if (this.kind == AnimatronicKind.BONNY || this.kind == AnimatronicKind.CHICK) {
                this.specialCooldown = this.nextSpecialCooldown();
            }
        } else if (distanceSqr <= SEARCH_RADIUS_SQR || this.forcedApproach) {
            // A forced approach holds beyond 64 blocks until the hunt resets to SEARCH.
            this.state = HuntState.APPROACH;
        } else {
            this.state = HuntState.SEARCH;
        }
    }

    private void searchToward(ServerPlayer target) {
        // Repaths toward the player only every 40 ticks and at a slow speed, so SEARCH moves
        // lazily.
        if (this.tickCount % 40 == 0) {
            this.getNavigation().moveTo(target, 0.34D);
        }
    }

    private void approach(ServerPlayer target) {
        switch (this.kind) {
            case FUN_BEAR -> this.flyStraightTo(target);
            case BONNY -> this.getNavigation().moveTo(target, this.kind.approachSpeed());
            case CHICK -> this.approachBehindPlayer(target);
            case OXY_PIRATE -> this.getNavigation().moveTo(target, this.kind.approachSpeed());
            case BUDDY -> this.chaseBuddy(target);
        }
    }

    private void chase(ServerPlayer target) {
        switch (this.kind) {
            case FUN_BEAR -> this.flyStraightTo(target);
            case BONNY -> this.chaseBonny(target);
            case CHICK -> this.chaseChick(target);
            case OXY_PIRATE -> this.chaseOxyPirate(target);
            case BUDDY -> this.chaseBuddy(target);
        }
    }

    /**
     * Buddy stops pathfinding and steers straight at the player's position through the move
     * control; makeBuddyDirectPassage then clears the blocks on that straight line.
     */
    private void chaseBuddy(ServerPlayer target) {
        this.getNavigation().stop();
        this.getMoveControl().setWantedPosition(
                target.getX(),
                target.getY(),
                target.getZ(),
                this.kind.chaseSpeed()
        );
        this.makeBuddyDirectPassage(target);
    }

    private void makeBuddyDirectPassage(ServerPlayer target) {
        // Unit horizontal direction to the player; a zero-length case (standing directly above or
        // below) returns before normalize.
        Vec3 direction = target.position().subtract(this.position());
        Vec3 horizontal = new Vec3(direction.x, 0.0D, direction.z);
        if (horizontal.lengthSqr() < 0.0001D) {
            return;
        }

        horizontal = horizontal.normalize();
        // Clears two-high cells at 1 and 2 blocks ahead, opens a head-height block when the player
        // is more than one block higher, breaks the floor when lower, and then tries to floor the
        // cell with special bedrock.
        for (int step = 1; step <= 2; step++) {
            BlockPos center = BlockPos.containing(
                    this.getX() + horizontal.x * step,
                    this.getY(),
                    this.getZ() + horizontal.z * step
            );
            this.clearTwoBlockPassage(center);
            if (target.getY() > this.getY() + 1.0D) {
                this.breakIfAllowed(center.above(2));
            } else if (target.getY() < this.getY() - 1.0D) {
                this.breakIfAllowed(center.below());
            }
            this.placeSpecialBedrock(center.below(), target);
        }

        // For a diagonal heading such as (0.6, 0, 0.8), both axis neighbours of the feet block are
        // cleared too, so the mob cannot catch on a corner.
        if (Math.abs(horizontal.x) > 0.2D && Math.abs(horizontal.z) > 0.2D) {
            BlockPos feet = this.blockPosition();
            this.clearTwoBlockPassage(feet.offset(horizontal.x > 0.0D ? 1 : -1, 0, 0));
            this.clearTwoBlockPassage(feet.offset(0, 0, horizontal.z > 0.0D ? 1 : -1));
        }
    }

    /**
     * Flies eye-to-eye at a fixed 0.19 blocks per tick, ignoring terrain and pathing; below 0.1
     * blocks apart it leaves the velocity unchanged.
     */
    private void flyStraightTo(ServerPlayer target) {
        this.getNavigation().stop();
        Vec3 delta = target.getEyePosition().subtract(this.getEyePosition());
        if (delta.lengthSqr() > 0.01D) {
            Vec3 velocity = delta.normalize().scale(0.19D);
            this.setDeltaMovement(velocity);
            // markHurt flags the entity so the server sends the new velocity to clients; every
            // method that sets velocity directly does the same.
            this.markHurt();
        }
    }

    private void chaseBonny(ServerPlayer target) {
        this.moveToPreferredAttackPosition(target, PositioningDash.FRONT);
        // The front dash fires only when the special move is ready and Bonny stands behind the
        // player; otherwise it keeps walking for the front.
        if (this.specialCooldown <= 0 && this.isBehindPlayer(target)) {
            this.startPositioningDash(target, PositioningDash.FRONT, PREFERRED_ATTACK_DISTANCE, 1.35D);
            this.specialCooldown = this.nextSpecialCooldown();
        }
    }

    private void approachBehindPlayer(ServerPlayer target) {
        // Example: player at (0, 64, 0) looking toward +Z aims Chick at (0, 64, -4), four blocks
        // behind along the horizontal look.
        Vec3 behind = target.position().subtract(horizontalLook(target).scale(4.0D));
        this.getNavigation().moveTo(
                behind.x,
                behind.y,
                behind.z,
                this.kind.approachSpeed()
        );
    }

    private void chaseChick(ServerPlayer target) {
        this.moveToPreferredAttackPosition(target, PositioningDash.BACK);
        // Unlike Bonny, Chick dashes to the player's back whenever its special is ready, wherever
        // it stands.
        if (this.specialCooldown <= 0) {
            this.startPositioningDash(target, PositioningDash.BACK, PREFERRED_ATTACK_DISTANCE, 1.35D);
            this.specialCooldown = this.nextSpecialCooldown();
        }
    }

    private void moveToPreferredAttackPosition(ServerPlayer target, PositioningDash position) {
        // Close in first; once in attack range, walk to the player's front or back.
        if (this.distanceToSqr(target) > ATTACK_RANGE_SQR) {
            this.getNavigation().moveTo(target, this.kind.chaseSpeed());
            return;
        }

        Vec3 direction = horizontalLook(target);
        if (position == PositioningDash.BACK) {
            direction = direction.scale(-1.0D);
        }
        Vec3 destination = target.position().add(direction.scale(PREFERRED_ATTACK_DISTANCE));
        // moveTo returns false when no path to the point is found, and the mob then paths at the
        // player directly.
        if (!this.getNavigation().moveTo(destination.x, destination.y, destination.z, this.kind.chaseSpeed())) {
            this.getNavigation().moveTo(target, this.kind.chaseSpeed());
        }
    }

    private boolean isBehindPlayer(ServerPlayer target) {
        // Uses the sign of the dot product between the player-to-mob unit vector and the player's
        // horizontal look. Example: look toward +Z with the mob two blocks at -Z gives -1, so it
        // is behind; standing exactly on the player counts as not behind.
        Vec3 fromPlayer = this.position().subtract(target.position());
        Vec3 horizontal = new Vec3(fromPlayer.x, 0.0D, fromPlayer.z);
        return horizontal.lengthSqr() > 0.0001D
                && horizontal.normalize().dot(horizontalLook(target)) < 0.0D;
    }

    private void chaseOxyPirate(ServerPlayer target) {
        this.getNavigation().moveTo(target, this.kind.chaseSpeed());
        if (this.specialCooldown <= 0) {
            // Aims 6 to 12 blocks past the player along the line from the mob through the player,
            // so the dash runs through the player. Example: 6 blocks away plus 9 extra is 15
            // blocks, so ceil(15 / 1.2) = 13 dash ticks.
            Vec3 direction = target.position().subtract(this.position());
            Vec3 horizontal = new Vec3(direction.x, 0.0D, direction.z);
            if (horizontal.lengthSqr() > 0.0001D) {
                double extra = 6.0D + this.random.nextDouble() * 6.0D;
                Vec3 destination = target.position().add(horizontal.normalize().scale(extra));
                this.startDashTo(destination, 1.20D, true);
                this.specialCooldown = this.nextSpecialCooldown();
            }
        }
    }

    private void startDashTo(Vec3 destination, double speed, boolean damaging) {
        Vec3 delta = destination.subtract(this.position());
        Vec3 horizontal = new Vec3(delta.x, 0.0D, delta.z);
        if (horizontal.lengthSqr() < 0.0001D) {
            return;
        }
        // The duration is the distance divided by speed, kept between 3 and 30 ticks. Example: 40
        // blocks at 1.2 gives 34, clamped to 30, so the dash covers at most 36 blocks.
        double distance = horizontal.length();
        this.dashVelocity = horizontal.normalize().scale(speed);
        this.dashTicks = Mth.clamp((int) Math.ceil(distance / speed), 3, 30);
        // NONE makes tickDash run this as a straight-velocity dash; navigation is stopped so
        // pathing does not overwrite the velocity.
        this.positioningDash = PositioningDash.NONE;
        this.damagingDash = damaging;
        this.dashHit = false;
        this.getNavigation().stop();
        if (this.kind == AnimatronicKind.OXY_PIRATE && damaging) {
            this.playSoundAtSelf(FnafVirusMod.OXY_PIRATE_RUN.get(), 1.0F);
        }
    }

    /**
     * Public hook that plays the kind's spawn sound, only on the server.
     */
    public void playIndividualSpawnSound() {
        if (!this.level().isClientSide()) {
            this.playSoundAtSelf(FnafVirusMod.spawnSound(this.kind), 1.0F);
        }
    }

    private void playSoundAtSelf(SoundEvent sound, float volume) {
        // A null player argument makes every nearby player hear the sound.
        this.level().playSound(
                null,
                this.getX(),
                this.getY(),
                this.getZ(),
                sound,
                SoundSource.HOSTILE,
                volume,
                1.0F
        );
    }

    /**
     * Sends the same sound choice as tickStateSound with the flag false, and zeroes the cooldown
     * so the next active state sends again at once.
     */
    private void stopStateSound() {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        SoundEvent sound = this.kind == AnimatronicKind.BUDDY
                ? FnafVirusMod.BUDDY_CHASE_RUN.get()
                : FnafVirusMod.spawnSound(this.kind);
        FnafNetwork.sendEntityFollowingSound(serverLevel, this.getId(), sound, false);
        this.stateSoundCooldown = 0;
    }

    /**
     * The state sound belongs to CHASE for Buddy and to APPROACH for all other kinds. Outside that
     * state the cooldown is zeroed, so re-entering the state sends the sound immediately.
     */
    private void tickStateSound() {
        boolean shouldPlay = this.kind == AnimatronicKind.BUDDY
                ? this.state == HuntState.CHASE
                : this.state == HuntState.APPROACH;
        if (!shouldPlay) {
            this.stateSoundCooldown = 0;
            return;
        }
        if (this.stateSoundCooldown > 0) {
            return;
        }
        SoundEvent sound = this.kind == AnimatronicKind.BUDDY
                ? FnafVirusMod.BUDDY_CHASE_RUN.get()
                : FnafVirusMod.spawnSound(this.kind);
        // tick calls this only after its client-side return, so level() here is the server level.
        FnafNetwork.sendEntityFollowingSound((ServerLevel) this.level(), this.getId(), sound, true);
        // Example: Bonny resends after 262 ticks while it stays in APPROACH.
        this.stateSoundCooldown = this.stateSoundIntervalTicks();
    }

    private int stateSoundIntervalTicks() {
        // Ticks before the active-state sound is sent again.
        return switch (this.kind) {
            case FUN_BEAR -> 382;
            case BONNY -> 262;
            case CHICK -> 322;
            case OXY_PIRATE -> 182;
            case BUDDY -> 301;
        };
    }

    /**
     * Fun Bear flies and makes no footsteps, but its reference position is still refreshed.
     */
    private void tickFootstepSounds() {
        Vec3 current = this.position();
        if (this.kind == AnimatronicKind.FUN_BEAR) {
            this.lastFootstepPosition = current;
            return;
        }

        if (this.lastFootstepPosition == null) {
            this.lastFootstepPosition = current;
            return;
        }

        double dx = current.x - this.lastFootstepPosition.x;
        double dz = current.z - this.lastFootstepPosition.z;
        // The reference is updated before any early return, so the movement test always compares
        // against the previous tick only.
        this.lastFootstepPosition = current;

        // A squared step below 0.0004 (0.02 blocks in one tick) counts as standing still; dashes
        // are silent.
        if (this.dashTicks > 0 || dx * dx + dz * dz < 0.0004D || this.walkSoundCooldown > 0) {
            return;
        }

        boolean cave = this.hasSolidCaveCover();
        if (cave) {
            // The post-increment walks through the array in order; the cooldown depends on which
            // sound was played. Example: cave index 1 waits 102 ticks before the next step sound.
            int index = this.caveWalkSoundIndex++ % FnafVirusMod.CAVE_WALK_SOUNDS.length;
            this.playSoundAtSelf(FnafVirusMod.CAVE_WALK_SOUNDS[index].get(), 0.90F);
            this.walkSoundCooldown = switch (index) {
                case 0 -> 82;
                case 1 -> 102;
                default -> 82;
            };
        } else {
            int index = this.walkSoundIndex++ % FnafVirusMod.WALK_SOUNDS.length;
            this.playSoundAtSelf(FnafVirusMod.WALK_SOUNDS[index].get(), 0.90F);
            this.walkSoundCooldown = switch (index) {
                case 0 -> 42;
                case 1, 2 -> 32;
                case 3 -> 36;
                default -> 37;
            };
        }
    }

    private boolean hasSolidCaveCover() {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int x = this.blockPosition().getX();
        int z = this.blockPosition().getZ();
        // Scans the column from the first block above the hitbox up to the level's maximum Y; the
        // first collidable block that is not air, fluid or an ignored cover marks the mob as under
        // cover.
        for (int y = Mth.floor(this.getBoundingBox().maxY) + 1; y < this.level().getMaxY(); y++) {
            cursor.set(x, y, z);
            BlockState state = this.level().getBlockState(cursor);
            if (state.isAir()
                    || !state.getFluidState().isEmpty()
                    || isIgnoredCaveCover(state)
                    || state.getCollisionShape(this.level(), cursor).isEmpty()) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Soil, sand, gravel, leaves and glass of any colour or tint do not count as a roof, so trees
     * or a glass ceiling do not trigger cave steps.
     */
    private static boolean isIgnoredCaveCover(BlockState state) {
        return state.is(BlockTags.DIRT)
                || state.is(BlockTags.LEAVES)
                || state.is(BlockTags.SAND)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.FARMLAND)
                || state.is(Blocks.DIRT_PATH)
                || state.is(Blocks.GLASS)
                || state.is(Blocks.GLASS_PANE)
                || state.getBlock() instanceof StainedGlassBlock
                || state.getBlock() instanceof TintedGlassBlock
                || state.getBlock() instanceof StainedGlassPaneBlock;
    }

    private boolean isPlayerLookingDirectlyAtMe(ServerPlayer player) {
        // Without line of sight, looking toward the bear through walls does not count.
        if (!player.hasLineOfSight(this)) {
            return false;
        }
        Vec3 eyes = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Casts the player's view 64 blocks ahead and tests it against the bear's hitbox grown by
        // 0.25 on each side, so the crosshair must be on or just beside the bear.
        Vec3 end = eyes.add(look.scale(SEARCH_RADIUS));
        return this.getBoundingBox().inflate(0.25D).clip(eyes, end).isPresent();
    }

    private void startFunBearRage() {
        this.funBearRage = true;
        this.funBearStareTicks = 0;
        // noPhysics lets the raging bear pass through terrain; destroyRagePath also removes the
        // blocks in its way.
        this.noPhysics = true;
        this.getNavigation().stop();
    }

    private void tickFunBearRage(ServerPlayer target) {
        this.getNavigation().stop();
        Vec3 delta = target.getEyePosition().subtract(this.getEyePosition());
        // Eyes within 0.1 blocks of each other count as a catch, which also avoids normalizing a
        // near-zero vector.
        if (delta.lengthSqr() < 0.01D) {
            this.fatalFunBearHit(target);
            return;
        }

        // Rage speed is 1.45 blocks per tick; any player within 2 blocks (4.0 squared) after the
        // move is killed.
        Vec3 velocity = delta.normalize().scale(1.45D);
        this.destroyRagePath(velocity);
        this.setDeltaMovement(velocity);
        this.markHurt();
        if (this.distanceToSqr(target) <= 4.0D) {
            this.fatalFunBearHit(target);
        }
    }

    private void destroyRagePath(Vec3 velocity) {
        // Sweeps the hitbox along this tick's velocity and widens it by 0.65 sideways and 0.35
        // vertically, so all blocks the bear will pass are removed first.
        AABB path = this.getBoundingBox()
                .expandTowards(velocity)
                .inflate(0.65D, 0.35D, 0.65D);
        BlockPos min = BlockPos.containing(path.minX, path.minY, path.minZ);
        BlockPos max = BlockPos.containing(path.maxX, path.maxY, path.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (!this.level().getBlockState(pos).isAir()) {
                // Flag 3 notifies neighbours and sends the change to clients; blocks are set to
                // air directly, so nothing drops.
                this.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    private void fatalFunBearHit(ServerPlayer player) {
        Holder<DamageType> type = this.level().registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(FnafVirusMod.FATAL_DAMAGE);
        DamageSource source = new AnimatronicDamageSource(type, this);
        // The rage death is marked before the damage, so it is recorded before any death handling
        // that the hurt call starts.
        CommonEvents.markFunBearRageDeath(player);
        player.hurt(source, Float.MAX_VALUE);
        // A second maximum hit is dealt if the first left the player alive, for example when death
        // was prevented.
        if (player.isAlive()) {
            player.hurt(source, Float.MAX_VALUE);
        }
        if (!player.isAlive()) {
            this.discard();
        }
    }

    private void tickDash(ServerPlayer target) {
        if (this.positioningDash != PositioningDash.NONE) {
            this.tickPositioningDash(target);
            return;
        }

        this.getNavigation().stop();
        // Vertical velocity is kept at or above zero, so the dash never carries the mob downward.
        this.setDeltaMovement(this.dashVelocity.x, Math.max(this.getDeltaMovement().y, 0.0D), this.dashVelocity.z);
        this.markHurt();
        // A damaging dash deals a flat 14 once, when the player comes within 1.8 blocks (3.24
        // squared), and ignores the melee cooldown.
        if (this.damagingDash
                && !this.dashHit
                && this.distanceToSqr(target) <= 3.24D) {
            this.cleanHit(target, 14.0F, true);
            this.dashHit = true;
        }
        this.dashTicks--;
        // On the last tick only horizontal motion is zeroed, so gravity keeps acting.
        if (this.dashTicks <= 0) {
            this.damagingDash = false;
            this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
        }
    }

    private void startPositioningDash(
            ServerPlayer target,
            PositioningDash position,
            double distance,
            double speed
    ) {
        this.positioningDash = position;
        this.positioningDashDistance = distance;
        // Random angle from -10 to +10 degrees, kept for the whole dash so the destination point
        // stays stable relative to the player.
        this.positioningDashAngle = this.random.nextDouble() * 20.0D - 10.0D;
        this.positioningDashSpeed = speed;
        Vec3 destination = this.positioningDestination(target, this.positioningDashAngle);
        double horizontalDistance = new Vec3(
                destination.x - this.getX(),
                0.0D,
                destination.z - this.getZ()
        ).length();
        // Example: a destination 5 blocks away at speed 1.35 gives ceil(3.7) = 4 ticks, within the
        // 3 to 30 clamp.
        this.dashTicks = Mth.clamp((int) Math.ceil(horizontalDistance / speed), 3, 30);
        this.damagingDash = false;
        this.dashHit = false;
        this.getNavigation().stop();
    }

    private void tickPositioningDash(ServerPlayer target) {
        this.getNavigation().stop();
        // Recomputed each tick from the player's current look, so the dash follows a turning or
        // moving player.
        Vec3 destination = this.positioningDestination(target, this.positioningDashAngle);
        Vec3 delta = destination.subtract(this.position());
        Vec3 horizontal = new Vec3(delta.x, 0.0D, delta.z);

        // Ends when the point is within one tick of travel or on the last tick. It then snaps to a
        // standable spot near the point, or stays where it is if none is found.
        if (horizontal.lengthSqr() <= this.positioningDashSpeed * this.positioningDashSpeed
                || this.dashTicks <= 1) {
            Vec3 safeDestination = this.findSafePositioningDestination(target);
            if (safeDestination != null) {
                this.teleportTo(safeDestination.x, safeDestination.y, safeDestination.z);
            }
            this.finishPositioningDash();
            return;
        }

        Vec3 velocity = horizontal.normalize().scale(this.positioningDashSpeed);
        // Vertical speed follows a quarter of the height gap, capped at ±0.35 per tick, so it can
        // climb or drop a little during the dash.
        double vertical = Mth.clamp(delta.y * 0.25D, -0.35D, 0.35D);
        this.setDeltaMovement(velocity.x, vertical, velocity.z);
        this.markHurt();
        this.dashTicks--;
    }

    private Vec3 findSafePositioningDestination(ServerPlayer target) {
        // Tries 5 angle offsets by 7 heights (35 candidates), nearest angle first and then heights
        // closest to the player's feet level; the first standable cell wins.
        double[] angleOffsets = {0.0D, 5.0D, -5.0D, 10.0D, -10.0D};
        int[] heightOffsets = {0, 1, -1, 2, -2, 3, -3};
        int targetY = Mth.floor(target.getY());

        for (double angleOffset : angleOffsets) {
            Vec3 destination = this.positioningDestination(target, this.positioningDashAngle + angleOffset);
            for (int heightOffset : heightOffsets) {
                BlockPos feet = BlockPos.containing(destination.x, targetY + heightOffset, destination.z);
                if (!this.canStandAt(feet)) {
                    continue;
                }
                return new Vec3(destination.x, feet.getY(), destination.z);
            }
        }
        return null;
    }

    /**
     * Rotates the player's horizontal look (reversed for BACK) about the vertical axis. Example:
     * look (0, 0, 1) at 10 degrees gives (-0.174, 0, 0.985), scaled by positioningDashDistance and
     * added to the player's position.
     */
    private Vec3 positioningDestination(ServerPlayer target, double angleDegrees) {
        Vec3 direction = horizontalLook(target);
        if (this.positioningDash == PositioningDash.BACK) {
            direction = direction.scale(-1.0D);
        }

        double angle = Math.toRadians(angleDegrees);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        Vec3 rotated = new Vec3(
                direction.x * cos - direction.z * sin,
                0.0D,
                direction.x * sin + direction.z * cos
        );
        return target.position().add(rotated.scale(this.positioningDashDistance));
    }

    /**
     * Standable means both the feet and head cells have no collision and the block below has a
     * sturdy top face.
     */
    private boolean canStandAt(BlockPos feet) {
        BlockState feetState = this.level().getBlockState(feet);
        BlockState headState = this.level().getBlockState(feet.above());
        BlockPos floor = feet.below();
        return feetState.getCollisionShape(this.level(), feet).isEmpty()
                && headState.getCollisionShape(this.level(), feet.above()).isEmpty()
                && this.level().getBlockState(floor).isFaceSturdy(this.level(), floor, Direction.UP);
    }

    private void finishPositioningDash() {
        this.positioningDash = PositioningDash.NONE;
        this.dashTicks = 0;
        this.damagingDash = false;
        this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
    }

    private void cleanHit(ServerPlayer player, float damage, boolean dashAttack) {
        // Regular hits obey the 20-tick attack cooldown; dash hits ignore it and do not reset it.
        if (this.attackCooldown > 0 && !dashAttack) {
            return;
        }

        Holder<DamageType> type = this.level().registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(FnafVirusMod.CLEAN_DAMAGE);
        boolean hurt = player.hurtServer(
                (ServerLevel) this.level(),
                new AnimatronicDamageSource(type, this),
                damage
        );
        // Fun Bear's hits that land add 60 ticks of darkness, blindness and slowness level 2.
        if (hurt && this.kind == AnimatronicKind.FUN_BEAR) {
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1, false, true));
        }
        if (!dashAttack) {
            this.attackCooldown = 20;
        }
        // The mob removes itself once its hit leaves the player dead.
        if (!player.isAlive() || player.getHealth() <= 0.0F) {
            this.discard();
        }
    }

    private ServerPlayer findTrackedOrNearestPlayer() {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        // The tracked player is kept while alive and not spectating; during CHASE they must also
        // be within 64 blocks, otherwise the nearest player takes over.
        if (this.trackedPlayer != null) {
            Player tracked = serverLevel.getPlayerByUUID(this.trackedPlayer);
            if (tracked instanceof ServerPlayer player
                    && player.isAlive()
                    && !player.isSpectator()
                    && (this.state != HuntState.CHASE
                    || this.distanceToSqr(player) <= SEARCH_RADIUS_SQR)) {
                return player;
            }
        }
        // The nearest player is chosen from the whole level with no distance limit; this also
        // replaces the tracked UUID, or clears it when no one qualifies.
        ServerPlayer nearest = serverLevel.players().stream()
                .filter(LivingEntity::isAlive)
                .filter(player -> !player.isSpectator())
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        this.trackedPlayer = nearest == null ? null : nearest.getUUID();
        return nearest;
    }

    private void resetToSearch() {
        // The sound check must run before state is overwritten, because it reads the outgoing
        // state.
        if (this.state == HuntState.APPROACH
                && this.kind != AnimatronicKind.FUN_BEAR
                && this.kind != AnimatronicKind.BUDDY) {
            this.stopStateSound();
        }
        this.state = HuntState.SEARCH;
        this.forcedApproach = false;
        this.trackedPlayer = null;
        this.setTarget(null);
        this.dashTicks = 0;
        this.damagingDash = false;
        this.positioningDash = PositioningDash.NONE;
        this.funBearRage = false;
        this.funBearStareTicks = 0;
        // Ends any rage and any dash. Fun Bear's velocity is zeroed because it has no gravity and
        // moves only by set velocity.
        this.noPhysics = false;
        if (this.kind == AnimatronicKind.FUN_BEAR) {
            this.setDeltaMovement(Vec3.ZERO);
        }
        this.resetApproachStuck();
    }

    private void face(Entity target) {
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        // Converts the horizontal angle to yaw. Example: a target due +Z gives atan2(1, 0) = 90
        // degrees minus 90, so yaw 0; body, head and rotation are all set so the mob faces the
        // target at once.
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        this.setYRot(yaw);
        this.yHeadRot = yaw;
        this.yBodyRot = yaw;
    }

    /**
     * Looking straight up or down leaves no horizontal part, so +Z is used instead and callers
     * always get a unit vector.
     */
    private static Vec3 horizontalLook(Player player) {
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
        return horizontal.lengthSqr() < 0.0001D
                ? new Vec3(0.0D, 0.0D, 1.0D)
                : horizontal.normalize();
    }

    private void openNearbyDoors(ServerPlayer target) {
        Vec3 direction = target.position().subtract(this.position());
        Vec3 horizontal = new Vec3(direction.x, 0.0D, direction.z);
        if (horizontal.lengthSqr() < 0.0001D) {
            return;
        }
        horizontal = horizontal.normalize();
        // Tries the block one step toward the player at feet and head height, plus the mob's own
        // block.
        BlockPos ahead = BlockPos.containing(
                this.getX() + horizontal.x,
                this.getY(),
                this.getZ() + horizontal.z
        );
        this.tryOpen(ahead);
        this.tryOpen(ahead.above());
        this.tryOpen(this.blockPosition());
    }

    /**
     * Matches any block with a boolean property named "open" and sets it true. It returns true
     * only when it changed something, so an already open or non-openable block gives false and
     * callers fall through to breaking it.
     */
    private boolean tryOpen(BlockPos pos) {
        BlockState state = this.level().getBlockState(pos);
        Optional<Property<?>> open = state.getProperties().stream()
                .filter(candidate -> candidate.getName().equals("open"))
                .findFirst();
        if (open.isPresent()
                && open.get() instanceof BooleanProperty property
                && !state.getValue(property)) {
            this.level().setBlockAndUpdate(pos, state.setValue(property, true));
            this.level().levelEvent(null, 1006, pos, 0);
            return true;
        }
        return false;
    }

    private void buildBridge(ServerPlayer target) {
        Vec3 direction = target.position().subtract(this.position());
        Vec3 horizontal = new Vec3(direction.x, 0.0D, direction.z);
        if (horizontal.lengthSqr() < 0.0001D) {
            return;
        }
        horizontal = horizontal.normalize();
        // Every 5 chase ticks, floors the cell one step toward the player with special bedrock,
        // subject to placeSpecialBedrock's rules.
        BlockPos ahead = BlockPos.containing(
                this.getX() + horizontal.x,
                this.getY(),
                this.getZ() + horizontal.z
        );
        this.placeSpecialBedrock(ahead.below(), target);
    }

    private boolean tryImmediateChaseJump(ServerPlayer target) {
        // Probes along current motion; with almost no motion it uses the direction to the player
        // instead.
        Vec3 movement = this.getDeltaMovement();
        Vec3 horizontal = new Vec3(movement.x, 0.0D, movement.z);
        if (horizontal.lengthSqr() < 0.0001D) {
            Vec3 towardTarget = target.position().subtract(this.position());
            horizontal = new Vec3(towardTarget.x, 0.0D, towardTarget.z);
        }
        if (horizontal.lengthSqr() < 0.0001D) {
            return false;
        }
        horizontal = horizontal.normalize();
        BlockPos ahead = BlockPos.containing(
                this.getX() + horizontal.x * 0.8D,
                this.getY(),
                this.getZ() + horizontal.z * 0.8D
        );
        BlockState obstacle = this.level().getBlockState(ahead);
        // A one-block step means a collidable cell 0.8 blocks ahead with two free cells above it,
        // so the mob fits on top.
        boolean oneBlockObstacle = !obstacle.getCollisionShape(this.level(), ahead).isEmpty()
                && this.level().getBlockState(ahead.above()).getCollisionShape(this.level(), ahead.above()).isEmpty()
                && this.level().getBlockState(ahead.above(2)).getCollisionShape(this.level(), ahead.above(2)).isEmpty();
        if (!oneBlockObstacle) {
            return false;
        }
        // Jumps only when on the ground, adding a 0.12 forward push. In the air it still returns
        // true, so callers keep the step intact.
        if (this.onGround()) {
            this.jumpFromGround();
            this.setDeltaMovement(this.getDeltaMovement().add(
                    horizontal.x * 0.12D,
                    0.0D,
                    horizontal.z * 0.12D
            ));
            this.markHurt();
        }
        return true;
    }

    private void makeChasePassage(ServerPlayer target) {
        Vec3 direction = target.position().subtract(this.position());
        Vec3 horizontal = new Vec3(direction.x, 0.0D, direction.z);
        if (horizontal.lengthSqr() < 0.0001D) {
            return;
        }
        horizontal = horizontal.normalize();
        BlockPos ahead = BlockPos.containing(
                this.getX() + horizontal.x,
                this.getY(),
                this.getZ() + horizontal.z
        );

        // Opening is tried first; otherwise the feet and head blocks ahead are broken, plus one
        // above or below when the player is more than one block higher or lower.
        if (!tryOpen(ahead)) {
            this.breakIfAllowed(ahead);
            this.breakIfAllowed(ahead.above());
            if (target.getY() > this.getY() + 1.0D) {
                this.breakIfAllowed(ahead.above(2));
            }
            if (target.getY() < this.getY() - 1.0D) {
                this.breakIfAllowed(ahead.below());
            }
        }

        // Pillars up once every 10 ticks while the player is more than two blocks above.
        if (target.getY() > this.getY() + 2.0D && this.tickCount % 10 == 0) {
            this.buildUpOneBlock(target);
        }
    }

    /**
     * Needs air at the feet and head cells; the teleport happens only when the bedrock placement
     * succeeds, so a failed placement leaves the mob where it is.
     */
    private void buildUpOneBlock(ServerPlayer target) {
        BlockPos feet = this.blockPosition();
        if (this.level().getBlockState(feet).isAir()
                && this.level().getBlockState(feet.above()).isAir()
                && this.placeSpecialBedrock(feet, target)) {
            this.teleportTo(this.getX(), this.getY() + 1.0D, this.getZ());
        }
    }

    private void breakIfAllowed(BlockPos pos) {
        BlockState state = this.level().getBlockState(pos);
        // Air and fluid cells are left alone; openable blocks are opened instead of broken.
        if (state.isAir() || !this.level().getFluidState(pos).isEmpty()) {
            return;
        }
        if (this.tryOpen(pos)) {
            return;
        }
        if (state.is(FnafVirusMod.SPECIAL_BEDROCK.get())) {
            // Special bedrock is removed without dropping an item.
            this.level().destroyBlock(pos, false, this);
            return;
        }
        // A negative destroy speed marks unbreakable blocks, which are skipped along with bedrock;
        // all other blocks are destroyed with drops.
        float hardness = state.getDestroySpeed(this.level(), pos);
        if (hardness >= 0.0F && !state.is(Blocks.BEDROCK)) {
            this.level().destroyBlock(pos, true, this);
        }
    }

    private void trackApproachStuck(ServerPlayer target) {
        // Tracking applies only in APPROACH and farther than 2 blocks from the player; otherwise
        // the counters reset.
        if (this.state != HuntState.APPROACH || this.distanceToSqr(target) <= 4.0D) {
            this.resetApproachStuck();
            return;
        }

        // Bumping into a wall forces a passage at once without waiting for the stuck count.
        if (this.horizontalCollision) {
            this.forceApproachPassage(target);
            this.approachStuckTicks = 0;
            this.lastApproachPosition = this.position();
            return;
        }

        Vec3 current = this.position();
        if (this.lastApproachPosition != null) {
            double dx = current.x - this.lastApproachPosition.x;
            double dz = current.z - this.lastApproachPosition.z;
            // Movement under 0.02 blocks per tick counts as a stuck tick; 5 stuck ticks in a row
            // force a passage.
            if (dx * dx + dz * dz < 0.0004D) {
                this.approachStuckTicks++;
            } else {
                this.approachStuckTicks = 0;
            }
        }
        this.lastApproachPosition = current;

        if (this.approachStuckTicks >= 5) {
            this.forceApproachPassage(target);
            this.approachStuckTicks = 0;
        }
    }

    private void forceApproachPassage(ServerPlayer target) {
        Vec3 direction = target.position().subtract(this.position());
        Vec3 horizontal = new Vec3(direction.x, 0.0D, direction.z);
        if (horizontal.lengthSqr() < 0.0001D) {
            return;
        }
        horizontal = horizontal.normalize();
        BlockPos feet = this.blockPosition();
        // Probes 0.9 blocks ahead, clears it two high, clears the axis neighbours on diagonals,
        // and floors it, then repaths and nudges the mob forward with at least 0.08 upward speed.
        BlockPos ahead = BlockPos.containing(
                this.getX() + horizontal.x * 0.9D,
                this.getY(),
                this.getZ() + horizontal.z * 0.9D
        );

        this.clearTwoBlockPassage(ahead);

        if (Math.abs(horizontal.x) > 0.2D && Math.abs(horizontal.z) > 0.2D) {
            this.clearTwoBlockPassage(feet.offset(horizontal.x > 0.0D ? 1 : -1, 0, 0));
            this.clearTwoBlockPassage(feet.offset(0, 0, horizontal.z > 0.0D ? 1 : -1));
        }

        this.placeSpecialBedrock(ahead.below(), target);
        this.getNavigation().moveTo(target, this.kind.approachSpeed());
        this.setDeltaMovement(horizontal.x * 0.16D, Math.max(this.getDeltaMovement().y, 0.08D), horizontal.z * 0.16D);
        this.markHurt();
    }

    /**
     * The feet cell is opened if possible, otherwise broken; the head cell always goes through
     * breakIfAllowed, which tries opening first as well.
     */
    private void clearTwoBlockPassage(BlockPos feet) {
        if (!this.tryOpen(feet)) {
            this.breakIfAllowed(feet);
        }
        this.breakIfAllowed(feet.above());
    }

    private boolean placeSpecialBedrock(BlockPos pos, ServerPlayer target) {
        // Fun Bear never places blocks, and none are placed while the player is in any fluid.
        if (this.kind == AnimatronicKind.FUN_BEAR || isPlayerInLiquid(target)) {
            return false;
        }
        // A block is placed only where the position is air or holds fluid. Solid blocks are never
        // replaced, waterlogged ones included.
        BlockState state = this.level().getBlockState(pos);
        if (!state.isAir() && (this.level().getFluidState(pos).isEmpty() || state.hasProperty(BlockStateProperties.WATERLOGGED))) {
            return false;
        }
        // The result reports whether the block was set, which buildUpOneBlock relies on before
        // teleporting.
        return this.level().setBlockAndUpdate(pos, FnafVirusMod.SPECIAL_BEDROCK.get().defaultBlockState());
    }

    private static boolean isPlayerInLiquid(ServerPlayer player) {
        BlockPos feet = player.blockPosition();
        BlockPos eyes = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
        // Also checks the fluid at the feet and eye cells directly, beyond the entity's own water
        // and lava flags.
        return player.isInWater()
                || player.isInLava()
                || !player.level().getFluidState(feet).isEmpty()
                || !player.level().getFluidState(eyes).isEmpty();
    }

    private void resetApproachStuck() {
        this.approachStuckTicks = 0;
        this.lastApproachPosition = null;
    }

    /**
     * True only for a gap one block tall: air at feet level ahead with a non-air block above it.
     */
    private boolean hasOneBlockPassage(ServerPlayer target) {
        Vec3 direction = target.position().subtract(this.position());
        Vec3 horizontal = new Vec3(direction.x, 0.0D, direction.z);
        if (horizontal.lengthSqr() < 0.0001D) {
            return false;
        }
        horizontal = horizontal.normalize();
        BlockPos ahead = BlockPos.containing(
                this.getX() + horizontal.x,
                this.getY(),
                this.getZ() + horizontal.z
        );
        return this.level().getBlockState(ahead).isAir()
                && !this.level().getBlockState(ahead.above()).isAir();
    }

    /**
     * Changes pose and refreshes the hitbox only when the pose differs, so the 0.6 by 0.6 size is
     * applied once per change.
     */
    private void setCrawling(boolean crawling) {
        Pose wanted = crawling ? Pose.SWIMMING : Pose.STANDING;
        if (this.getPose() != wanted) {
            this.setPose(wanted);
            this.refreshDimensions();
        }
    }

    private boolean shouldFreezeForDaylight() {
        if (this.kind == AnimatronicKind.BUDDY) {
            // A command-summoned Buddy ignores daylight; others follow the Buddy night cycle.
            return !this.buddyCommandSummoned && !BuddyCycleManager.isBuddyNight(this.level());
        }
        // Non-BUDDY kinds freeze only by day under open sky, never without skylight in the dimension.
        return this.level().dimensionType().hasSkyLight() && !CommonEvents.isNight(this.level())
                && this.level().canSeeSky(this.blockPosition());
    }

    private void freezeInPlace() {
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
    }

    private void notifyBuddyDaylightDespawn() {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // The player list lookup finds the tracked player anywhere on the server; if none is
        // found, the nearest living non-spectator in this level is told instead.
        ServerPlayer player = this.trackedPlayer == null
                ? null
                : serverLevel.getServer().getPlayerList().getPlayer(this.trackedPlayer);
        if (player == null) {
            player = serverLevel.players().stream()
                    .filter(LivingEntity::isAlive)
                    .filter(candidate -> !candidate.isSpectator())
                    .min(Comparator.comparingDouble(this::distanceToSqr))
                    .orElse(null);
        }
        if (player != null) {
            FnafNetwork.sendBuddyDaylightMessage(player);
        }
    }

    /**
     * Waits in ticks: Bonny 100 to 600, Chick 100 to 400, Oxy Pirate 200 to 600 (nextInt is
     * exclusive of its bound). Fun Bear and Buddy get Integer.MAX_VALUE, which never reaches zero
     * in practice.
     */
    private int nextSpecialCooldown() {
        return switch (this.kind) {
            case FUN_BEAR -> Integer.MAX_VALUE;
            case BONNY -> 100 + this.random.nextInt(501);
            case CHICK -> 100 + this.random.nextInt(301);
            case OXY_PIRATE -> 200 + this.random.nextInt(401);
            case BUDDY -> Integer.MAX_VALUE;
        };
    }

    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            EntitySpawnReason spawnType,
            SpawnGroupData spawnData
    ) {
        // Only a Buddy created by a command is marked, which shouldFreezeForDaylight uses to
        // ignore the night cycle.
        if (this.kind == AnimatronicKind.BUDDY && spawnType == EntitySpawnReason.COMMAND) {
            this.buddyCommandSummoned = true;
        }
        return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Vanilla melee goes through cleanHit too, so it shares the 20-tick cooldown and the
        // per-kind damage.
        if (target instanceof ServerPlayer player) {
            this.cleanHit(player, this.kind.cleanDamage(), false);
            return true;
        }
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (source.getEntity() instanceof Mob attacker && attacker != this) {
            this.teleportTo(attacker.getX(), attacker.getY(), attacker.getZ());
            attacker.kill(level);
        }
        return false;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return true;
    }

    @Override
    public void remove(RemovalReason reason) {
        if (!this.level().isClientSide()) {
            this.stopStateSound();
        }
        super.remove(reason);
    }

    @Override
    public boolean isPreventingPlayerRest(ServerLevel level, Player player) {
        // Fun Bear never stops a player from sleeping; other kinds use the normal rule.
        return this.kind != AnimatronicKind.FUN_BEAR && super.isPreventingPlayerRest(level, player);
    }

    @Override
    protected float getJumpPower() {
        return 0.85F;
    }

    @Override
    public void travel(Vec3 movement) {
        // Adds 0.08 upward each tick while in water and rising slower than 0.12, so the mob
        // floats.
        if (this.isInWater() && this.getDeltaMovement().y < 0.12D) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, 0.08D, 0.0D));
        }
        super.travel(movement);

        // After the normal move, Buddy in water or lava swims straight at the target's eyes at
        // 0.375 blocks per tick, replacing whatever travel produced.
        if (this.kind == AnimatronicKind.BUDDY
                && (this.isInWater() || this.isInLava())
                && this.getTarget() instanceof ServerPlayer target) {
            Vec3 toward = target.getEyePosition().subtract(this.getEyePosition());
            if (toward.lengthSqr() > 0.0001D) {
                Vec3 velocity = toward.normalize().scale(0.375D);
                this.setDeltaMovement(velocity);
            }
        }
    }

    @Override
    protected float getWaterSlowDown() {
        // A factor of 1.0 removes water drag for Buddy.
        return this.kind == AnimatronicKind.BUDDY ? 1.0F : super.getWaterSlowDown();
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // The crawl pose uses a 0.6 by 0.6 box so it fits one-block gaps.
        return pose == Pose.SWIMMING ? EntityDimensions.scalable(0.6F, 0.6F) : super.getDefaultDimensions(pose);
    }

    @Override
    public float maxUpStep() {
        // Steps up two full blocks without jumping.
        return 2.0F;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The state is stored by ordinal, so reordering HuntState changes the meaning of saved
        // values. Dash, footstep and stuck fields are not saved and start fresh after loading.
        output.putInt("HuntState", this.state.ordinal());
        output.putBoolean("ForcedApproach", this.forcedApproach);
        output.putInt("DaylightTicks", this.daylightTicks);
        output.putInt("AttackCooldown", this.attackCooldown);
        output.putInt("SpecialCooldown", this.specialCooldown);
        output.putInt("SearchCooldown", this.searchCooldown);
        output.putInt("FunBearStareTicks", this.funBearStareTicks);
        output.putBoolean("FunBearRage", this.funBearRage);
        output.putBoolean("BuddyCommandSummoned", this.buddyCommandSummoned);
        output.storeNullable("TrackedPlayer", UUIDUtil.CODEC, this.trackedPlayer);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        HuntState[] states = HuntState.values();
        // Clamps the stored ordinal into range, so a bad value loads as a valid state; a missing
        // value loads as SEARCH.
        this.state = states[Mth.clamp(input.getIntOr("HuntState", 0), 0, states.length - 1)];
        this.forcedApproach = input.getBooleanOr("ForcedApproach", false);
        this.daylightTicks = input.getIntOr("DaylightTicks", 0);
        this.attackCooldown = input.getIntOr("AttackCooldown", 0);
        this.specialCooldown = input.getIntOr("SpecialCooldown", 0);
        this.searchCooldown = input.getIntOr("SearchCooldown", 0);
        this.funBearStareTicks = input.getIntOr("FunBearStareTicks", 0);
        this.funBearRage = input.getBooleanOr("FunBearRage", false);
        this.buddyCommandSummoned = input.getBooleanOr("BuddyCommandSummoned", false);
        // noPhysics is not saved, so it is restored from the rage flag to keep a raging bear
        // passing through blocks.
        this.noPhysics = this.funBearRage;
        this.trackedPlayer = input.read("TrackedPlayer", UUIDUtil.CODEC).orElse(null);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }

    /**
     * The declaration order fixes the ordinals written to save data.
     */
    private enum HuntState {SEARCH, APPROACH, CHASE}

    /**
     * NONE marks a straight dash or no dash; FRONT and BACK name the side of the player that a
     * positioning dash targets.
     */
    private enum PositioningDash {NONE, FRONT, BACK}
}
