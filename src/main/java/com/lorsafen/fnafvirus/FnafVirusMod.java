/*
 * Registers the mod's blocks, items, sounds and entity types through deferred registers, then
 * gives those registers and three event listeners to the mod event bus when the mod is
 * constructed. Every registry entry is a holder created during static initialization, but its
 * supplier only runs later, when the registry event fires, so get() must not be called on a holder
 * before registration completes. The static switch helpers map kinds, death types and countdown
 * values to sound holders. ModEvents supplies attributes for each registered entity type and puts
 * the item into the spawn egg tab.
 */
package com.lorsafen.fnafvirus;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(FnafVirusMod.MOD_ID)
public final class FnafVirusMod {
  /**
   * Namespace for every id built by resource(), so registry names and the keys passed to setId or
   * build all share it.
   */
  public static final String MOD_ID = "fnafvirus";

  /**
   * These are keys only: they name entries in the damage type registry and register nothing here.
   */
  public static final ResourceKey<DamageType> CLEAN_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, resource("clean"));
  public static final ResourceKey<DamageType> FATAL_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, resource("fatal"));

  /**
   * Declared before every field that calls register on them, because static fields initialize in
   * text order and a later declaration would still be null when used.
   */
  public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
  public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, MOD_ID);
  public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MOD_ID);
  public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, MOD_ID);
  /**
   * Filled by the static block below; as an EnumMap it iterates in the enum's declaration order
   * when ModEvents.attributes walks it.
   */
  public static final Map<AnimatronicKind, DeferredHolder<EntityType<?>, EntityType<AnimatronicEntity>>> ENTITIES = new EnumMap<>(AnimatronicKind.class);

  /**
   * Copies bedrock's block properties, drops its loot table and sets the id on the properties; the
   * key string must match the register name, or the two would name different entries.
   */
  public static final DeferredHolder<Block, Block> SPECIAL_BEDROCK =
      BLOCKS.register("special_bedrock", () -> new SpecialBedrockBlock(BlockBehaviour.Properties
          .ofFullCopy(Blocks.BEDROCK)
          .noLootTable()
          .setId(blockKey("special_bedrock"))));
  /**
   * Stacks up to 16, and being fire resistant, a dropped stack survives fire and lava.
   */
  public static final DeferredHolder<Item, Item> ITS_ME =
      ITEMS.register("its_me", () -> new ItsMeItem(new Item.Properties()
          .stacksTo(16)
          .fireResistant()
          .setId(itemKey("its_me"))));
  /**
   * Uses the same size and tracking range as the animatronics but the MISC category and an update
   * interval of 1, so position updates are sent every tick; SPECIAL and SAVIOUR below use the same
   * settings.
   */
  public static final DeferredHolder<EntityType<?>, EntityType<EwklidddEntity>> EWKLIDDD =
      ENTITY_TYPES.register("ewkliddd", () -> EntityType.Builder.of(EwklidddEntity::new, MobCategory.MISC)
          .sized(0.6f, 1.8f)
          .fireImmune()
          .clientTrackingRange(12)
          .updateInterval(1)
          .build(entityKey("ewkliddd")));
  public static final DeferredHolder<EntityType<?>, EntityType<SpecialEntity>> SPECIAL =
      ENTITY_TYPES.register("special", () -> EntityType.Builder.of(SpecialEntity::new, MobCategory.MISC)
          .sized(0.6f, 1.8f)
          .fireImmune()
          .clientTrackingRange(12)
          .updateInterval(1)
          .build(entityKey("special")));
  public static final DeferredHolder<EntityType<?>, EntityType<SaviourEntity>> SAVIOUR =
      ENTITY_TYPES.register("saviour", () -> EntityType.Builder.of(SaviourEntity::new, MobCategory.MISC)
          .sized(0.6f, 1.8f)
          .fireImmune()
          .clientTrackingRange(12)
          .updateInterval(1)
          .build(entityKey("saviour")));

  public static final DeferredHolder<SoundEvent, SoundEvent> GLOBAL_SPAWN = sound("global_spawn");
  public static final DeferredHolder<SoundEvent, SoundEvent> ITS_ME_SOUND = sound("its_me");
  public static final DeferredHolder<SoundEvent, SoundEvent> PLAYER_DIED = sound("player_died");
  public static final DeferredHolder<SoundEvent, SoundEvent> MENU_SONG = sound("menu_song");
  public static final DeferredHolder<SoundEvent, SoundEvent> FUN_BEAR_SPAWN = sound("fun_bear_spawn");
  public static final DeferredHolder<SoundEvent, SoundEvent> BONNY_SPAWN = sound("bonny_spawn");
  public static final DeferredHolder<SoundEvent, SoundEvent> CHICK_SPAWN = sound("chick_spawn");
  public static final DeferredHolder<SoundEvent, SoundEvent> OXY_PIRATE_SPAWN = sound("oxy_pirate_spawn");
  public static final DeferredHolder<SoundEvent, SoundEvent> BUDDY_SPAWN = sound("buddy_spawn");
  public static final DeferredHolder<SoundEvent, SoundEvent> BUDDY_CHASE_RUN = sound("buddy_chase_run");
  public static final DeferredHolder<SoundEvent, SoundEvent> FUN_BEAR_DEATH = sound("fun_bear_death");
  public static final DeferredHolder<SoundEvent, SoundEvent> BONNY_DEATH = sound("bonny_death");
  public static final DeferredHolder<SoundEvent, SoundEvent> CHICK_DEATH = sound("chick_death");
  public static final DeferredHolder<SoundEvent, SoundEvent> OXY_PIRATE_DEATH = sound("oxy_pirate_death");
  public static final DeferredHolder<SoundEvent, SoundEvent> BUDDY_DEATH = sound("buddy_death");
  public static final DeferredHolder<SoundEvent, SoundEvent> BUDDY_3_DAYS_LEFT = sound("buddy_3_days_left");
  public static final DeferredHolder<SoundEvent, SoundEvent> BUDDY_2_DAYS_LEFT = sound("buddy_2_days_left");
  public static final DeferredHolder<SoundEvent, SoundEvent> BUDDY_1_DAY_LEFT = sound("buddy_1_day_left");
  public static final DeferredHolder<SoundEvent, SoundEvent> BUDDY_0_DAYS_LEFT = sound("buddy_0_days_left");
  /**
   * Five walk variants at indices 0 to 4; CAVE_WALK_SOUNDS below has four, at 0 to 3.
   */
  public static final DeferredHolder<SoundEvent, SoundEvent>[] WALK_SOUNDS = new DeferredHolder[] {
      sound("walk_1"),
      sound("walk_2"),
      sound("walk_3"),
      sound("walk_4"),
      sound("walk_5")
  };
  public static final DeferredHolder<SoundEvent, SoundEvent>[] CAVE_WALK_SOUNDS = new DeferredHolder[] {
      sound("cave_walk_1"),
      sound("cave_walk_2"),
      sound("cave_walk_3"),
      sound("cave_walk_4")
  };
  public static final DeferredHolder<SoundEvent, SoundEvent> OXY_PIRATE_DUM_DUM = sound("oxy_pirate_dum_dum");
  public static final DeferredHolder<SoundEvent, SoundEvent> OXY_PIRATE_RUN = sound("oxy_pirate_run");
  public static final DeferredHolder<SoundEvent, SoundEvent> EWKLIDDD_SPAWN = sound("ewkliddd_spawn");
  public static final DeferredHolder<SoundEvent, SoundEvent> EWKLIDDD_SCREAMER = sound("ewkliddd_screamer");
  public static final DeferredHolder<SoundEvent, SoundEvent> SPECIAL_DESPAWN = sound("special_despawn");
  public static final DeferredHolder<SoundEvent, SoundEvent> SPECIAL_SURPRISE = sound("special_surprise");

  // One monster entity type per animatronic kind, registered under the kind's id.
  static {
    for (AnimatronicKind kind : AnimatronicKind.values()) {
      // The factory lambda captures the loop's kind, so each registered type constructs entities
      // bound to its own kind; for example, the BONNY type always builds an AnimatronicEntity with
      // kind BONNY.
      var type = ENTITY_TYPES.register(kind.id(), () -> EntityType.Builder.of((entityType, level) -> new AnimatronicEntity(entityType, level, kind), MobCategory.MONSTER)
          .sized(0.6f, 1.8f)
          .fireImmune()
          .clientTrackingRange(12)
          .build(entityKey(kind.id())));
      ENTITIES.put(kind, type);
    }
  }

  /**
   * The registers must be attached to the bus here, before registry events fire; otherwise the
   * holders above never resolve and their get() calls fail.
   */
  public FnafVirusMod(IEventBus modBus) {
    ENTITY_TYPES.register(modBus);
    BLOCKS.register(modBus);
    ITEMS.register(modBus);
    SOUNDS.register(modBus);
    modBus.addListener(ModEvents::attributes);
    modBus.addListener(ModEvents::creativeTab);
    modBus.addListener(FnafNetwork::register);
  }

  /**
   * Uses the same id for the registry name and the sound location; a variable range event lets the
   * hearing distance grow with playback volume.
   */
  private static DeferredHolder<SoundEvent, SoundEvent> sound(String id) {
    var location = resource(id);
    return SOUNDS.register(id, () -> SoundEvent.createVariableRangeEvent(location));
  }

  private static Identifier resource(String path) {
    return Identifier.fromNamespaceAndPath(MOD_ID, path);
  }

  private static ResourceKey<Item> itemKey(String path) {
    return ResourceKey.create(Registries.ITEM, resource(path));
  }

  private static ResourceKey<Block> blockKey(String path) {
    return ResourceKey.create(Registries.BLOCK, resource(path));
  }

  private static ResourceKey<EntityType<?>> entityKey(String path) {
    return ResourceKey.create(Registries.ENTITY_TYPE, resource(path));
  }

  /**
   * A switch expression over an enum with no default must be exhaustive, so adding a kind forces a
   * new case here.
   */
  public static SoundEvent spawnSound(AnimatronicKind kind) {
    return switch (kind) {
      case FUN_BEAR -> FUN_BEAR_SPAWN.get();
      case BONNY -> BONNY_SPAWN.get();
      case CHICK -> CHICK_SPAWN.get();
      case OXY_PIRATE -> OXY_PIRATE_SPAWN.get();
      case BUDDY -> BUDDY_SPAWN.get();
    };
  }

  /**
   * Uses the same exhaustive switch, keyed by DeathVideoType, with PLAYER_DIED mapped to the
   * generic player death sound.
   */
  public static SoundEvent deathSound(DeathVideoType type) {
    return switch (type) {
      case PLAYER_DIED -> PLAYER_DIED.get();
      case FUN_BEAR -> FUN_BEAR_DEATH.get();
      case BONNY -> BONNY_DEATH.get();
      case CHICK -> CHICK_DEATH.get();
      case OXY_PIRATE -> OXY_PIRATE_DEATH.get();
      case BUDDY -> BUDDY_DEATH.get();
    };
  }

  /**
   * Any value other than 3, 2 or 1 falls to the zero-days sound; for example, 0, -1 and 5 all
   * return BUDDY_0_DAYS_LEFT.
   */
  public static SoundEvent buddyCountdownSound(int daysLeft) {
    return switch (daysLeft) {
      case 3 -> BUDDY_3_DAYS_LEFT.get();
      case 2 -> BUDDY_2_DAYS_LEFT.get();
      case 1 -> BUDDY_1_DAY_LEFT.get();
      default -> BUDDY_0_DAYS_LEFT.get();
    };
  }

  /**
   * Holds static listeners only; the private constructor keeps it from being instantiated.
   */
  public static final class ModEvents {
    private ModEvents() {}

    /**
     * The loop covers every animatronic type in ENTITIES, and the three lines after it cover the
     * remaining types registered above. Each type gets its own freshly built attribute map.
     */
    public static void attributes(EntityAttributeCreationEvent event) {
      for (var type : ENTITIES.values()) {
        event.put(type.get(), AnimatronicEntity.createAttributes().build());
      }
      event.put(EWKLIDDD.get(), EwklidddEntity.createAttributes().build());
      event.put(SPECIAL.get(), SpecialEntity.createAttributes().build());
      event.put(SAVIOUR.get(), SaviourEntity.createAttributes().build());
    }

    /**
     * The event fires for each tab being built; only the spawn egg tab receives the item, and
     * every other tab is left unchanged.
     */
    public static void creativeTab(BuildCreativeModeTabContentsEvent event) {
      if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
        event.accept(ITS_ME.get());
      }
    }
  }
}
