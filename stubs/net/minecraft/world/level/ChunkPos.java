// Stand-in for Minecraft's chunk coordinates.
package net.minecraft.world.level;

public final class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) { this.x = x; this.z = z; }

    public int getMinBlockX() { return x << 4; }
    public int getMinBlockZ() { return z << 4; }
}
