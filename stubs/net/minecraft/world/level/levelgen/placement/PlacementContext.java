// Stand-in for Minecraft's PlacementContext.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Holds only the level and generator; Minecraft's context also answers height and block-state
 * queries.
 */
public final class PlacementContext {
    private final WorldGenLevel level;
    private final ChunkGenerator generator;

    public PlacementContext(WorldGenLevel level, ChunkGenerator generator) { this.level = level; this.generator = generator; }

    public WorldGenLevel getLevel() { return level; }
    public ChunkGenerator generator() { return generator; }
}
