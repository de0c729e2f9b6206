// Stand-in for Minecraft's PlacementModifier: turns one position into any number.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public abstract class PlacementModifier {
    public abstract Stream<BlockPos> getPositions(PlacementContext ctx, RandomSource random, BlockPos pos);
    public abstract PlacementModifierType<?> type();
}
