// Stand-in for the game's save-data reader, not the real class; it reads from a CompoundTag.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

public class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public int getIntOr(String key, int defaultValue) {
        return tag.getIntOr(key, defaultValue);
    }

    public long getLongOr(String key, long defaultValue) {
        return tag.getLongOr(key, defaultValue);
    }

    public boolean getBooleanOr(String key, boolean defaultValue) {
        return tag.getBooleanOr(key, defaultValue);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        if (!tag.contains(key)) {
            return Optional.empty();
        }
        try {
            return Optional.of(codec.decode(tag.get(key)));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }
}
