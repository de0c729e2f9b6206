// Stand-in for DataFixerUpper's Codec: a value to and from Gson's JSON tree.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.function.Function;

public final class Codec<A> {
    public static final Codec<String> STRING = new Codec<>(JsonElement::getAsString, JsonPrimitive::new);
    public static final Codec<Boolean> BOOL = new Codec<>(JsonElement::getAsBoolean, JsonPrimitive::new);
    public static final Codec<Integer> INT = new Codec<>(JsonElement::getAsInt, JsonPrimitive::new);

    private final Function<JsonElement, A> decoder;
    private final Function<A, JsonElement> encoder;

    private Codec(Function<JsonElement, A> decoder, Function<A, JsonElement> encoder) {
        this.decoder = decoder; this.encoder = encoder;
    }

    public MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(json -> {
            JsonElement value = json.get(name);
            // A missing key throws here, whereas DataFixerUpper reports it as an error DataResult.
            if (value == null) throw new IllegalArgumentException("No key " + name + " in " + json);
            return decoder.apply(value);
        }, (value, json) -> { json.add(name, encoder.apply(value)); return json; });
    }
}
