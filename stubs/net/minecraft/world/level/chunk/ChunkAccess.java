// Stand-in for Minecraft's chunk: sections from build height -64 to 319.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public final class ChunkAccess {
    /**
     * The section range is fixed here; in Minecraft a chunk takes its height from the level's
     * dimension type.
     */
    public static final int MIN_SECTION = -4, SECTIONS = 24;
    public final ChunkPos pos;
    private final LevelChunkSection[] sections = new LevelChunkSection[SECTIONS];

    public ChunkAccess(ChunkPos pos) {
        this.pos = pos;
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public LevelChunkSection[] getSections() { return sections; }
    public int getSectionYFromSectionIndex(int index) { return index + MIN_SECTION; }

    public BlockState getBlockState(BlockPos p) {
        return sections[(p.getY() >> 4) - MIN_SECTION].getBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15);
    }

    public void setBlockState(BlockPos p, BlockState state) {
        sections[(p.getY() >> 4) - MIN_SECTION].setBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15, state);
    }
}
