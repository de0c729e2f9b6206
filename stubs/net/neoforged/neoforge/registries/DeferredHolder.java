// Stand-in for NeoForge's DeferredHolder: the registered value, once its register has run.
package net.neoforged.neoforge.registries;

import java.util.Objects;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike NeoForge's, this is not a Holder or Supplier, and get reads the registry anew on each
 * call.
 */
public final class DeferredHolder<R, T extends R> {
    private final ResourceKey<? extends Registry<R>> registry;
    private final ResourceLocation id;

    DeferredHolder(ResourceKey<? extends Registry<R>> registry, ResourceLocation id) { this.registry = registry; this.id = id; }

    @SuppressWarnings("unchecked")
    public T get() {
        return (T) Objects.requireNonNull(BuiltInRegistries.ALL.<R>registryOrThrow(registry).get(id), "Not registered yet: " + id);
    }
}
