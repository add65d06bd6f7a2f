// Stand-in for the game's server-side level, not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private DimensionDataStorage dataStorage = new DimensionDataStorage();
    // What the last save wrote: each saved entity's type and tag.
    private final List<SavedEntity> savedEntities = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public long getOverworldClockTime() {
        return server.clockManager().getTotalTicks(overworldClock());
    }

    private Holder<WorldClock> overworldClock() {
        return server.registryAccess().lookupOrThrow(Registries.WORLD_CLOCK).getOrThrow(WorldClocks.OVERWORLD);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public ServerPlayer getPlayerByUUID(UUID id) {
        for (ServerPlayer player : players()) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // The position is ignored and a fresh instance is returned here, while the game's level
        // derives local difficulty from the world difficulty, the time and the chunk's inhabited
        // time.
        return new DifficultyInstance();
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        entities.remove(player);
    }

    // One server tick of this level.
    public void tick() {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) {
                continue;
            }
            entity.tick();
            if (entity instanceof ServerPlayer player) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            }
        }
        entities.removeIf(Entity::isRemoved);
        gameTime++;
        if (this == server.overworld()) {
            server.clockManager().setTotalTicks(overworldClock(), getOverworldClockTime() + 1L);
        }
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    // Saves the saved data and every non-player entity that wants saving (players rejoin instead).
    public void save() {
        dataStorage.saveAll();
        savedEntities.clear();
        for (Entity entity : entities) {
            if (!(entity instanceof ServerPlayer) && !entity.isRemoved() && entity.shouldBeSaved()) {
                CompoundTag tag = new CompoundTag();
                entity.save(new ValueOutput(tag));
                savedEntities.add(new SavedEntity(entity.getType(), tag));
            }
        }
    }

    // For tests: as after a restart, the saved data and non-player entities come back from the last save.
    public void reload() {
        DimensionDataStorage reloaded = new DimensionDataStorage();
        reloaded.stored.putAll(dataStorage.stored);
        dataStorage = reloaded;
        entities.removeIf(entity -> !(entity instanceof ServerPlayer));
        for (SavedEntity saved : savedEntities) {
            Entity entity = saved.type().create(this, EntitySpawnReason.LOAD);
            entity.load(new ValueInput(saved.tag()));
            addFreshEntity(entity);
        }
    }

    // For tests: a natural spawn, skipped when a FinalizeSpawnEvent listener cancels it.
    public Mob spawnNaturally(EntityType<? extends Mob> type, double x, double y, double z) {
        Mob mob = type.create(this, EntitySpawnReason.NATURAL);
        mob.snapTo(x, y, z, 0.0F, 0.0F);
        DifficultyInstance difficulty = getCurrentDifficultyAt(mob.blockPosition());
        FinalizeSpawnEvent event = NeoForge.EVENT_BUS.post(
                new FinalizeSpawnEvent(mob, this, x, y, z, difficulty, EntitySpawnReason.NATURAL, null));
        if (event.isSpawnCancelled()) {
            return null;
        }
        mob.finalizeSpawn(this, difficulty, EntitySpawnReason.NATURAL, null);
        addFreshEntity(mob);
        return mob;
    }

    private record SavedEntity(EntityType<?> type, CompoundTag tag) {
    }
}
