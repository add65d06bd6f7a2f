// Stand-in for the game's registry, not the real class.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Function<Identifier, T> loader;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();

    // loader fills in missing entries on demand (data-driven registries); null for built-in ones
    public Registry(ResourceKey<? extends Registry<T>> key, Function<Identifier, T> loader) {
        this.key = key;
        this.loader = loader;
    }

    public synchronized T register(Identifier id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        }
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public Identifier getKey(T value) {
        return ids.get(value);
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public T getValue(Identifier id) {
        return byId.get(id);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public synchronized Holder.Reference<T> getOrThrow(ResourceKey<T> entryKey) {
        Identifier id = entryKey.location();
        T value = byId.get(id);
        // The game never loads a missing entry on lookup and just throws, but here a loader
        // registers it on first use.
        if (value == null && loader != null) {
            value = register(id, loader.apply(id));
        }
        if (value == null) {
            throw new IllegalStateException("Missing key in " + key.location() + ": " + id);
        }
        return new Holder.Reference<>(entryKey, value);
    }
}
