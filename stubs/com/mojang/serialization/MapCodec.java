// Stand-in for DataFixerUpper's MapCodec: a value as fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class MapCodec<A> {
    private final Function<JsonObject, A> decoder;
    private final BiFunction<A, JsonObject, JsonObject> encoder;

    public MapCodec(Function<JsonObject, A> decoder, BiFunction<A, JsonObject, JsonObject> encoder) {
        this.decoder = decoder; this.encoder = encoder;
    }

    /**
     * Returns the bare value, not a DataResult as in DataFixerUpper.
     */
    public A decode(JsonObject json) { return decoder.apply(json); }
    public JsonObject encode(A value, JsonObject prefix) { return encoder.apply(value, prefix); }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(this, getter); }
}
