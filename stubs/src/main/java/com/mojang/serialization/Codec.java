// Stand-in for DataFixerUpper's codec, not the real class; it encodes to and decodes from NBT tags only.
package com.mojang.serialization;

import java.util.Objects;
import java.util.function.Function;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    /**
     * Each constant reads only its own tag type, whereas DataFixerUpper codecs over NBT read a
     * number from any numeric tag.
     */
    Codec<Boolean> BOOL = of(value -> new ByteTag((byte) (value ? 1 : 0)), tag -> tag instanceof ByteTag b ? b.value() != 0 : null);
    Codec<Integer> INT = of(IntTag::new, tag -> tag instanceof IntTag i ? i.value() : null);
    Codec<Long> LONG = of(LongTag::new, tag -> tag instanceof LongTag l ? l.value() : null);

    Tag encode(A value);

    // Throws IllegalArgumentException when the tag has the wrong form.
    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override
            public Tag encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Tag tag) {
                A value = tag == null ? null : decoder.apply(tag);
                if (value == null) {
                    throw new IllegalArgumentException("Cannot decode " + tag);
                }
                return value;
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public void encode(A value, CompoundTag into) {
                if (!Objects.equals(value, defaultValue)) {
                    into.put(name, codec.encode(value));
                }
            }

            @Override
            public A decode(CompoundTag from) {
                return from.contains(name) ? codec.decode(from.get(name)) : defaultValue;
            }
        };
    }
}
