// Stand-in for the game's base entity, not the real class.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;
    private int id;
    private UUID uuid = UUID.randomUUID();
    private final CompoundTag persistentData = new CompoundTag();
    protected final RandomSource random = RandomSource.create();
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private Pose pose = Pose.STANDING;
    private EntityDimensions dimensions;
    public int tickCount;
    public boolean noPhysics;
    public boolean horizontalCollision;
    private boolean onGround;
    private boolean noGravity;
    private boolean sprinting;
    public double fallDistance;
    private int remainingFireTicks;
    private RemovalReason removalReason;
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = getDefaultDimensions(pose);
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        physics();
    }

    void physics() {
        applyMotion();
    }

    final void applyMotion() {
        if (noPhysics) {
            setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
            return;
        }
        if (!noGravity) {
            deltaMovement = deltaMovement.add(0.0D, -0.08D, 0.0D);
        }
        move(deltaMovement);
        // Friction and air drag, so motion nobody keeps up dies out and falls reach a top speed.
        double friction = onGround ? 0.546D : 0.91D;
        deltaMovement = new Vec3(deltaMovement.x * friction, deltaMovement.y * 0.98D, deltaMovement.z * friction);
    }

    private void move(Vec3 m) {
        double[] box = box();
        double dy = clip(box, 1, m.y);
        // X always goes before z here, while the game, after y, moves along the horizontal axis
        // with the larger motion first, so corner collisions can end in other places.
        double dx = clip(box, 0, m.x);
        double dz = clip(box, 2, m.z);
        boolean ground = m.y < 0.0D && dy != m.y;
        if ((dx != m.x || dz != m.z) && (ground || onGround) && maxUpStep() > 0.0F) {
            double[] stepped = box();
            double up = clip(stepped, 1, maxUpStep());
            double sx = clip(stepped, 0, m.x);
            double sz = clip(stepped, 2, m.z);
            double down = clip(stepped, 1, -up);
            if (sx * sx + sz * sz > dx * dx + dz * dz) {
                dx = sx;
                dz = sz;
                dy = up + down;
                ground = true;
            }
        }
        horizontalCollision = dx != m.x || dz != m.z;
        onGround = ground;
        setPos(x + dx, y + dy, z + dz);
        deltaMovement = new Vec3(dx != m.x ? 0.0D : m.x, dy != m.y ? 0.0D : m.y, dz != m.z ? 0.0D : m.z);
    }

    private double[] box() {
        double half = dimensions.width() / 2.0D;
        return new double[] {x - half, y, z - half, x + half, y + dimensions.height(), z + half};
    }

    // Moves box along axis (0 x, 1 y, 2 z) by up to d, stopping at the first colliding block.
    private double clip(double[] box, int axis, double d) {
        if (d != 0.0D) {
            double[] swept = box.clone();
            swept[d > 0.0D ? axis + 3 : axis] += d;
            int[] lo = new int[3];
            int[] hi = new int[3];
            for (int i = 0; i < 3; i++) {
                lo[i] = Mth.floor(swept[i] + 1.0E-7D);
                hi[i] = Mth.floor(swept[i + 3] - 1.0E-7D);
            }
            for (int bx = lo[0]; bx <= hi[0]; bx++) {
                for (int by = lo[1]; by <= hi[1]; by++) {
                    for (int bz = lo[2]; bz <= hi[2]; bz++) {
                        if (!collides(new BlockPos(bx, by, bz))) {
                            continue;
                        }
                        int c = axis == 0 ? bx : axis == 1 ? by : bz;
                        if (d > 0.0D && c >= box[axis + 3] - 1.0E-7D) {
                            d = Math.min(d, c - box[axis + 3]);
                        } else if (d < 0.0D && c + 1 <= box[axis] + 1.0E-7D) {
                            d = Math.max(d, c + 1 - box[axis]);
                        }
                    }
                }
            }
        }
        box[axis] += d;
        box[axis + 3] += d;
        return d;
    }

    /**
     * Any block with a non-empty collision shape counts as a full cube in this stub, while the
     * game collides against the shape itself, so slabs, fences and the like stop the box at their
     * real bounds.
     */
    boolean collides(BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    public boolean startRiding(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityMountEvent(this, entity, level, true)).isCanceled()) {
            return false;
        }
        // Only this entity's vehicle is set here, while the game also checks that the mount is
        // allowed and adds this entity to the vehicle's passengers.
        vehicle = entity;
        return true;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public void save(ValueOutput output) {
        // The tag helpers hold no doubles or floats, so those are stored as their bits.
        output.storeNullable("UUID", UUIDUtil.CODEC, uuid);
        output.putLong("PosX", Double.doubleToLongBits(x));
        output.putLong("PosY", Double.doubleToLongBits(y));
        output.putLong("PosZ", Double.doubleToLongBits(z));
        output.putInt("YRot", Float.floatToIntBits(yRot));
        output.putInt("XRot", Float.floatToIntBits(xRot));
        output.putBoolean("NoGravity", noGravity);
        output.putInt("Fire", remainingFireTicks);
        output.storeNullable("NeoForgeData", CompoundTag.CODEC, persistentData.copy());
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        input.read("UUID", UUIDUtil.CODEC).ifPresent(this::setUUID);
        snapTo(Double.longBitsToDouble(input.getLongOr("PosX", 0L)), Double.longBitsToDouble(input.getLongOr("PosY", 0L)),
                Double.longBitsToDouble(input.getLongOr("PosZ", 0L)), Float.intBitsToFloat(input.getIntOr("YRot", 0)),
                Float.intBitsToFloat(input.getIntOr("XRot", 0)));
        noGravity = input.getBooleanOr("NoGravity", false);
        remainingFireTicks = input.getIntOr("Fire", 0);
        input.read("NeoForgeData", CompoundTag.CODEC)
                .ifPresent(data -> data.keySet().forEach(key -> persistentData.put(key, data.get(key).copy())));
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    public boolean shouldBeSaved() {
        return !isRemoved();
    }

    public Level level() {
        return level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public RandomSource getRandom() {
        return random;
    }

    public Component getName() {
        return Component.translatable("entity." + String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type)).replace(':', '.'));
    }

    public DamageSources damageSources() {
        return new DamageSources();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        // Always 0.85 of the box height here, while the game uses each type's eye height, which
        // often differs; a player of height 1.8 gets 1.53 here against 1.62 in the game.
        return y + dimensions.height() * 0.85D;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public AABB getBoundingBox() {
        double[] b = box();
        return new AABB(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        double pitch = xRot * Mth.DEG_TO_RAD;
        double yaw = -yRot * Mth.DEG_TO_RAD;
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void markHurt() {
    }

    public boolean onGround() {
        return onGround;
    }

    public float maxUpStep() {
        return 0.0F;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return type.dimensions;
    }

    public void refreshDimensions() {
        dimensions = getDefaultDimensions(pose);
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
    }

    public boolean isInWater() {
        // Always false in this stub, while the game reports whether the entity touches water.
        return false;
    }

    public boolean isInLava() {
        return false;
    }

    public void setAirSupply(int airSupply) {
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean hurt(DamageSource source, float amount) {
        return level instanceof ServerLevel serverLevel && hurtServer(serverLevel, source, amount);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isRemoved();
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_WITH_PLAYER
    }
}
