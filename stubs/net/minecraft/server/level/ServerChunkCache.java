// Stand-in for Minecraft's chunk source: the chunks generated so far, generating one only when asked to load.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public final class ServerChunkCache {
    private final ServerLevel level;
    final ChunkGenerator generator;
    private final Map<Long, ChunkAccess> chunks = new HashMap<>();

    ServerChunkCache(ServerLevel level, ChunkGenerator generator) { this.level = level; this.generator = generator; }

    /**
     * The status is ignored; a loaded chunk is filled and decorated at once, not stepped through
     * Minecraft's generation statuses.
     */
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        long key = ((long) x << 32) ^ (z & 0xffffffffL);
        ChunkAccess chunk = chunks.get(key);
        if (chunk != null || !load) return chunk;
        chunk = new ChunkAccess(new ChunkPos(x, z));
        generator.fill(chunk);
        chunks.put(key, chunk);
        generator.decorate(level, chunk);
        return chunk;
    }
}
