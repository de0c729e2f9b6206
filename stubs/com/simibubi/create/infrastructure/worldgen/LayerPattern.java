// Stand-in for Create's LayerPattern: layers, each a list of target options.
package com.simibubi.create.infrastructure.worldgen;

import java.util.List;

import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public final class LayerPattern {
    public final List<Layer> layers;

    public LayerPattern(List<Layer> layers) { this.layers = layers; }

    public static final class Layer {
        public final List<List<OreConfiguration.TargetBlockState>> targets;

        public Layer(List<List<OreConfiguration.TargetBlockState>> targets) { this.targets = targets; }
    }
}
