// Stand-in for Minecraft's Biome: the placed features that decorate it.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public record Biome(List<Holder<PlacedFeature>> features) {}
