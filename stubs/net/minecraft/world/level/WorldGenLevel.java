// Stand-in for Minecraft's WorldGenLevel: what features see of the world they generate into.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public interface WorldGenLevel {
    ServerLevel getLevel();
    RegistryAccess registryAccess();
    long getSeed();
    int getMinBuildHeight();
    int getMaxBuildHeight();
    BlockState getBlockState(BlockPos pos);
    void setBlock(BlockPos pos, BlockState state);
}
