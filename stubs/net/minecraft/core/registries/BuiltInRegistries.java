// Stand-in for Minecraft's built-in registries, filled by the content stand-in and by deferred registers.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /**
     * Only two registries exist here; Minecraft's built-in set covers many more kinds.
     */
    public static final RegistryAccess ALL = new RegistryAccess(Registries.BLOCK, Registries.PLACEMENT_MODIFIER_TYPE);
    public static final Registry<Block> BLOCK = ALL.registryOrThrow(Registries.BLOCK);
    public static final Registry<PlacementModifierType<?>> PLACEMENT_MODIFIER_TYPE =
        ALL.registryOrThrow(Registries.PLACEMENT_MODIFIER_TYPE);
}
