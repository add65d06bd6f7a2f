/*
 * Loads the mod once and checks exact counts and properties of what it registers: eight entity
 * types with attribute suppliers, a bedrock-strength block without loot, a stack-of-16
 * fire-resistant item listed only in the spawn eggs tab, 34 sounds, nine network payloads that all
 * use version "9", renderers and a GUI layer. Because the counts are exact, adding or removing any
 * registration means updating this test.
 */
package com.lorsafen.fnafvirus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class ModLoadTest {
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("fnafvirus", path);
    }

    @Test
    void loadingRegistersEverythingTheModOffers() {
        TestWorld.load();

        for (String name : List.of("fun_bear", "bonny", "chick", "oxy_pirate", "buddy", "ewkliddd", "special", "saviour")) {
            var type = BuiltInRegistries.ENTITY_TYPE.getValue(id(name));
            assertNotNull(type, name);
            // Each listed type needs a default attribute supplier, which the game requires before
            // a living mob of that type can be created.
            assertNotNull(DefaultAttributes.getSupplier(type), name);
        }
        // Exactly eight types in the namespace, so the list above covers all of them.
        assertEquals(8, BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(key -> key.getNamespace().equals("fnafvirus")).count());

        Block bedrock = BuiltInRegistries.BLOCK.getValue(id("special_bedrock"));
        // Breaking speed is read from the default states with null level and position and must
        // equal vanilla bedrock's.
        assertEquals(Blocks.BEDROCK.defaultBlockState().getDestroySpeed(null, null), bedrock.defaultBlockState().getDestroySpeed(null, null));
        assertFalse(bedrock.hasLootTable());

        Item itsMe = BuiltInRegistries.ITEM.getValue(id("its_me"));
        assertEquals(16, itsMe.getDefaultMaxStackSize());
        assertTrue(itsMe.isFireResistant());
        // For every creative tab, the item is present exactly when the tab is the spawn eggs tab.
        ModLoader.creativeTabs().forEach((tab, items) ->
            assertEquals(tab == CreativeModeTabs.SPAWN_EGGS, items.contains(itsMe), tab.toString()));

        assertEquals(34, BuiltInRegistries.SOUND_EVENT.keySet().stream().filter(key -> key.getNamespace().equals("fnafvirus")).count());

        // Gathers the distinct versions of the mod's payload registrations; a set holding only "9"
        // means they all share that version.
        Set<String> versions = PayloadRegistrar.registrations().values().stream()
            .filter(registration -> registration.type().id().getNamespace().equals("fnafvirus"))
            .map(PayloadRegistrar.Registration::version)
            .collect(Collectors.toSet());
        assertEquals(Set.of("9"), versions);
        assertEquals(9, PayloadRegistrar.registrations().keySet().stream().filter(type -> type.id().getNamespace().equals("fnafvirus")).count());

        // Counts renderers over everything loaded, not only those in the mod's namespace.
        assertEquals(8, ModLoader.renderers().size());
        assertTrue(ModLoader.guiLayers().containsKey(id("buddy_message")));
    }
}
