// Stand-in for the game's access to data-driven registries, not the real class.
package net.minecraft.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.damagesource.DamageType;

public class RegistryAccess {
    private static final Registry<DamageType> DAMAGE_TYPES = new Registry<>(Registries.DAMAGE_TYPE, RegistryAccess::loadDamageType);
    private static final Registry<WorldClock> WORLD_CLOCKS = new Registry<>(Registries.WORLD_CLOCK, null);
    /**
     * The game's registry access holds every data-driven registry, while this one holds just
     * damage types and world clocks.
     */
    private static final Map<ResourceKey<?>, Registry<?>> REGISTRIES =
        Map.of(Registries.DAMAGE_TYPE, DAMAGE_TYPES, Registries.WORLD_CLOCK, WORLD_CLOCKS);

    static {
        WORLD_CLOCKS.register(WorldClocks.OVERWORLD.location(), new WorldClock());
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = (Registry<T>) REGISTRIES.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key.location());
        }
        return registry;
    }

    // Reads data/<namespace>/damage_type/<path>.json from the class path.
    private static DamageType loadDamageType(Identifier id) {
        // The game loads damage types from data packs when a world loads, but here each is parsed
        // from the class path on first lookup, reading only message_id and exhaustion.
        String path = "data/" + id.getNamespace() + "/damage_type/" + id.getPath() + ".json";
        InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
        if (stream == null) {
            throw new IllegalStateException("Missing damage type file " + path);
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            return new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat());
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read " + path, e);
        }
    }
}
