// Stand-in for Featurify's accessor interface on placed features.
package com.faboslav.featurify.common.api;

import net.minecraft.resources.ResourceLocation;

public interface FeaturifyPlacedFeature {
    ResourceLocation featurify$getResourceLocation();
    void featurify$setResourceLocation(ResourceLocation location);
}
