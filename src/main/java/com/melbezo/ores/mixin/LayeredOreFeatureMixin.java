package com.melbezo.ores.mixin;

import com.simibubi.create.infrastructure.worldgen.LayeredOreConfiguration;
import com.simibubi.create.infrastructure.worldgen.LayeredOreFeature;
import com.melbezo.ores.OreHooks;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gates Create's layered ores: a cell that {@code canPlaceOre} accepts is still rejected when {@link OreHooks}
 * does not permit the target state at that position.
 *
 * @see OreHooks
 */
@Mixin(value = LayeredOreFeature.class, remap = false)
public abstract class LayeredOreFeatureMixin {

    /**
     * Runs at every return of canPlaceOre and can only turn an accepted cell into a rejected one.
     * A cell that is already rejected stays rejected.
     */
    @Inject(method = "canPlaceOre", at = @At("RETURN"), cancellable = true)
    private void steamsteel$layerGate(BlockState old, Function<BlockPos, BlockState> ignored, RandomSource random,
        LayeredOreConfiguration config, OreConfiguration.TargetBlockState target, BlockPos.MutableBlockPos pos,
        CallbackInfoReturnable<Boolean> cir) {
        // The hook is consulted only when Create already accepted the cell, so rejected cells
        // never reach OreHooks.permits. The mutable position is read here and must not be kept
        // after this call.
        if (cir.getReturnValueZ() && !OreHooks.permits(target.state, pos)) {
            cir.setReturnValue(false);
        }
    }
}
