// Stand-in for Minecraft's chunk generator: stone below a fixed surface, then the biome's placed features.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;

public final class ChunkGenerator {
    public static final int SURFACE = 64;
    // West of x = -8000 lies the Black Frost; a whole number of chunks, so a chunk has one biome.
    public static final int BLACK_FROST_EDGE = -8000;
    private static final int ATTEMPTS = 4;

    public Holder<Biome> biome(ServerLevel level, int x) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME,
            ResourceLocation.parse(x < BLACK_FROST_EDGE ? "steamsteel:black_frost" : "minecraft:plains"));
        return new Holder<>(key, level.registryAccess().<Biome>registryOrThrow(Registries.BIOME).get(key.location()));
    }

    public void fill(ChunkAccess chunk) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = ChunkAccess.MIN_SECTION << 4; y < SURFACE; y++)
            for (int x = 0; x < 16; x++)
                for (int z = 0; z < 16; z++) chunk.setBlockState(pos.set(x, y, z), Blocks.STONE.defaultBlockState());
    }

    // Each placed feature of the chunk's biome gets a few origins spread in the chunk, at the surface.
    public void decorate(ServerLevel level, ChunkAccess chunk) {
        int minX = chunk.pos.getMinBlockX(), minZ = chunk.pos.getMinBlockZ();
        RandomSource random = new RandomSource(level.getSeed() ^ (minX * 341873128712L + minZ * 132897987541L));
        PlacementContext ctx = new PlacementContext(level, this);
        for (Holder<PlacedFeature> feature : biome(level, minX).value().features())
            for (int i = 0; i < ATTEMPTS; i++)
                feature.value().placeWithContext(ctx, random, new BlockPos(minX + random.nextInt(16), SURFACE, minZ + random.nextInt(16)));
    }
}
