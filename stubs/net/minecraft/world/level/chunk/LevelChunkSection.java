// Stand-in for Minecraft's 16x16x16 chunk section.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class LevelChunkSection {
    private final PalettedContainer<BlockState> states = new PalettedContainer<>(Blocks.AIR.defaultBlockState());
    private int nonAir;

    public boolean hasOnlyAir() { return nonAir == 0; }
    public PalettedContainer<BlockState> getStates() { return states; }
    public BlockState getBlockState(int x, int y, int z) { return states.get(index(x, y, z)); }

    public void setBlockState(int x, int y, int z, BlockState state) {
        BlockState air = Blocks.AIR.defaultBlockState();
        int i = index(x, y, z);
        // Only the default state of Blocks.AIR counts as air here; Minecraft uses isAir, which
        // also covers cave and void air.
        nonAir += (state != air ? 1 : 0) - (states.get(i) != air ? 1 : 0);
        states.set(i, state);
    }

    private static int index(int x, int y, int z) { return (y << 8) | (z << 4) | x; }
}
