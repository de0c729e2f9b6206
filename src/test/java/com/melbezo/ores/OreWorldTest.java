/*
 * Checks ore generation against the policy in a seed-5 world. Finished chunks may hold each
 * material only where its rule allows, and OreDistributionPlacement scales attempts by the ring
 * rate. A height modifier is swapped for the distribution, the striated layered feature splits
 * into one-pattern variants, layered blocks outside ring or band are refused, and the codec
 * round-trips. start() builds the shared overworld, a nether level and the placement context. The
 * OreHooks counters are shared sums, so each test reads them before acting and asserts only that
 * they rose.
 */
package com.melbezo.ores;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melbezo.radial.RingAccess;
import com.simibubi.create.infrastructure.worldgen.LayerPattern;
import com.simibubi.create.infrastructure.worldgen.LayeredOreConfiguration;
import com.simibubi.create.infrastructure.worldgen.LayeredOreFeature;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.WorldContent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.HeightRangePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

final class OreWorldTest {
    private static final long SEED = 5L;
    private static final ResourceLocation STRIATED = ResourceLocation.parse("tfmg:tfmg_striated_ores_overworld");
    @TempDir static Path game;
    private static MinecraftServer server;
    private static ServerLevel level;
    private static ServerLevel nether;
    private static PlacementContext ctx;

    @BeforeAll
    static void start() throws Exception {
        server = TestGame.start(game, SEED);
        level = server.overworld();
        // Provides a second dimension for the checks that gating leaves other dimensions alone.
        nether = new ServerLevel(server, new ResourceKey<>(ResourceLocation.parse("dimension"), ResourceLocation.parse("the_nether")), SEED);
        ctx = new PlacementContext(level, new ChunkGenerator());
        // Generates the chunks at z 0 that hold block x 0 and block x 9000; at x 9000, r stays
        // between 8,850 and 9,150, which is tier 6 at any phase.
        for (int x : new int[]{0, 9000}) level.getChunkSource().getChunk(x >> 4, 0, ChunkStatus.FULL, true);
    }

    private static PlacedFeature placed(String id) {
        return server.registryAccess().<PlacedFeature>registryOrThrow(Registries.PLACED_FEATURE).get(ResourceLocation.parse(id));
    }

    @Test
    void generationPlacesEachMaterialOnlyInItsRingsAndBand() {
        long accepted = OreHooks.acceptedAttempts.sum(), denied = OreHooks.deniedAttempts.sum();
        Map<String, Set<Integer>> tiers = new TreeMap<>();
        // Covers three by three chunks around the middle of each ring (750, 2,250 … 8,250), so
        // every tier is sampled, with Y checked from -64 to 64.
        for (int ring = 1; ring <= 6; ring++)
            for (int cx = ((1500 * ring - 750) >> 4) - 1; cx <= ((1500 * ring - 750) >> 4) + 1; cx++)
                for (int cz = -1; cz <= 1; cz++) {
                    level.getChunkSource().getChunk(cx, cz, ChunkStatus.FULL, true);
                    for (int x = cx * 16; x < cx * 16 + 16; x++) for (int z = cz * 16; z < cz * 16 + 16; z++)
                        for (int y = -64; y <= 64; y++) {
                            OrePolicy.Rule rule = OreHooks.ruleFor(level.getBlockState(new BlockPos(x, y, z)));
                            if (rule == null) continue;
                            // The tier is computed per block, so the check does not rely on a
                            // chunk lying wholly in one ring.
                            int tier = RingAccess.tierAt(x, z, SEED);
                            assertTrue(rule.allows(tier, y), rule.id() + " at " + x + "," + y + "," + z);
                            tiers.computeIfAbsent(rule.id(), id -> new HashSet<>()).add(tier);
                        }
                }
        // Guards against a pass that found no ore: each material must have been seen at the tier
        // named.
        assertTrue(tiers.get("bauxite").contains(1) && tiers.get("galena").contains(6) && tiers.get("lignite").contains(3)
            && tiers.get("mining_core").contains(6) && tiers.get("sulfur_surface").contains(1), tiers.toString());
        assertTrue(OreHooks.acceptedAttempts.sum() > accepted && OreHooks.deniedAttempts.sum() > denied);
    }

    @Test
    void attemptsFollowTheRingRateAndResampleInsideTheBand() {
        OreDistributionPlacement galena = new OreDistributionPlacement(OreRings.policy().rule("galena"), true);
        RandomSource random = new RandomSource(3);
        long denied = OreHooks.deniedAttempts.sum();
        // At the origin, which is tier 1, galena gets no attempt and the denial counter rises by
        // exactly one.
        assertEquals(0, galena.getPositions(ctx, random, new BlockPos(0, 70, 0)).count());
        assertEquals(denied + 1, OreHooks.deniedAttempts.sum());
        assertEquals(2, galena.getPositions(ctx, random, new BlockPos(9000, 70, 0)).count());
        // Tier 5 has rate 1.5: one attempt, and a second one half the time.
        Set<Integer> counts = new HashSet<>();
        for (int i = 0; i < 50; i++) {
            // 6750 lies 6,600 to 6,900 out with the wobble, which is always tier 5. Each attempt
            // keeps its x and z and resamples Y into -64..32.
            List<BlockPos> positions = galena.getPositions(ctx, random, new BlockPos(6750, 70, 5)).toList();
            counts.add(positions.size());
            for (BlockPos p : positions) assertTrue(p.getX() == 6750 && p.getZ() == 5 && p.getY() >= -64 && p.getY() <= 32);
        }
        assertEquals(Set.of(1, 2), counts);
    }

    @Test
    void heightModifierIsReplacedOnceOrKeptAndOtherDimensionsAreUntouched() {
        var bauxite = Holder.<ConfiguredFeature<?, ?>>direct(new ConfiguredFeature<>(new OreFeature(),
            new OreConfiguration(List.of(WorldContent.inStone(Blocks.BAUXITE)), 1)));
        RandomSource random = new RandomSource(4);
        // Two height modifiers on one feature are refused at placement; the direct holder has no
        // registry id, and the message shows <inline>.
        PlacedFeature twice = new PlacedFeature(bauxite, List.of(new HeightRangePlacement(0, 10), new HeightRangePlacement(0, 10)));
        assertEquals("Multiple ore height modifiers: <inline>", assertThrows(IllegalStateException.class,
            () -> twice.placeWithContext(ctx, random, new BlockPos(8, 0, 8))).getMessage());

        PlacedFeature once = new PlacedFeature(bauxite, List.of(new HeightRangePlacement(-64, -60)));
        var modifiers = OreHooks.modifiers(once, ctx, once.placement());
        // A single height modifier is replaced by exactly one OreDistributionPlacement with
        // resampling on.
        assertTrue(modifiers.size() == 1 && modifiers.getFirst() instanceof OreDistributionPlacement d && d.resample);
        // In the nether the same list instance comes back.
        assertSame(once.placement(), OreHooks.modifiers(once, new PlacementContext(nether, ctx.generator()), once.placement()));

        // -40 lies below bauxite's band, so only a kept height puts the ore there.
        BlockPos below = new BlockPos(8, -40, 8);
        // Stone gives the inStone target something to replace, and with no height modifier the
        // position keeps its Y.
        level.setBlock(below, Blocks.STONE.defaultBlockState());
        assertTrue(new PlacedFeature(bauxite, List.of()).placeWithContext(ctx, random, below));
        assertSame(Blocks.BAUXITE, level.getBlockState(below).getBlock());
    }

    @Test
    void striatedFeatureIsPlacedAsSinglePatternVariantsGatedByTheirMaterial() throws Exception {
        PlacedFeature striated = placed(STRIATED.toString());
        OreHooks.Plan plan = OreHooks.plan(striated.feature().value(), level);
        // The whole striated feature mixes materials, so its plan has no single rule.
        assertNull(plan.rule());
        List<PlacedFeature> variants = OreHooks.variants(striated, plan);
        // The expected order puts galena at index 1 and the ungated variant last.
        assertEquals(List.of("bauxite", "galena", "lignite", "ungated"), variants.stream().map(v -> {
            OrePolicy.Rule rule = OreHooks.plan(v.feature().value(), level).rule();
            return rule == null ? "ungated" : rule.id();
        }).toList());
        for (PlacedFeature variant : variants) {
            assertEquals(1, ((LayeredOreConfiguration) variant.feature().value().config()).layerPatterns.size());
            // Each variant keeps the striated feature's id through the Featurify accessor.
            assertEquals(STRIATED, variant.featurify$getResourceLocation());
        }
        // At tier 1 the galena and lignite variants are denied as whole attempts.
        long denied = OreHooks.deniedAttempts.sum();
        RandomSource random = new RandomSource(6);
        for (int i = 0; i < 20; i++) striated.placeWithContext(ctx, random, new BlockPos(i, 0, 0));
        assertTrue(OreHooks.deniedAttempts.sum() > denied);

        // A definition of another shape under the same id is refused.
        MinecraftServer other = new MinecraftServer(game.resolve("other"), SEED);
        // Tries two shapes: three one-block patterns, and four patterns that repeat bauxite.
        // Planning either must throw.
        for (List<Block> shape : List.of(List.of(Blocks.BAUXITE, Blocks.GALENA, Blocks.LIGNITE),
                List.of(Blocks.BAUXITE, Blocks.BAUXITE, Blocks.LIGNITE, Blocks.FIRECLAY))) {
            var changed = other.registryAccess().<ConfiguredFeature<?, ?>>registryOrThrow(Registries.CONFIGURED_FEATURE).register(
                STRIATED, new ConfiguredFeature<>(new LayeredOreFeature(), new LayeredOreConfiguration(shape.stream().map(b ->
                    new LayerPattern(List.of(new LayerPattern.Layer(List.of(List.of(WorldContent.inStone(b))))))).toList(), 3, 0)));
            assertThrows(IllegalStateException.class, () -> OreHooks.plan(changed, other.overworld()));
        }
    }

    @Test
    void layeredBlocksOutsideRingOrBandAreRefusedAndCountedUnlessExempt() {
        ConfiguredFeature<?, ?> galena = OreHooks.plan(placed(STRIATED.toString()).feature().value(), level).variants().get(1);
        RandomSource random = new RandomSource(7);
        long denied = OreHooks.deniedBlocks.sum();
        // At 8,0,8, which is tier 1, galena's blocks are refused and counted, and place returns
        // false.
        assertFalse(galena.place(level, ctx.generator(), random, new BlockPos(8, 0, 8)));
        long deniedByRing = OreHooks.deniedBlocks.sum();
        assertTrue(deniedByRing > denied);
        // At x 9008 the tier is 6 at any phase, but Y 50 is above the -64..32 band seen for
        // galena, so the blocks are refused again.
        assertFalse(galena.place(level, ctx.generator(), random, new BlockPos(9008, 50, 8)));
        assertTrue(OreHooks.deniedBlocks.sum() > deniedByRing);
        // Y 0 at the same spot is inside both ring and band, so placing succeeds.
        assertTrue(galena.place(level, ctx.generator(), random, new BlockPos(9008, 0, 8)));

        // Lignite has no rate at tier 1, but the Black Frost feature is exempt; so is every other dimension.
        assertTrue(placed("steamsteel:black_frost_lignite").placeWithContext(ctx, random, new BlockPos(8, 0, 8)));
        nether.getChunkSource().getChunk(0, 0, ChunkStatus.FULL, true);
        assertTrue(galena.place(nether, ctx.generator(), random, new BlockPos(8, 0, 8)));
    }

    @Test
    void registeredCodecDecodesAgainstThePolicyAndEncodesBack() {
        // Looked up through the registry, so the registered type is the one tested.
        var codec = BuiltInRegistries.PLACEMENT_MODIFIER_TYPE.get(ResourceLocation.parse("steamsteelores:distribution")).codec();
        JsonObject json = JsonParser.parseString("{\"material\":\"galena\",\"resample_height\":true}").getAsJsonObject();
        OreDistributionPlacement decoded = (OreDistributionPlacement) codec.decode(json);
        // Decoding resolves the material to the same Rule instance the policy holds.
        assertTrue(decoded.rule == OreRings.policy().rule("galena") && decoded.resample);
        assertSame(OreRings.DISTRIBUTION.get(), decoded.type());
        // Encoding writes back exactly the two fields that were read.
        assertEquals(json, OreDistributionPlacement.CODEC.encode(decoded, new JsonObject()));
        json.addProperty("material", "tin");
        // An unknown material fails decoding with a NullPointerException, as OrePolicy.rule does.
        assertThrows(NullPointerException.class, () -> codec.decode(json));
    }
}
