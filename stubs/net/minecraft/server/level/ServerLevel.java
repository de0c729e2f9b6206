// Stand-in for Minecraft's ServerLevel: a dimension's chunks, blocks and biomes from build height -64 to 319.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public final class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this, new ChunkGenerator());

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension);
        this.server = server; this.seed = seed;
    }

    public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    /**
     * The biome here depends on x alone, whereas Minecraft's biome lookup uses all three
     * coordinates.
     */
    public Holder<Biome> getBiome(BlockPos pos) { return chunkSource.generator.biome(this, pos.getX()); }

    @Override public ServerLevel getLevel() { return this; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
    @Override public long getSeed() { return seed; }
    @Override public int getMinBuildHeight() { return ChunkAccess.MIN_SECTION << 4; }
    @Override public int getMaxBuildHeight() { return (ChunkAccess.MIN_SECTION + ChunkAccess.SECTIONS) << 4; }

    // Outside the build height or in a chunk not generated yet, there is only air and nothing is set.
    private ChunkAccess chunkAt(BlockPos pos) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return null;
        // Passing false makes ungenerated chunks read as air; Minecraft's level loads the chunk
        // for such a lookup.
        return chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, false);
    }

    @Override public BlockState getBlockState(BlockPos pos) {
        ChunkAccess chunk = chunkAt(pos);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override public void setBlock(BlockPos pos, BlockState state) {
        ChunkAccess chunk = chunkAt(pos);
        if (chunk != null) chunk.setBlockState(pos, state);
    }
}
