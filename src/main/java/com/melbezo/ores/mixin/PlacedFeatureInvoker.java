package com.melbezo.ores.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@link PlacedFeature}'s placement body so another placed feature can be placed in the current context.
 */
@Mixin(PlacedFeature.class)
public interface PlacedFeatureInvoker {

    /**
     * Calls the placement body directly. Because of the wrap in PlacedFeatureMixin, the variant's
     * own plan is still checked on this path.
     */
    @Invoker("placeWithContext")
    boolean steamsteel$placeWithContext(PlacementContext ctx, RandomSource random, BlockPos pos);
}
