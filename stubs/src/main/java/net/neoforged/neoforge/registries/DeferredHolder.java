// Stand-in for NeoForge's deferred registry entry, not the real class.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.Identifier;

/**
 * Holds a value only after DeferredRegister binds it.
 */
public class DeferredHolder<R, T extends R> {
    private final Identifier id;
    private T value;

    DeferredHolder(Identifier id) {
        this.id = id;
    }

    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry not present: " + id);
        }
        return value;
    }

    Identifier id() {
        return id;
    }

    void bind(T value) {
        this.value = value;
    }
}
