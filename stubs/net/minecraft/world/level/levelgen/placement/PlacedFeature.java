// Stand-in for Minecraft's PlacedFeature, with what Mixin would merge in from the mod's mixins and Featurify.
package net.minecraft.world.level.levelgen.placement;

import com.faboslav.featurify.common.api.FeaturifyPlacedFeature;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.melbezo.ores.mixin.PlacedFeatureInvoker;
import com.melbezo.ores.mixin.PlacedFeatureMixin;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

import org.spongepowered.asm.mixin.MixinRuntime;

public final class PlacedFeature extends PlacedFeatureMixin implements PlacedFeatureInvoker, FeaturifyPlacedFeature {
    private final Holder<ConfiguredFeature<?, ?>> feature;
    private final List<PlacementModifier> placement;
    private ResourceLocation featurifyLocation;

    public PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature, List<PlacementModifier> placement) {
        this.feature = feature; this.placement = placement;
    }

    public Holder<ConfiguredFeature<?, ?>> feature() { return feature; }
    public List<PlacementModifier> placement() { return placement; }

    /**
     * This is public here and called by ChunkGenerator.decorate; in Minecraft it is private and
     * reached through place or placeWithBiomeCheck.
     */
    public boolean placeWithContext(PlacementContext ctx, RandomSource random, BlockPos pos) {
        Operation<Boolean> body = a -> place((PlacementContext) a[0], (RandomSource) a[1], (BlockPos) a[2]);
        return MixinRuntime.<Boolean>call(this, "steamsteel$chooseLayer", ctx, random, pos, body);
    }

    private boolean place(PlacementContext ctx, RandomSource random, BlockPos pos) {
        List<PlacementModifier> modifiers = MixinRuntime.call(this, "steamsteel$distribution", placement, ctx, random, pos);
        Stream<BlockPos> positions = Stream.of(pos);
        for (PlacementModifier modifier : modifiers) positions = positions.flatMap(p -> modifier.getPositions(ctx, random, p));
        boolean placed = false;
        // All positions are gathered before any placing, so a modifier that reads the level sees
        // none of these blocks; Minecraft places each position as the stream yields it.
        for (BlockPos p : positions.toList()) placed |= feature.value().place(ctx.getLevel(), ctx.generator(), random, p);
        return placed;
    }

    @Override public boolean steamsteel$placeWithContext(PlacementContext ctx, RandomSource random, BlockPos pos) {
        return placeWithContext(ctx, random, pos);
    }

    @Override public ResourceLocation featurify$getResourceLocation() { return featurifyLocation; }
    @Override public void featurify$setResourceLocation(ResourceLocation location) { featurifyLocation = location; }
}
