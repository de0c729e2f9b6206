/*
 * Drives the ss_ores console commands and checks the JSON reports they write under the world
 * folder, along with the ring-tier formula the commands report. One server, seeded with 11, is
 * started once and shared by every test, as are the temp game folder and the output list. Chunks,
 * report files and scan state left by one test are therefore still present in the next. report()
 * reads a file back, and scanToEnd() ticks a fixed number of times before reading the scan report.
 */
package com.melbezo.ores;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melbezo.radial.RingAccess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

final class OreDiagnosticsTest {
    /**
     * Fixed so that ring edges repeat between runs; the tier test compares it with SEED + 1 to see
     * the wobble move.
     */
    private static final long SEED = 11L;
    @TempDir static Path game;
    private static MinecraftServer server;
    /**
     * Holds every line the console source prints, so getLast() is the reply to the command just
     * run.
     */
    private static final List<String> output = new ArrayList<>();
    private static CommandSourceStack console;

    @BeforeAll
    static void start() throws Exception {
        server = TestGame.start(game, SEED);
        console = new CommandSourceStack(server, 4, output::add);
        server.start();
    }

    private static JsonObject report(String name) throws Exception {
        return JsonParser.parseString(Files.readString(game.resolve("world").resolve(name))).getAsJsonObject();
    }

    /**
     * Generates (2 * radius + 1)² chunks to FULL, centred on the chunk holding blockX and on chunk
     * 0 in Z. The shift floors, so -8500 maps to chunk -532, and generate(0, 2) covers chunks
     * -2..2 on both axes, 25 in all.
     */
    private static void generate(int blockX, int radius) {
        for (int x = (blockX >> 4) - radius; x <= (blockX >> 4) + radius; x++)
            for (int z = -radius; z <= radius; z++) server.overworld().getChunkSource().getChunk(x, z, ChunkStatus.FULL, true);
    }

    /**
     * Assumes the scan finishes within these 82 ticks; the report is read once, with no waiting.
     */
    private static JsonObject scanToEnd() throws Exception {
        for (int i = 0; i < 82; i++) server.tick();
        return report("steamsteel-ores-scan.json");
    }

    @Test
    void ringTiersAreConcentricAndWobbleBySeed() {
        // (-30000, 30000) is about 42,426 blocks out, far past the fifth ring, so the clamp gives
        // 6.
        assertEquals(1, RingAccess.tierAt(0, 0, SEED));
        assertEquals(6, RingAccess.tierAt(-30000, 30000, SEED));
        Set<Integer> atEdge = new HashSet<>();
        boolean seedsDiffer = false;
        // At 1,500 blocks the ±150 wobble puts r anywhere from 1,350 to 1,650, so both tiers must
        // appear around the circle. At 1,340 the largest r is 1,490 and at 1,660 the smallest is
        // 1,510, so those radii stay tier 1 and tier 2 at every angle. The int casts shave less
        // than 1.5 blocks, which keeps both margins.
        for (int degree = 0; degree < 360; degree++) {
            double angle = Math.toRadians(degree);
            int x = (int) (1500 * Math.cos(angle)), z = (int) (1500 * Math.sin(angle));
            atEdge.add(RingAccess.tierAt(x, z, SEED));
            seedsDiffer |= RingAccess.tierAt(x, z, SEED) != RingAccess.tierAt(x, z, SEED + 1);
            assertEquals(1, RingAccess.tierAt((int) (1340 * Math.cos(angle)), (int) (1340 * Math.sin(angle)), SEED));
            assertEquals(2, RingAccess.tierAt((int) (1660 * Math.cos(angle)), (int) (1660 * Math.sin(angle)), SEED));
        }
        assertEquals(Set.of(1, 2), atEdge);
        assertTrue(seedsDiffer);
    }

    @Test
    void atReportsTheTierAndNeedsBoundsAndPermission() {
        // 2250 gives r from 2,100 to 2,400 with the wobble, inside the second ring at any phase,
        // so the command returns and prints tier 2.
        assertEquals(2, server.runCommand(console, "ss_ores at 2250 0"));
        assertEquals("Ore tier=2 at 2250,0; revision=1", output.getLast());
        assertEquals("Integer must not be more than 10000, found 10001", assertThrows(IllegalArgumentException.class,
            () -> server.runCommand(console, "ss_ores at 10001 0")).getMessage());
        // A level-3 source fails the permission requirement, so no node matches and the dispatcher
        // throws.
        assertThrows(IllegalArgumentException.class,
            () -> server.runCommand(new CommandSourceStack(server, 3, output::add), "ss_ores at 0 0"));
    }

    @Test
    void auditListsEachPlacedPathAndAnswersOneWhenNoneIsMissing() throws Exception {
        // The server start already wrote this report, so deleting it first shows that the audit
        // command writes it again.
        Files.delete(game.resolve("world/steamsteel-ores-registry.json"));
        // The audit answers 1 when every material has a placed path; OreRingsTest shows it
        // answering 0 when one does not.
        assertEquals(1, server.runCommand(console, "ss_ores audit"));
        JsonObject audit = report("steamsteel-ores-registry.json");
        assertEquals(4, audit.getAsJsonArray("placed_features").size());
        String rows = audit.get("placed_features").toString();
        assertTrue(rows.contains("\"exclusive_patterns\":[\"bauxite\",\"galena\",\"lignite\",\"preserved_fireclay\"]"), rows);
        assertTrue(rows.contains("\"preserved_exception\":true"), rows);
        assertEquals("[]", audit.get("materials_without_placed_paths").toString());
    }

    @Test
    void scanCountsSavedChunksOnlyAndReportsViolationsButNotBlackFrostLignite() throws Exception {
        generate(0, 2);
        // Galena has no ring at tier 1.
        server.overworld().setBlock(new BlockPos(1, 10, 1), Blocks.GALENA.defaultBlockState());
        // Radius 3 asks for 7 × 7 = 49 chunks; a second call while the first scan runs answers 0.
        assertEquals(1, server.runCommand(console, "ss_ores scan_saved 0 0 3"));
        assertEquals(0, server.runCommand(console, "ss_ores scan_saved 0 0 3"));
        assertEquals("Ore scan already running", output.getLast());
        JsonObject scan = scanToEnd();
        assertEquals("complete", scan.get("phase").getAsString());
        // Only the 25 generated chunks are checked and the other 24 of the 49 count as missing.
        // Chunk 3,3 staying unloaded below shows that the scan does not generate chunks.
        assertEquals(25, scan.get("checked_full_chunks").getAsInt());
        assertEquals(24, scan.get("missing_chunks").getAsInt());
        assertNull(server.overworld().getChunkSource().getChunk(3, 3, ChunkStatus.FULL, false));
        assertEquals(1, scan.get("violation_count").getAsInt());
        assertEquals("tfmg:galena", scan.getAsJsonArray("violation_examples").get(0).getAsJsonObject().get("block").getAsString());
        // perRing is indexed by tier minus one, so index 0 here is tier 1 and index 5 below is
        // tier 6.
        assertTrue(scan.getAsJsonObject("materials").getAsJsonObject("bauxite").getAsJsonArray("perRing").get(0).getAsLong() > 0);
        assertTrue(scan.getAsJsonObject("filter_totals").get("attempts").getAsLong() > 0);
        assertEquals(49, report("steamsteel-ores-ring-columns.json").getAsJsonArray("chunks").size());

        // Around x -8500, r runs from 8,350 to 8,650, which is tier 6 at any phase. The lignite
        // counted there must still give no violation.
        generate(-8500, 1);
        assertEquals(1, server.runCommand(console, "ss_ores scan_saved -8500 0 1"));
        JsonObject blackFrost = scanToEnd();
        assertTrue(blackFrost.getAsJsonObject("materials").getAsJsonObject("lignite").getAsJsonArray("perRing").get(5).getAsLong() > 0);
        assertEquals(0, blackFrost.get("violation_count").getAsInt());
    }

    @Test
    void cancelWritesBothReportsAsCancelled() throws Exception {
        // One tick lets the radius-2 scan begin before it is cancelled; both reports are still
        // written, marked cancelled.
        assertEquals(1, server.runCommand(console, "ss_ores scan_saved 100 100 2"));
        server.tick();
        assertEquals(1, server.runCommand(console, "ss_ores cancel_scan"));
        assertEquals("cancelled", report("steamsteel-ores-scan.json").get("phase").getAsString());
        assertEquals("cancelled", report("steamsteel-ores-ring-columns.json").get("phase").getAsString());
    }

    @Test
    void stopDropsARunningScanWithoutReportsAndClearsTheCaches() throws Exception {
        Path scan = game.resolve("world/steamsteel-ores-scan.json");
        Files.deleteIfExists(scan);
        ServerLevel level = server.overworld();
        PlacedFeature any = level.registryAccess().<PlacedFeature>registryOrThrow(Registries.PLACED_FEATURE).iterator().next();
        OreHooks.Plan cached = OreHooks.plan(any.feature().value(), level);
        assertEquals(1, server.runCommand(console, "ss_ores scan_saved 0 0 0"));
        server.stop();
        // These ticks would let a dropped scan write its report if it were still alive; the file
        // must not appear.
        for (int i = 0; i < 3; i++) server.tick();
        assertFalse(Files.exists(scan));
        // A plan built after the stop is a new object, so the stop emptied the plan cache.
        assertNotSame(cached, OreHooks.plan(any.feature().value(), level));
    }
}
