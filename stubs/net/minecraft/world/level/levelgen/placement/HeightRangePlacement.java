// Stand-in for Minecraft's HeightRangePlacement: a uniform height between two bounds.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public final class HeightRangePlacement extends PlacementModifier {
    private static final MapCodec<HeightRangePlacement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
        Codec.INT.fieldOf("min").forGetter(p -> p.min),
        Codec.INT.fieldOf("max").forGetter(p -> p.max)
    ).apply(i, HeightRangePlacement::new));

    private final int min, max;

    public HeightRangePlacement(int min, int max) { this.min = min; this.max = max; }

    @Override
    public Stream<BlockPos> getPositions(PlacementContext ctx, RandomSource random, BlockPos pos) {
        // The bounds are plain inclusive block heights; Minecraft samples a HeightProvider, whose
        // anchors may be relative to the world's bottom or top.
        return Stream.of(new BlockPos(pos.getX(), min + random.nextInt(max - min + 1), pos.getZ()));
    }

    @Override public PlacementModifierType<?> type() { return (PlacementModifierType<HeightRangePlacement>) () -> CODEC; }
}
