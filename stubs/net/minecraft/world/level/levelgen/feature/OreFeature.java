// Stand-in for Minecraft's ore feature: sets its target states in a small blob of what they replace.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public final class OreFeature implements Feature<OreConfiguration> {
    @Override
    public boolean place(OreConfiguration config, WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Random is unused; Minecraft's vein shape draws on it.
        return Feature.blob(origin, config.size, pos -> {
            for (OreConfiguration.TargetBlockState target : config.targetStates)
                if (level.getBlockState(pos) == target.target) { level.setBlock(pos, target.state); return true; }
            return false;
        });
    }
}
