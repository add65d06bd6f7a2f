// Stand-in for the game's UUID helpers, not the real class.
package net.minecraft.core;

import java.util.UUID;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.IntArrayTag;

public final class UUIDUtil {
    /**
     * A wrong tag decodes to null here, where the game's codec reports an error result.
     */
    public static final Codec<UUID> CODEC = Codec.of(uuid -> new IntArrayTag(new int[] {
        (int) (uuid.getMostSignificantBits() >> 32), (int) uuid.getMostSignificantBits(),
        (int) (uuid.getLeastSignificantBits() >> 32), (int) uuid.getLeastSignificantBits()
    }), tag -> tag instanceof IntArrayTag array && array.getAsIntArray().length == 4 ? fromInts(array.getAsIntArray()) : null);

    private UUIDUtil() {
    }

    private static UUID fromInts(int[] ints) {
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }
}
