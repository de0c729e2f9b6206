// Stand-in for Create's layered ore feature; canPlaceOre runs LayeredOreFeatureMixin's gate as Mixin would.
package com.simibubi.create.infrastructure.worldgen;

import com.melbezo.ores.mixin.LayeredOreFeatureMixin;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

import org.spongepowered.asm.mixin.MixinRuntime;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class LayeredOreFeature extends LayeredOreFeatureMixin implements Feature<LayeredOreConfiguration> {
    // One pattern per blob; its layers stack by height, and each cell picks one of its layer's options.
    @Override
    public boolean place(LayeredOreConfiguration config, WorldGenLevel level, RandomSource random, BlockPos origin) {
        LayerPattern pattern = config.layerPatterns.get(random.nextInt(config.layerPatterns.size()));
        return Feature.blob(origin, config.size, pos -> {
            LayerPattern.Layer layer = pattern.layers.get(Math.floorMod(pos.getY(), pattern.layers.size()));
            List<OreConfiguration.TargetBlockState> options = layer.targets.get(random.nextInt(layer.targets.size()));
            OreConfiguration.TargetBlockState target = options.get(random.nextInt(options.size()));
            if (!canPlaceOre(level.getBlockState(pos), level::getBlockState, random, config, target, pos)) return false;
            level.setBlock(pos, target.state);
            return true;
        });
    }

    public boolean canPlaceOre(BlockState old, Function<BlockPos, BlockState> getter, RandomSource random,
                               LayeredOreConfiguration config, OreConfiguration.TargetBlockState target,
                               BlockPos.MutableBlockPos pos) {
        // The default answer is whether the old state is the very target state; in Minecraft the
        // target is a rule test run on the old state.
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>(old == target.target);
        MixinRuntime.call(this, "steamsteel$layerGate", old, getter, random, config, target, pos, cir);
        return cir.getReturnValueZ();
    }
}
