// Stand-in for the game's level: sparse blocks, entities, weather, time and logs, not the real class.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;

    public final RandomSource random = RandomSource.create();
    // Readable logs of what the level played and signalled.
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    public final List<LevelEvent> levelEvents = new ArrayList<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    // Every level here is overworld-like.
    private final DimensionType dimensionType = new DimensionType(true);
    private int nextEntityId = 1;
    private boolean raining;
    private boolean thundering;

    public abstract RegistryAccess registryAccess();

    public abstract long getOverworldClockTime();

    // The client's level is its own type here, so every Level is a server level.
    public boolean isClientSide() {
        return false;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MAX_Y;
    }

    public long getGameTime() {
        return gameTime;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    // Flags (neighbour updates, client sync) have no meaning here; returns whether the block changed.
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < MIN_Y || pos.getY() > MAX_Y || getBlockState(pos).equals(state)) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.immutable(), state);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    // No block drops items here, so dropping changes nothing; the break is logged as event 2001.
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        if (getBlockState(pos).isAir()) {
            return false;
        }
        levelEvent(breaker, 2001, pos, 0);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category,
            float volume, float pitch) {
        playedSounds.add(new PlayedSound(sound, category, x, y, z, volume, pitch));
    }

    public void levelEvent(Entity source, int type, BlockPos pos, int data) {
        levelEvents.add(new LevelEvent(type, pos.immutable(), data));
    }

    public boolean isRaining() {
        return raining;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    // True when nothing but air is at or above the position.
    public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY(); y <= MAX_Y; y++) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) {
                return false;
            }
        }
        return true;
    }

    // 0 under any non-air block above; else sky light, 15 by day (clock time mod 24000 below 13000), 4 by night.
    public int getMaxLocalRawBrightness(BlockPos pos) {
        if (!canSeeSky(pos.above())) {
            return 0;
        }
        return Math.floorMod(getOverworldClockTime(), 24000L) < 13000L ? 15 : 4;
    }

    // Tests the entity's box against the full cubes of colliding blocks (touching faces do not collide).
    public boolean noCollision(Entity entity) {
        AABB box = entity.getBoundingBox();
        for (int x = Mth.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entity.setId(nextEntityId++);
        entities.add(entity);
        return true;
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public record PlayedSound(SoundEvent sound, SoundSource source, double x, double y, double z, float volume,
            float pitch) {
    }

    public record LevelEvent(int type, BlockPos pos, int data) {
    }
}
