/*
 * Checks ore placement and loaded chunks against the ring policy and writes the results as JSON
 * files in the world folder. On server start and on the audit command, audit walks every placed
 * feature in the registry and asks OreHooks for its plan. It records which policy materials have a
 * placement path and which policy block ids are not registered. The scan_saved command queues a
 * square of chunk positions, and each post-tick handles one of them. The command, the tick handler
 * and finish share the scan state held in instance fields; finish writes both reports and clears
 * scanning to end the run.
 */
package com.melbezo.ores;

import com.google.gson.GsonBuilder;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.melbezo.radial.RingAccess;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Read-only audit, registry export, deliberate no-load scan, and ring-column dump. */
public final class OreDiagnostics {
    /**
     * Per-material tally for one scan: block count, lowest and highest Y seen, and a count for
     * each ring tier.
     */
    public static final class Stats {
        /**
         * minY and maxY start at opposite extremes so the first add sets both.
         */
        long blocks; int minY = Integer.MAX_VALUE; int maxY = Integer.MIN_VALUE;
        final long[] perRing = new long[RingAccess.TIERS];
        /**
         * perRing is indexed tier - 1, so tier must lie in 1..RingAccess.TIERS or add throws
         * ArrayIndexOutOfBoundsException.
         */
        void add(int y, int tier) { ++blocks; minY = Math.min(minY, y); maxY = Math.max(maxY, y); ++perRing[tier - 1]; }
    }

    /**
     * Chunk positions still to scan, taken one per tick from the front.
     */
    private final ArrayDeque<ChunkPos> pending = new ArrayDeque<>();
    private final Map<String, Stats> counts = new TreeMap<>();
    private final List<Map<String, Object>> violations = new ArrayList<>();
    private final List<Map<String, Object>> ringColumns = new ArrayList<>();
    /**
     * scanning is non-null only while a scan runs and names the level being read. checked and
     * missing count queued chunks found loaded at FULL status versus not loaded.
     */
    private ServerLevel scanning; private int checked; private int missing;
    /**
     * examined counts block positions visited only in sections that may hold a rule block, not
     * every block in the chunk.
     */
    private int violating; private long examined;

    /**
     * Runs the registry audit once against the overworld when the server has started.
     */
    @SubscribeEvent
    public void started(ServerStartedEvent event) { audit(event.getServer().overworld()); }
    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        // On stop, a queued scan is dropped without writing any reports, and OreHooks state is
        // cleared too.
        pending.clear(); scanning = null; OreHooks.clear();
    }

    /**
     * Serialises the object as pretty-printed JSON into the world's root folder.
     */
    private static void write(ServerLevel level, String filename, Object object) {
        Path path = level.getServer().getWorldPath(LevelResource.ROOT).resolve(filename);
        // The report goes to a sibling .tmp file first and is then moved over the target, so a
        // failed write leaves the old report untouched. Any exception is rethrown as
        // IllegalStateException to the caller.
        try {
            Path tmp = path.resolveSibling(filename + ".tmp");
            Files.writeString(tmp, new GsonBuilder().setPrettyPrinting().create().toJson(object) + "\n",
                StandardCharsets.UTF_8);
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception ex) { throw new IllegalStateException("Cannot write ore validation report", ex); }
    }

    /** Returns the number of policy materials with no discovered placed-ore proposal. */
    public static int audit(ServerLevel level) {
        Registry<PlacedFeature> registry = level.registryAccess().registryOrThrow(Registries.PLACED_FEATURE);
        List<Map<String, Object>> rows = new ArrayList<>();
        Set<String> found = new TreeSet<>();
        for (PlacedFeature placed : registry) {
            // Plans come from OreHooks; features with no rule, no variants and no exemption are
            // left out of the report.
            OreHooks.Plan plan = OreHooks.plan(placed.feature().value(), level);
            if (plan.rule() == null && plan.variants().isEmpty() && !plan.exempt()) continue;
            Map<String, Object> row = new TreeMap<>();
            row.put("placed", registry.getKey(placed).toString());
            row.put("configured", plan.configuredId());
            row.put("preserved_exception", plan.exempt());
            // Placement modifiers are listed only by their simple class name.
            row.put("placement", placed.placement().stream().map(p -> p.getClass().getSimpleName()).toList());
            if (plan.rule() != null) { row.put("material", plan.rule().id()); found.add(plan.rule().id()); }
            List<String> split = new ArrayList<>();
            // Each variant is planned on its own. A variant without a rule is listed as
            // "preserved_fireclay", so split keeps one entry per variant, in order.
            for (ConfiguredFeature<?, ?> variant : plan.variants()) {
                OreHooks.Plan sub = OreHooks.plan(variant, level);
                if (sub.rule() != null) { split.add(sub.rule().id()); found.add(sub.rule().id()); }
                else split.add("preserved_fireclay");
            }
            if (!split.isEmpty()) row.put("exclusive_patterns", split);
            rows.add(row);
        }
        // Unmapped materials are the policy rule ids minus those found directly or through a
        // variant. For example, rules {a, b, c} with found {a, c} give [b], and audit returns 1.
        Set<String> missingRules = new TreeSet<>(OreRings.policy().rules().keySet());
        missingRules.removeAll(found);
        // Report, per material, the policy block ids that are not registered blocks.
        Map<String, List<String>> absentBlocks = new TreeMap<>();
        for (OrePolicy.Rule rule : OreRings.policy().rules().values()) {
            List<String> absent = rule.blocks().stream()
                .filter(b -> !BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(b))).toList();
            if (!absent.isEmpty()) absentBlocks.put(rule.id(), absent);
        }
        // The seed is stored as a decimal string rather than a JSON number.
        write(level, "steamsteel-ores-registry.json", Map.of(
            "revision", OreRings.policy().revision, "seed", Long.toString(level.getSeed()),
            "policy", OreRings.policy().rules(), "placed_features", rows,
            "materials_without_placed_paths", missingRules, "absent_block_aliases", absentBlocks,
            "note", "Registry coverage only, not measured density. Oil/loot/giant copper-iron veins remain separate."));
        OreRings.LOG.info("Ore registry audit: {} placed paths, {} material rules; unmapped materials={}, absent aliases={}",
            rows.size(), found.size(), missingRules, absentBlocks);
        // Zero means every policy rule has at least one placed path.
        return missingRules.size();
    }

    @SubscribeEvent
    public void commands(RegisterCommandsEvent event) {
        // Every subcommand requires permission level 4.
        event.getDispatcher().register(Commands.literal("ss_ores").requires(s -> s.hasPermission(4))
            .then(Commands.literal("audit").executes(c -> {
                int n = audit(c.getSource().getServer().overworld());
                c.getSource().sendSuccess(() -> Component.literal("Ore audit written; missing material paths=" + n), false);
                // The command result is 1 when every material is covered and 0 otherwise.
                return n == 0 ? 1 : 0;
            }))
            .then(Commands.literal("at").then(Commands.argument("x", IntegerArgumentType.integer(-10000, 10000))
                .then(Commands.argument("z", IntegerArgumentType.integer(-10000, 10000)).executes(c -> {
                    int x = IntegerArgumentType.getInteger(c, "x"), z = IntegerArgumentType.getInteger(c, "z");
                    // Reports the ring tier of one column under the overworld seed and returns
                    // that tier as the command result.
                    int tier = RingAccess.tierAt(x, z, c.getSource().getServer().overworld().getSeed());
                    c.getSource().sendSuccess(() -> Component.literal("Ore tier=" + tier + " at " + x + "," + z
                        + "; revision=" + OreRings.policy().revision), false);
                    return tier;
                }))))
            .then(Commands.literal("scan_saved").then(Commands.argument("x", IntegerArgumentType.integer(-10000, 10000))
                .then(Commands.argument("z", IntegerArgumentType.integer(-10000, 10000))
                .then(Commands.argument("radius_chunks", IntegerArgumentType.integer(0, 4)).executes(c -> {
                    // Only one scan may run at a time; a second request fails with result 0 and
                    // leaves the running queue as it is.
                    if (scanning != null) { c.getSource().sendFailure(Component.literal("Ore scan already running")); return 0; }
                    // floorDiv turns block coordinates into chunk coordinates, rounding toward
                    // negative infinity: x = -1 gives chunk -1 and x = 31 gives chunk 1.
                    int x = Math.floorDiv(IntegerArgumentType.getInteger(c, "x"), 16);
                    int z = Math.floorDiv(IntegerArgumentType.getInteger(c, "z"), 16);
                    int r = IntegerArgumentType.getInteger(c, "radius_chunks");
                    // Results persist after a scan until the next one starts, so all of them are
                    // reset here.
                    counts.clear(); violations.clear(); ringColumns.clear(); violating = missing = checked = 0; examined = 0L;
                    // Queues a (2r+1)² square centred on that chunk: radius 0 is 1 chunk and
                    // radius 4 is 81 chunks, which take 81 ticks plus one more tick to finish.
                    for (int cx = x - r; cx <= x + r; ++cx)
                        for (int cz = z - r; cz <= z + r; ++cz) pending.add(new ChunkPos(cx, cz));
                    // Setting scanning last is what starts the tick-driven work.
                    scanning = c.getSource().getServer().overworld();
                    c.getSource().sendSuccess(() -> Component.literal("Ore scan: " + pending.size()
                        + " ring grids and resident FULL chunks; no generation"), false);
                    return 1;
                })))))
            .then(Commands.literal("cancel_scan").executes(c -> {
                // With a scan running, the reports are written with phase "cancelled" and hold
                // whatever was gathered so far. With none running, only the queue is cleared.
                pending.clear();
                if (scanning != null) finish("cancelled");
                return 1;
            })));
    }

    @SubscribeEvent
    public void tick(ServerTickEvent.Post event) {
        // Returns at once when idle or when the tick comes from a different server than the
        // scanned level's.
        if (scanning == null || scanning.getServer() != event.getServer()) return;
        // The tick after the last chunk writes the reports, so finish gets a tick of its own.
        if (pending.isEmpty()) { finish("complete"); return; }
        ChunkPos cp = pending.removeFirst();
        // Holds the ring tier of each column at index localX*16+localZ. It is computed even for
        // chunks that are not loaded, so the ring columns cover the whole square.
        int[] tiers = new int[256];
        for (int x = 0; x < 16; ++x) for (int z = 0; z < 16; ++z)
            tiers[x * 16 + z] = RingAccess.tierAt(cp.getMinBlockX() + x, cp.getMinBlockZ() + z, scanning.getSeed());
        ringColumns.add(Map.of("chunk", new int[]{cp.x, cp.z}, "tiers_x16_z", tiers));
        // The false argument means the chunk is neither loaded nor generated; null means it is not
        // resident at FULL status, and it counts as missing.
        ChunkAccess chunk = scanning.getChunkSource().getChunk(cp.x, cp.z, ChunkStatus.FULL, false);
        if (chunk == null) { ++missing; return; }
        ++checked;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int sectionIndex = 0; sectionIndex < chunk.getSections().length; ++sectionIndex) {
            LevelChunkSection section = chunk.getSections()[sectionIndex];
            // Skips sections that are all air or whose palette cannot hold any block with a rule.
            // maybeHas may return true for states that are absent, so each block is still checked
            // below.
            if (section.hasOnlyAir() || !section.getStates().maybeHas(state -> OreHooks.ruleFor(state) != null)) continue;
            // The section's Y index times 16 gives the world Y of its lowest block; for example,
            // section Y -4 gives -64.
            int bottom = chunk.getSectionYFromSectionIndex(sectionIndex) << 4;
            for (int y = 0; y < 16; ++y) for (int x = 0; x < 16; ++x) for (int z = 0; z < 16; ++z) {
                ++examined;
                BlockState state = section.getBlockState(x, y, z);
                OrePolicy.Rule rule = OreHooks.ruleFor(state);
                if (rule == null) continue;
                int tier = tiers[x * 16 + z], by = bottom + y;
                pos.set(cp.getMinBlockX() + x, by, cp.getMinBlockZ() + z);
                counts.computeIfAbsent(rule.id(), id -> new Stats()).add(by, tier);
                // Lignite inside the steamsteel:black_frost biome counts as allowed at any tier or
                // height.
                boolean blackFrost = rule.id().equals("lignite") && scanning.getBiome(pos).is(
                    ResourceKey.create(Registries.BIOME, ResourceLocation.parse("steamsteel:black_frost")));
                if (rule.allows(tier, by) || blackFrost) continue;
                ++violating;
                // Only the first 100 breaches are kept as examples, but violating counts all of
                // them.
                if (violations.size() < 100) violations.add(Map.of("block",
                    BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(),
                    "x", pos.getX(), "y", by, "z", pos.getZ(), "tier", tier));
            }
        }
    }

    /**
     * Writes both reports under the same phase, then clears scanning. pending is not touched here,
     * so callers either empty it first or reach this point with it already empty.
     */
    private void finish(String phase) {
        // Filter totals come from the OreHooks counters, which are not reset when a scan starts.
        write(scanning, "steamsteel-ores-ring-columns.json", Map.of("phase", phase,
            "seed", Long.toString(scanning.getSeed()), "revision", OreRings.policy().revision,
            "chunks", ringColumns, "note", "Actual RingAccess.tierAt for every X/Z column, indexed localX*16+localZ. No approximated geometry. Use with saved chunk block palettes after clean shutdown."));
        write(scanning, "steamsteel-ores-scan.json", Map.of("phase", phase,
            "seed", Long.toString(scanning.getSeed()), "checked_full_chunks", checked,
            "missing_chunks", missing, "examined_blocks", examined, "materials", counts,
            "violation_count", violating, "violation_examples", violations,
            "filter_totals", Map.of("attempts", OreHooks.acceptedAttempts.sum(),
                "denied_attempts", OreHooks.deniedAttempts.sum(), "denied_candidate_blocks", OreHooks.deniedBlocks.sum()),
            "note", "Resident chunks only: missing means not loaded, not missing on disk. Use exported ring columns for cold-file verification. Authored structure ores are reported too. Black Frost lignite is an intentional exception."));
        OreRings.LOG.info("Ore scan {}: full={}, missing={}, violations={}, resources={}",
            phase, checked, missing, violating, counts.keySet());
        scanning = null;
    }
}
