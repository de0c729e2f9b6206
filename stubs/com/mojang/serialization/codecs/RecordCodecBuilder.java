// Stand-in for DataFixerUpper's RecordCodecBuilder: a field codec with its getter, grouped into a record codec.
package com.mojang.serialization.codecs;

import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) { this.codec = codec; this.getter = getter; }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) { return builder.apply(new Instance<>()); }

    public static final class Instance<O> {
        /**
         * Only two fields can be grouped here; DataFixerUpper's Instance groups up to sixteen.
         */
        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) { return new P2<>(a, b); }
    }

    public record P2<O, A, B>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
        public MapCodec<O> apply(Instance<O> instance, BiFunction<A, B, O> constructor) {
            return new MapCodec<>(json -> constructor.apply(a.codec.decode(json), b.codec.decode(json)),
                (value, json) -> b.codec.encode(b.getter.apply(value), a.codec.encode(a.getter.apply(value), json)));
        }
    }
}
