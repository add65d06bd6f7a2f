// Stand-in for the game's living entity, not the real class.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private DamageSource lastDamageSource;
    protected boolean dead;
    public int deathTime;
    public float yHeadRot;
    public float yBodyRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = DefaultAttributes.getSupplier(type);
        health = getMaxHealth();
    }

    @Override
    void physics() {
        if (isDeadOrDying() && ++deathTime >= 20 && !(this instanceof Player)) {
            remove(RemovalReason.KILLED);
        }
        effects.replaceAll((effect, instance) -> new MobEffectInstance(effect, instance.getDuration() - 1,
                instance.getAmplifier(), instance.isAmbient(), instance.isVisible()));
        effects.values().removeIf(instance -> instance.getDuration() <= 0);
        steer();
        travel(Vec3.ZERO);
    }

    void steer() {
    }

    public void travel(Vec3 movement) {
        applyMotion();
    }

    public double getAttributeValue(Attribute attribute) {
        return attributes.getValue(attribute);
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage comes off health in full, with no armor, effects or post-hit invulnerability
        // time, all of which the game applies.
        if (isInvulnerableTo(level, source) || isDeadOrDying()) {
            return false;
        }
        lastDamageSource = source;
        setHealth(health - amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE);
    }

    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    public void die(DamageSource source) {
        // Drops start as an empty list with no loot table, so only items that event handlers add
        // get spawned, while the game fills the list first.
        if (dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        if (this instanceof Mob && level() instanceof ServerLevel level) {
            List<ItemEntity> drops = new ArrayList<>();
            if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)).isCanceled()) {
                drops.forEach(level::addFreshEntity);
            }
        }
    }

    /**
     * An existing instance of the effect is replaced outright and true always returns, while the
     * game keeps the stronger or longer one and can refuse it.
     */
    public boolean addEffect(MobEffectInstance instance) {
        effects.put(instance.getEffect(), instance);
        return true;
    }

    public boolean hasEffect(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance getEffect(MobEffect effect) {
        return effects.get(effect);
    }

    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    /**
     * Points every tenth of a block along the eye-to-eye ray are tested against whole blocks,
     * where the game clips against block shapes.
     */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 ray = other.getEyePosition().subtract(from);
        int steps = (int) Math.ceil(ray.length() / 0.1D);
        for (int i = 1; i < steps; i++) {
            Vec3 point = from.add(ray.scale(i / (double) steps));
            if (collides(BlockPos.containing(point.x, point.y, point.z))) {
                return false;
            }
        }
        return true;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    @Override
    public float maxUpStep() {
        return 0.6F;
    }

    protected float getJumpPower() {
        return 0.42F;
    }

    protected void jumpFromGround() {
        setDeltaMovement(getDeltaMovement().x, getJumpPower(), getDeltaMovement().z);
    }

    protected float getWaterSlowDown() {
        return 0.8F;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Health", Float.floatToIntBits(health));
        CompoundTag active = new CompoundTag();
        effects.values().forEach(i -> active.put(i.getEffect().id(), new IntArrayTag(new int[] {i.getDuration(),
                i.getAmplifier(), i.isAmbient() ? 1 : 0, i.isVisible() ? 1 : 0})));
        output.storeNullable("active_effects", CompoundTag.CODEC, active);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        health = Float.intBitsToFloat(input.getIntOr("Health", Float.floatToIntBits(health)));
        input.read("active_effects", CompoundTag.CODEC).ifPresent(active -> active.keySet().forEach(id -> {
            int[] v = ((IntArrayTag) active.get(id)).getAsIntArray();
            effects.put(new MobEffect(id), new MobEffectInstance(new MobEffect(id), v[0], v[1], v[2] != 0, v[3] != 0));
        }));
    }
}
