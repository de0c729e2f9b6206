// Stand-in for Minecraft's Feature: places its configuration at an origin.
package net.minecraft.world.level.levelgen.feature;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public interface Feature<FC extends FeatureConfiguration> {
    /**
     * No generator argument here, unlike Minecraft's Feature.place.
     */
    boolean place(FC config, WorldGenLevel level, RandomSource random, BlockPos origin);

    // Visits every cell of a ball around the origin; true when any visit placed a block.
    static boolean blob(BlockPos origin, int radius, Predicate<BlockPos.MutableBlockPos> cell) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean placed = false;
        for (int dx = -radius; dx <= radius; dx++)
            for (int dy = -radius; dy <= radius; dy++)
                for (int dz = -radius; dz <= radius; dz++)
                    if (dx * dx + dy * dy + dz * dz <= radius * radius)
                        placed |= cell.test(pos.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz));
        return placed;
    }
}
