// Stand-in for Minecraft's ConfiguredFeature; place runs ConfiguredFeatureMixin's wrap as Mixin would.
package net.minecraft.world.level.levelgen.feature;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.melbezo.ores.mixin.ConfiguredFeatureMixin;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

import org.spongepowered.asm.mixin.MixinRuntime;

public final class ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>> extends ConfiguredFeatureMixin {
    private final F feature;
    private final FC config;

    public ConfiguredFeature(F feature, FC config) { this.feature = feature; this.config = config; }

    public F feature() { return feature; }
    public FC config() { return config; }

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) {
        // The generator in a[1] never reaches the feature in this stub; Minecraft hands it to the
        // feature inside its place context.
        Operation<Boolean> body = a -> feature.place(config, (WorldGenLevel) a[0], (RandomSource) a[2], (BlockPos) a[3]);
        return MixinRuntime.<Boolean>call(this, "steamsteel$scope", level, generator, random, pos, body);
    }
}
