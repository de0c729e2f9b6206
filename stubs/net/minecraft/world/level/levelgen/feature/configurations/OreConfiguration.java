// Stand-in for Minecraft's OreConfiguration: which states replace which, in a blob of a size.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

public final class OreConfiguration implements FeatureConfiguration {
    public final List<TargetBlockState> targetStates;
    public final int size;

    public OreConfiguration(List<TargetBlockState> targetStates, int size) { this.targetStates = targetStates; this.size = size; }

    public static final class TargetBlockState {
        /**
         * Minecraft's target is a RuleTest; this stub matches one exact state.
         */
        public final BlockState target;
        public final BlockState state;

        public TargetBlockState(BlockState target, BlockState state) { this.target = target; this.state = state; }
    }
}
