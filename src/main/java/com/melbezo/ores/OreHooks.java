/*
 * Gates Overworld ore generation by ring tier and height. plan() sorts each configured feature
 * once into a Plan: a material rule, split variants, exempt, or nothing. modifiers() puts an
 * OreDistributionPlacement into a placed feature's modifier list. enter() opens a thread-local
 * Scope around feature placement, and inside it permits() rejects single block states whose rule
 * forbids the column's tier or the y level. All caches are keyed by object identity. clear()
 * empties them and drops the calling thread's scope.
 */
package com.melbezo.ores;

import com.faboslav.featurify.common.api.FeaturifyPlacedFeature;
import com.simibubi.create.infrastructure.worldgen.LayerPattern;
import com.simibubi.create.infrastructure.worldgen.LayeredOreConfiguration;
import com.melbezo.radial.RingAccess;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.HeightRangePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;

public final class OreHooks {
    private OreHooks() {}

    /**
     * Of these counters, only deniedBlocks is incremented here, once per block refused by
     * permits().
     */
    public static final LongAdder acceptedAttempts = new LongAdder();
    public static final LongAdder deniedAttempts = new LongAdder();
    public static final LongAdder deniedBlocks = new LongAdder();

    /**
     * Hashes and compares the wrapped object by reference, so a cache hit needs the very same
     * instance, whatever the wrapped type's own equals says.
     */
    private record Identity<T>(T value) {
        @Override public int hashCode() { return System.identityHashCode(value); }
        @Override public boolean equals(Object x) { return x instanceof Identity<?> i && i.value == value; }
    }

    /**
     * A cached decomposition of one configured feature. Variants are produced only
     * when one configured feature would otherwise mix material policies.
     */
    public record Plan(
        String configuredId,
        OrePolicy.Rule rule,
        List<ConfiguredFeature<?, ?>> variants,
        boolean exempt
    ) {}

    private static final ConcurrentMap<Identity<ConfiguredFeature<?, ?>>, Plan> PLANS =
        new ConcurrentHashMap<>();
    private static final ConcurrentMap<Identity<PlacedFeature>, List<PlacementModifier>> MODIFIERS =
        new ConcurrentHashMap<>();
    private static final ConcurrentMap<Identity<PlacedFeature>, List<PlacedFeature>> VARIANTS =
        new ConcurrentHashMap<>();
    private static final ConcurrentMap<Block, Optional<OrePolicy.Rule>> BLOCKS =
        new ConcurrentHashMap<>();

    private static final Set<String> SURFACE_SULFUR = Set.of(
        "minecraft:rooted_sulfur_spring",
        "minecraft:sulfur_pool",
        "minecraft:sulfur_spike",
        "minecraft:sulfur_spike_cluster",
        "minecraft:sulfur_spring",
        "scguns:patch_sulfur_vent",
        "scguns:sulfur_vent"
    );

    private static final ThreadLocal<Scope> CURRENT = new ThreadLocal<>();

    public static OrePolicy.Rule ruleFor(BlockState state) {
        // The Optional lets a block with no rule be cached too, because ConcurrentHashMap stores
        // nothing when the mapping function returns null; the empty Optional then unwraps back to
        // null.
        return BLOCKS.computeIfAbsent(state.getBlock(), b -> Optional.ofNullable(
            OreRings.policy().forBlock(BuiltInRegistries.BLOCK.getKey(b).toString())
        )).orElse(null);
    }

    /**
     * Returns the one rule shared by every ruled target and skips targets with no rule; for
     * example stone, iron ore and deepslate iron ore give the iron rule, and all-stone gives null.
     */
    private static OrePolicy.Rule targetRule(Collection<OreConfiguration.TargetBlockState> targets) {
        OrePolicy.Rule found = null;
        for (var target : targets) {
            OrePolicy.Rule r = ruleFor(target.state);
            if (r == null) continue;
            // Rules are compared by reference, so two targets whose blocks map to different rule
            // objects fail even if the rules look alike.
            if (found != null && found != r)
                throw new IllegalStateException(
                    "Mixed ore materials need an explicit policy: " + found.id() + " / " + r.id());
            found = r;
        }
        return found;
    }

    /**
     * Flattens every option of every layer, so one pattern counts as a single material only if all
     * its ruled blocks agree.
     */
    private static OrePolicy.Rule patternRule(LayerPattern pattern) {
        List<OreConfiguration.TargetBlockState> all = new ArrayList<>();
        for (LayerPattern.Layer layer : pattern.layers)
            for (List<OreConfiguration.TargetBlockState> options : layer.targets)
                all.addAll(options);
        return targetRule(all);
    }

    public static Plan plan(ConfiguredFeature<?, ?> feature, WorldGenLevel level) {
        // The result is cached per feature instance; if the mapping throws, nothing is stored and
        // the next call tries again.
        return PLANS.computeIfAbsent(new Identity<>(feature), key -> {
            var registry = level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE);
            ResourceLocation id = registry.getKey(feature);
            // A feature that is not registered gets the name "<inline>" for diagnostics and name
            // checks.
            String name = id == null ? "<inline>" : id.toString();

            if (name.equals("steamsteel:black_frost_lignite"))
                return new Plan(name, null, List.of(), true);

            // This layered feature mixes materials, so each of its four patterns becomes its own
            // feature, keeping size and air-exposure discard chance.
            if (name.equals("tfmg:tfmg_striated_ores_overworld")) {
                if (feature.config() instanceof LayeredOreConfiguration layered
                    && layered.layerPatterns.size() == 4) {
                    List<ConfiguredFeature<?, ?>> split = new ArrayList<>();
                    Set<String> materials = new HashSet<>();
                    int plain = 0;
                    for (LayerPattern pattern : layered.layerPatterns) {
                        OrePolicy.Rule r = patternRule(pattern);
                        if (r == null) plain++; else materials.add(r.id());
                        split.add(split(feature, new LayeredOreConfiguration(
                            List.of(pattern), layered.size, layered.discardChanceOnAirExposure)));
                    }
                    // With four patterns, plain == 1 leaves three ruled ones, and a three-element
                    // set means each material appears exactly once; the plan then has no rule of
                    // its own, only variants.
                    if (materials.equals(Set.of("bauxite", "galena", "lignite")) && plain == 1)
                        return new Plan(name, null, List.copyOf(split), false);
                    throw new IllegalStateException("Unexpected TFMG material patterns: " + materials);
                }
                throw new IllegalStateException(
                    "TFMG layered definition changed; refusing an unreviewed split");
            }

            OrePolicy.Rule r = null;
            if (feature.config() instanceof OreConfiguration ore) {
                r = targetRule(ore.targetStates);
            } else if (feature.config() instanceof LayeredOreConfiguration layered) {
                // A layered feature with several patterns gets no rule here, yet enter() still
                // opens a checking scope for it, so its blocks are filtered one by one.
                if (layered.layerPatterns.size() == 1)
                    r = patternRule(layered.layerPatterns.getFirst());
            } else if (name.equals("createblockchain:mining_core_geode")) {
                r = OreRings.policy().rule("mining_core");
            } else if (SURFACE_SULFUR.contains(name)) {
                r = OreRings.policy().rule("sulfur_surface");
            }
            return new Plan(name, r, List.of(), false);
        });
    }

    private static ConfiguredFeature<?, ?> split(
        ConfiguredFeature<?, ?> original,
        LayeredOreConfiguration config
    ) {
        // Raw constructor: pairs the original feature type with the narrowed layered config.
        return new ConfiguredFeature(original.feature(), config);
    }

    /**
     * Cached per placed instance, so the plan passed on later calls is ignored. Each variant wraps
     * one split feature, reuses the original placement list and copies its Featurify resource
     * location.
     */
    public static List<PlacedFeature> variants(PlacedFeature placed, Plan plan) {
        return VARIANTS.computeIfAbsent(new Identity<>(placed), key ->
            plan.variants().stream().map(cf -> {
                PlacedFeature variant = new PlacedFeature(Holder.direct(cf), placed.placement());
                ((FeaturifyPlacedFeature) variant).featurify$setResourceLocation(
                    ((FeaturifyPlacedFeature) placed).featurify$getResourceLocation());
                return variant;
            }).toList());
    }

    public static List<PlacementModifier> modifiers(
        PlacedFeature placed,
        PlacementContext ctx,
        List<PlacementModifier> original
    ) {
        // Outside the Overworld, and below for unruled or exempt plans, the caller's list comes
        // back unchanged.
        if (!ctx.getLevel().getLevel().dimension().equals(Level.OVERWORLD)) return original;
        Plan plan = plan(placed.feature().value(), ctx.getLevel());
        if (plan.rule() == null || plan.exempt()) return original;

        // The first call's original list is what gets cached for this placed instance.
        return MODIFIERS.computeIfAbsent(new Identity<>(placed), key -> {
            OrePolicy.Rule r = plan.rule();
            List<PlacementModifier> adjusted = new ArrayList<>();
            boolean selected = false;
            // Banded rule example: [count, square, height range, biome] becomes [count, square,
            // distribution(true), biome]. A rule without a band keeps the list and appends
            // distribution(false) at the end.
            for (PlacementModifier modifier : original) {
                if (r.resamplesHeight()
                    && modifier instanceof HeightRangePlacement) {
                    if (selected)
                        throw new IllegalStateException(
                            "Multiple ore height modifiers: " + plan.configuredId());
                    adjusted.add(new OreDistributionPlacement(r, true));
                    selected = true;
                } else {
                    adjusted.add(modifier);
                }
            }
            if (!selected) adjusted.add(new OreDistributionPlacement(r, false));
            return List.copyOf(adjusted);
        });
    }

    /**
     * Scopes form a per-thread stack through parent and must close in reverse order of creation,
     * as try-with-resources does.
     */
    public static final class Scope implements AutoCloseable {
        final Scope parent;
        final WorldGenLevel level;
        final boolean exempt;
        /**
         * Tiers are cached per column for the scope's lifetime, so each x,z asks RingAccess at
         * most once while its tier is non-zero.
         */
        final Long2IntOpenHashMap tiers = new Long2IntOpenHashMap();

        /**
         * Building a scope makes it current at once; whatever was current before becomes its
         * parent.
         */
        Scope(WorldGenLevel level, boolean exempt) {
            this.parent = CURRENT.get();
            this.level = level;
            this.exempt = exempt;
            tiers.defaultReturnValue(0);
            CURRENT.set(this);
        }

        int tier(BlockPos pos) {
            // Packs x into the high 32 bits and z into the low 32; x=1, z=-1 gives 0x1_ffffffff.
            // The mask keeps a negative z from setting the high bits.
            long key = (((long) pos.getX()) << 32) ^ (pos.getZ() & 0xffffffffL);
            int tier = tiers.get(key);
            // 0 doubles as "not cached" because it is the map's default, so a column whose tier is
            // 0 is looked up again on every call.
            if (tier == 0) {
                tier = RingAccess.tierAt(pos.getX(), pos.getZ(), level.getSeed());
                tiers.put(key, tier);
            }
            return tier;
        }

        @Override public void close() {
            if (parent == null) CURRENT.remove();
            else CURRENT.set(parent);
        }
    }

    /**
     * Outside the Overworld, or for an exempt plan, the scope is exempt, and because permits()
     * reads only the innermost scope, blocks placed inside it skip checks even under a checking
     * parent.
     */
    public static Scope enter(ConfiguredFeature<?, ?> feature, WorldGenLevel level) {
        if (!level.getLevel().dimension().equals(Level.OVERWORLD))
            return new Scope(level, true);
        Plan plan = plan(feature, level);
        if (plan.exempt()) return new Scope(level, true);
        // A nested feature inside any open scope gets a checking scope too, so gating carries into
        // sub-features.
        if (plan.rule() != null || !plan.variants().isEmpty()
            || feature.config() instanceof LayeredOreConfiguration
            || CURRENT.get() != null) return new Scope(level, false);
        // Null means no scope; try-with-resources accepts a null resource and skips close().
        return null;
    }

    public static boolean permits(BlockState state, BlockPos pos) {
        Scope scope = CURRENT.get();
        // With no scope, or an exempt one, every block passes.
        if (scope == null || scope.exempt) return true;
        OrePolicy.Rule rule = ruleFor(state);
        // Blocks with no rule, such as host stone, always pass; ruled blocks need the column's
        // tier inside the ring range and y inside the band when one is set.
        if (rule == null || rule.allows(scope.tier(pos), pos.getY())) return true;
        deniedBlocks.increment();
        return false;
    }

    public static boolean hasScope() { return CURRENT.get() != null; }

    public static void clear() {
        PLANS.clear();
        MODIFIERS.clear();
        VARIANTS.clear();
        BLOCKS.clear();
        CURRENT.remove();
    }
}
