// Stand-in for Minecraft's Block, with its one state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public final class Block {
    private final BlockState state = new BlockState(this);

    public BlockState defaultBlockState() { return state; }
}
