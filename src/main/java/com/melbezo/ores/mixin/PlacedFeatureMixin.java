package com.melbezo.ores.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.melbezo.ores.OreHooks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Hooks {@link PlacedFeature}'s placement path.
 * <p>
 * In the overworld, the feature's {@link OreHooks.Plan} is resolved; when it has variants, one of them is picked at
 * random and placed instead of this feature. Otherwise the original placement runs.
 * <p>
 * {@code @ModifyExpressionValue} on the {@code placement} field lets {@link OreHooks} replace the placement modifiers
 * read during placement.
 *
 * @see OreHooks
 * @see PlacedFeatureInvoker
 */
@Mixin(PlacedFeature.class)
public abstract class PlacedFeatureMixin {

    @WrapMethod(method = "placeWithContext")
    private boolean steamsteel$chooseLayer(PlacementContext ctx, RandomSource random, BlockPos pos,
        Operation<Boolean> original) {
        // Variant selection applies only in the overworld. Other dimensions always fall through to
        // the original placement.
        if (ctx.getLevel().getLevel().dimension().equals(Level.OVERWORLD)) {
            var self = (PlacedFeature) (Object) this;
            var plan = OreHooks.plan(self.feature().value(), ctx.getLevel());
            if (!plan.variants().isEmpty()) {
                // The variant list comes from OreHooks. If a plan has variants but this list is
                // empty, nextInt throws.
                var variants = OreHooks.variants(self, plan);
                // Consumes one value from the shared random source, which shifts every later
                // random draw in this placement.
                var chosen = variants.get(random.nextInt(variants.size()));
                // Placing the chosen variant goes through this hook again, now for the variant instead of self.
                return ((PlacedFeatureInvoker) chosen).steamsteel$placeWithContext(ctx, random, pos);
            }
        }
        // Runs when the level is not the overworld or the plan has no variants.
        return original.call(ctx, random, pos);
    }

    /**
     * Every read of the placement field inside placeWithContext goes through OreHooks, so
     * replacing the list also changes the modifiers that actually run.
     */
    @ModifyExpressionValue(method = "placeWithContext",
        at = @At(value = "FIELD", target = "Lnet/minecraft/world/level/levelgen/placement/PlacedFeature;placement:Ljava/util/List;"))
    private List<PlacementModifier> steamsteel$distribution(List<PlacementModifier> original, PlacementContext ctx,
        RandomSource random, BlockPos pos) {
        return OreHooks.modifiers((PlacedFeature) (Object) this, ctx, original);
    }
}
