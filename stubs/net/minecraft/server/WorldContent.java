// Stand-in for the worldgen content that the game and the ore mods register: features and two biomes.
package net.minecraft.server;

import com.simibubi.create.infrastructure.worldgen.LayerPattern;
import com.simibubi.create.infrastructure.worldgen.LayeredOreConfiguration;
import com.simibubi.create.infrastructure.worldgen.LayeredOreFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.HeightRangePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;

public final class WorldContent {
    private WorldContent() {}

    // A non-ore feature that sets its one block at the origin.
    public record SingleBlock(BlockState state) implements FeatureConfiguration {}
    public static final Feature<SingleBlock> SINGLE_BLOCK = (config, level, random, origin) -> {
        level.setBlock(origin, config.state());
        return true;
    };

    public static OreConfiguration.TargetBlockState inStone(Block block) {
        return new OreConfiguration.TargetBlockState(Blocks.STONE.defaultBlockState(), block.defaultBlockState());
    }

    static void register(RegistryAccess registries) {
        Registry<ConfiguredFeature<?, ?>> configured = registries.registryOrThrow(Registries.CONFIGURED_FEATURE);
        Registry<PlacedFeature> placed = registries.registryOrThrow(Registries.PLACED_FEATURE);
        List<LayerPattern> patterns = Stream.of(Blocks.BAUXITE, Blocks.GALENA, Blocks.LIGNITE, Blocks.FIRECLAY)
            .map(b -> new LayerPattern(List.of(new LayerPattern.Layer(List.of(List.of(inStone(b))))))).toList();
        // All features go in one flat list per biome, whereas Minecraft keeps a biome's features
        // per decoration step.
        List<Holder<PlacedFeature>> plains = new ArrayList<>(List.of(
            add(configured, placed, "tfmg:tfmg_striated_ores_overworld", new ConfiguredFeature<>(new LayeredOreFeature(),
                new LayeredOreConfiguration(patterns, 3, 0)), new HeightRangePlacement(-64, 160)),
            add(configured, placed, "createblockchain:mining_core_geode",
                new ConfiguredFeature<>(SINGLE_BLOCK, new SingleBlock(Blocks.MINING_CORE.defaultBlockState()))),
            add(configured, placed, "minecraft:sulfur_pool",
                new ConfiguredFeature<>(SINGLE_BLOCK, new SingleBlock(Blocks.SULFUR.defaultBlockState())))));
        List<Holder<PlacedFeature>> blackFrost = new ArrayList<>(plains);
        blackFrost.add(add(configured, placed, "steamsteel:black_frost_lignite", new ConfiguredFeature<>(new OreFeature(),
            new OreConfiguration(List.of(inStone(Blocks.LIGNITE)), 2)), new HeightRangePlacement(0, 60)));
        Registry<Biome> biomes = registries.registryOrThrow(Registries.BIOME);
        biomes.register(ResourceLocation.parse("minecraft:plains"), new Biome(plains));
        biomes.register(ResourceLocation.parse("steamsteel:black_frost"), new Biome(blackFrost));
    }

    private static Holder<PlacedFeature> add(Registry<ConfiguredFeature<?, ?>> configured, Registry<PlacedFeature> placed,
                                             String name, ConfiguredFeature<?, ?> feature, PlacementModifier... modifiers) {
        ResourceLocation id = ResourceLocation.parse(name);
        PlacedFeature placedFeature = placed.register(id, new PlacedFeature(Holder.direct(configured.register(id, feature)),
            List.of(modifiers)));
        placedFeature.featurify$setResourceLocation(id);
        // The placed feature is wrapped as a direct holder with no key, so Holder.is never matches
        // it, whereas Minecraft's biomes hold registry references that do.
        return Holder.direct(placedFeature);
    }
}
