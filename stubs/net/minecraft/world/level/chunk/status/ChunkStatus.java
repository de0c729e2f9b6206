// Stand-in for Minecraft's chunk generation status; only finished chunks exist here.
package net.minecraft.world.level.chunk.status;

public enum ChunkStatus { FULL }
