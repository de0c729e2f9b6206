package com.melbezo.ores.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.melbezo.ores.OreHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Opens an {@link OreHooks} scope around every {@code place} call of a configured feature, so hooks invoked during
 * the placement know which feature is being placed and in which level.
 */
@Mixin(ConfiguredFeature.class)
public abstract class ConfiguredFeatureMixin {

    /**
     * Wraps the whole method body, so the scope covers every placement path inside it, including
     * early returns.
     */
    @WrapMethod(method = "place")
    private boolean steamsteel$scope(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos,
                                     Operation<Boolean> original) {
        // The double cast is needed because the mixin class is not a ConfiguredFeature at compile
        // time. Try-with-resources closes the scope even when placement throws.
        try (var scope = OreHooks.enter((ConfiguredFeature<?, ?>) (Object) this, level)) {
            return original.call(level, generator, random, pos);
        }
    }
}
