// Stand-in for Create's LayeredOreConfiguration.
package com.simibubi.create.infrastructure.worldgen;

import java.util.List;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public final class LayeredOreConfiguration implements FeatureConfiguration {
    public final List<LayerPattern> layerPatterns;
    public final int size;
    public final float discardChanceOnAirExposure;

    public LayeredOreConfiguration(List<LayerPattern> layerPatterns, int size, float discardChanceOnAirExposure) {
        this.layerPatterns = layerPatterns; this.size = size; this.discardChanceOnAirExposure = discardChanceOnAirExposure;
    }
}
