// Stand-in for the game's compound NBT tag, not the real class.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.mojang.serialization.Codec;

public final class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.of(tag -> tag, tag -> tag instanceof CompoundTag c ? c : null);
    private final Map<String, Tag> tags = new HashMap<>();

    public Set<String> keySet() {
        return tags.keySet();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public void putInt(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, new LongTag(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    public int getIntOr(String key, int defaultValue) {
        // Only an IntTag counts here, while the game's compound also reads other numeric tags as
        // an int.
        return tags.get(key) instanceof IntTag tag ? tag.value() : defaultValue;
    }

    public long getLongOr(String key, long defaultValue) {
        return tags.get(key) instanceof LongTag tag ? tag.value() : defaultValue;
    }

    public boolean getBooleanOr(String key, boolean defaultValue) {
        return tags.get(key) instanceof ByteTag tag ? tag.value() != 0 : defaultValue;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tags.equals(tag.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
