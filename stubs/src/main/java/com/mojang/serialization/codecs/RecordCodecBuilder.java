// Stand-in for DataFixerUpper's record codec builder, not the real class.
package com.mojang.serialization.codecs;

import java.util.function.Function;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.nbt.CompoundTag;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        MapCodec<O> fields = builder.apply(new Instance<>()).codec;
        return Codec.of(value -> {
            CompoundTag tag = new CompoundTag();
            fields.encode(value, tag);
            return tag;
        }, tag -> tag instanceof CompoundTag compound ? fields.decode(compound) : null);
    }

    private void encodeField(O value, CompoundTag into) {
        codec.encode(getter.apply(value), into);
    }

    public static final class Instance<O> {
        private Instance() {
        }

        /**
         * Only a five-field group exists in this stub, whereas DataFixerUpper's Instance has group
         * overloads for one up to sixteen fields.
         */
        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) {
            return new P5<>(f1, f2, f3, f4, f5);
        }
    }

    public record P5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
            RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> function) {
            MapCodec<O> codec = new MapCodec<>() {
                @Override
                public void encode(O value, CompoundTag into) {
                    f1.encodeField(value, into);
                    f2.encodeField(value, into);
                    f3.encodeField(value, into);
                    f4.encodeField(value, into);
                    f5.encodeField(value, into);
                }

                @Override
                public O decode(CompoundTag from) {
                    return function.apply(f1.codec.decode(from), f2.codec.decode(from), f3.codec.decode(from),
                        f4.codec.decode(from), f5.codec.decode(from));
                }
            };
            return new RecordCodecBuilder<>(codec, Function.identity());
        }
    }

    @FunctionalInterface
    public interface Function5<T1, T2, T3, T4, T5, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }
}
