/*
 * A placement modifier that, in the overworld, turns each ore placement attempt into zero or more
 * positions, using the policy rate for the ring tier of that column. Other dimensions get the
 * incoming position back unchanged. The codec rebuilds the modifier from a material id looked up
 * in the current OreRings policy plus a resample flag. Accepted positions and rate-zero denials
 * are tallied in the OreHooks counters.
 */
package com.melbezo.ores;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.melbezo.radial.RingAccess;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/** Gates overworld ore placement attempts by the ring tier at each position. */
public final class OreDistributionPlacement extends PlacementModifier {
    /**
     * Only the material id and the flag are serialised; decoding looks the rule up in whatever
     * policy OreRings currently holds.
     */
    public static final MapCodec<OreDistributionPlacement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
        Codec.STRING.fieldOf("material").forGetter(p -> p.rule.id()),
        Codec.BOOL.fieldOf("resample_height").forGetter(p -> p.resample)
    ).apply(i, (id, resample) -> new OreDistributionPlacement(OreRings.policy().rule(id), resample)));

    final OrePolicy.Rule rule;
    final boolean resample;

    public OreDistributionPlacement(OrePolicy.Rule rule, boolean resample) {
        this.rule = rule; this.resample = resample;
    }

    @Override
    public Stream<BlockPos> getPositions(PlacementContext ctx, RandomSource random, BlockPos pos) {
        if (!ctx.getLevel().getLevel().dimension().equals(Level.OVERWORLD)) return Stream.of(pos);
        int ring = RingAccess.tierAt(pos.getX(), pos.getZ(), ctx.getLevel().getSeed());
        double rate = rule.rate(ring);
        // Only a rate of exactly zero counts as a denied attempt.
        if (rate == 0.0D) { OreHooks.deniedAttempts.increment(); return Stream.empty(); }
        // The whole part of the rate gives fixed attempts; the fraction adds one more
        // with that probability. Height is resampled from the policy only when requested.
        int n = (int) rate;
        // For example, a rate of 2.3 gives n = 2, plus a third attempt with probability 0.3; a
        // rate of 0.4 gives 0 or 1.
        double fraction = rate - n;
        if (fraction > 0.0D && random.nextDouble() < fraction) ++n;
        // A failed fractional roll returns nothing without counting as denied.
        if (n == 0) return Stream.empty();
        Stream.Builder<BlockPos> out = Stream.builder();
        for (int i = 0; i < n; ++i) {
            int y = pos.getY();
            if (resample) {
                int lo = ctx.getLevel().getMinBuildHeight();
                int hi = ctx.getLevel().getMaxBuildHeight() - 1;
                // If the rule's Y band does not overlap the build height, this attempt yields no
                // position and increments no counter.
                if (Math.max(lo, rule.minY()) > Math.min(hi, rule.maxY())) continue;
                // Picks a random peak index and a uniform double in [0, 1), then hands both with
                // the build limits to rule.sample. nextInt needs a non-empty peaks list here.
                y = rule.sample(random.nextInt(rule.peaks().size()), random.nextDouble(), lo, hi);
            }
            // X and Z always match the incoming position; only Y may change.
            out.add(new BlockPos(pos.getX(), y, pos.getZ()));
            OreHooks.acceptedAttempts.increment();
        }
        return out.build();
    }

    /**
     * The type comes from the DISTRIBUTION entry registered by OreRings.
     */
    @Override public PlacementModifierType<?> type() { return OreRings.DISTRIBUTION.get(); }
}
