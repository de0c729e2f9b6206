// Stand-in for the Mixin runtime: calls a merged mixin's handler, only for mixins that steamsteelores.mixins.json lists.
package org.spongepowered.asm.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class MixinRuntime {
    private MixinRuntime() {}

    private static final Set<String> LISTED = new HashSet<>();

    static {
        JsonObject config = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(
            MixinRuntime.class.getResourceAsStream("/steamsteelores.mixins.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement name : config.getAsJsonArray("mixins"))
            LISTED.add(config.get("package").getAsString() + "." + name.getAsString());
    }

    @SuppressWarnings("unchecked")
    public static <R> R call(Object target, String handler, Object... args) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
            for (Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals(handler)) continue;
                // Mixin silently never applies an unlisted mixin; this stub throws instead, so a
                // missing config entry fails at the handler's first call.
                if (!LISTED.contains(type.getName()))
                    throw new IllegalStateException("Mixin not listed in steamsteelores.mixins.json: " + type.getName());
                method.setAccessible(true);
                try {
                    return (R) method.invoke(target, args);
                } catch (ReflectiveOperationException ex) {
                    throw ex.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(ex);
                }
            }
        throw new IllegalStateException("No mixin handler " + handler + " on " + target.getClass().getName());
    }
}
