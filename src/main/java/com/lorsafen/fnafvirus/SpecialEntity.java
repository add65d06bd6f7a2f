/*
 * Runs a mob with AI disabled that does not move on its own, turns each server tick to face the
 * nearest living non-spectator player and plays a one-time sound at the first such player. It
 * removes itself 1200 game ticks after its first server tick, or at once when a player hits it.
 * The despawn time and sound flag are saved, so the lifetime and the once-only sound hold across
 * reloads. Both removal paths share removalTriggered, so only one sound and outcome occur.
 */
package com.lorsafen.fnafvirus;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import java.util.Comparator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class SpecialEntity extends PathfinderMob implements GeoEntity {
    /**
     * 1200 ticks is one minute at 20 ticks per second.
     */
    private static final long LIFETIME_TICKS = 1200L;
    private static final int SURPRISE_EFFECT_TICKS = 100;
    private static final String DESPAWN_AT_TAG = "DespawnAtGameTime";
    private static final String SPAWN_SOUND_PLAYED_TAG = "SpawnSoundPlayed";

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * -1 means not yet scheduled; tick replaces it with current game time plus 1200, e.g. first
     * ticked at 5000 it despawns at 6200.
     */
    private long despawnAtGameTime = -1L;
    private boolean spawnSoundPlayed;
    private boolean removalTriggered;

    public SpecialEntity(EntityType<? extends SpecialEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        // With AI off it runs no goals; facing is set manually in tick.
        this.setNoAi(true);
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }
        // Scheduled on the first server tick rather than at construction, so a value read from
        // save data replaces -1 before it is used.
        if (this.despawnAtGameTime < 0L) {
            this.despawnAtGameTime = this.level().getGameTime() + LIFETIME_TICKS;
        }

        // Facing and the spawn sound need a player, but the lifetime countdown runs regardless.
        ServerPlayer nearestPlayer = this.findNearestPlayer();
        if (nearestPlayer != null) {
            this.facePlayer(nearestPlayer);
            if (!this.spawnSoundPlayed) {
                this.announceSpawnTo(nearestPlayer);
            }
        }

        if (!this.removalTriggered && this.level().getGameTime() >= this.despawnAtGameTime) {
            this.disappearWithSound(FnafVirusMod.SPECIAL_DESPAWN.get());
        }
    }

    /**
     * Public so it can be called from outside tick; the flag, which is saved, makes the sound fire
     * at most once.
     */
    public void announceSpawnTo(ServerPlayer player) {
        if (this.spawnSoundPlayed || this.level().isClientSide()) {
            return;
        }
        this.spawnSoundPlayed = true;
        player.level().playSound(
                null, player.getX(), player.getY(), player.getZ(), FnafVirusMod.ITS_ME_SOUND.get(),
                SoundSource.HOSTILE, 0.7F, 1.0F
        );
    }

    private ServerPlayer findNearestPlayer() {
        return ((ServerLevel) this.level()).players().stream()
                .filter(player -> player.isAlive() && !player.isSpectator())
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    private void facePlayer(ServerPlayer player) {
        double dx = player.getX() - this.getX();
        double dz = player.getZ() - this.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) (-Mth.atan2(player.getEyeY() - this.getEyeY(), horizontal) * Mth.RAD_TO_DEG);
        this.setYRot(yaw);
        this.setXRot(pitch);
        // Setting yRotO as well makes the new yaw apply without interpolating from the previous
        // one.
        this.yRotO = yaw;
        this.setYHeadRot(yaw);
        this.setYBodyRot(yaw);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Any hit attributed to a player triggers the surprise; damage from other sources is
        // ignored and health never drops because super is not called.
        if (this.removalTriggered || !(source.getEntity() instanceof ServerPlayer player)) {
            return false;
        }
        this.triggerSurprise(player);
        return true;
    }

    /**
     * Surprise sound at the entity, then 100 ticks (five seconds) of darkness, blindness and
     * slowness on the hitter, then discard.
     */
    private void triggerSurprise(ServerPlayer player) {
        if (this.removalTriggered) {
            return;
        }
        this.removalTriggered = true;
        this.level().playSound(
                null, this.getX(), this.getY(), this.getZ(), FnafVirusMod.SPECIAL_SURPRISE.get(),
                SoundSource.NEUTRAL, 1.0F, 1.0F
        );
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, SURPRISE_EFFECT_TICKS, 0, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, SURPRISE_EFFECT_TICKS, 0, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, SURPRISE_EFFECT_TICKS, 0, false, true));
        this.discard();
    }

    /**
     * Used for the timed despawn.
     */
    private void disappearWithSound(SoundEvent sound) {
        if (this.removalTriggered) {
            return;
        }
        this.removalTriggered = true;
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), sound, SoundSource.NEUTRAL, 1.0F, 1.0F);
        this.discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putLong(DESPAWN_AT_TAG, this.despawnAtGameTime);
        output.putBoolean(SPAWN_SOUND_PLAYED_TAG, this.spawnSoundPlayed);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key gives -1, so the next tick schedules a fresh full lifetime.
        this.despawnAtGameTime = input.getLongOr(DESPAWN_AT_TAG, -1L);
        this.spawnSoundPlayed = input.getBooleanOr(SPAWN_SOUND_PLAYED_TAG, false);
    }

    @Override
    public boolean isPushable() {
        // Stays pushable even with AI off, so players and mobs can shove it.
        return true;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Never despawns for distance, in line with setPersistenceRequired in the constructor.
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
