/*
 * Checks how OrePolicy reads and validates ring rules from three sources: the bundled
 * /ore-rings.json, compact files assembled by file() and the JSON rule(), and Rule records built
 * directly by the other rule() and band(). rejected() expects an IllegalArgumentException and pins
 * only the start of its message. The last test covers Rule.sample, which turns a number in [0,1)
 * into a height inside the band.
 */
package com.melbezo.ores;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

final class OrePolicyTest {
    /**
     * One rate for each of the six ring tiers; a five-entry list is rejected.
     */
    private static final List<Double> FLAT = List.of(1.0, 1.0, 1.0, 1.0, 1.0, 1.0);

    private static OrePolicy bundled() {
        return new OrePolicy(new InputStreamReader(OrePolicy.class.getResourceAsStream("/ore-rings.json"), StandardCharsets.UTF_8));
    }

    /**
     * Builds a policy with revision t; with no rules it writes an empty array, which is refused.
     */
    private static OrePolicy file(int schema, String dimension, String... rules) {
        return new OrePolicy(new StringReader("{\"schema\":" + schema + ",\"dimension\":\"" + dimension
            + "\",\"revision\":\"t\",\"rules\":[" + String.join(",", rules) + "]}"));
    }

    private static String rule(String id, String block) {
        return "{\"id\":\"" + id + "\",\"minRing\":1,\"maxRing\":6,\"peaks\":[],\"rates\":[1,1,1,1,1,1],\"blocks\":[\"" + block + "\"]}";
    }

    private static OrePolicy.Rule rule(int minRing, int maxRing, Integer minY, Integer maxY, List<Integer> peaks, List<Double> rates) {
        return new OrePolicy.Rule("r", minRing, maxRing, minY, maxY, peaks, rates, List.of("a:b"));
    }

    /**
     * Gives a rule allowed in all six rings with flat rates; called with no peaks, it makes a band
     * without peaks, which is refused.
     */
    private static OrePolicy.Rule band(int minY, int maxY, Integer... peaks) { return rule(1, 6, minY, maxY, List.of(peaks), FLAT); }

    private static void rejected(String message, Executable executable) {
        assertTrue(assertThrows(IllegalArgumentException.class, executable).getMessage().startsWith(message), message);
    }

    @Test
    void bundledPolicyFindsRulesByMaterialAndBlock() {
        OrePolicy policy = bundled();
        // List.copyOf keeps the map's iteration order, so this also fixes the order of rules().
        assertEquals(List.of("bauxite", "galena", "lignite", "mining_core", "sulfur_surface"), List.copyOf(policy.rules().keySet()));
        // forBlock returns the very Rule instance that the material lookup returns, while an
        // unknown material throws rather than giving null.
        assertSame(policy.rule("lignite"), policy.forBlock("tfmg:lignite"));
        assertNull(policy.forBlock("minecraft:stone"));
        assertEquals("Unknown material tin", assertThrows(NullPointerException.class, () -> policy.rule("tin")).getMessage());
    }

    @Test
    void ruleAllowsItsRingsAndBandAndRatesItsRingsOnly() {
        OrePolicy.Rule lignite = bundled().rule("lignite");
        // Both ends of lignite's rings 2..4 and of its Y band 0..64 are inclusive; the cases just
        // outside them are refused.
        assertTrue(lignite.allows(2, 0) && lignite.allows(4, 64));
        assertFalse(lignite.allows(1, 10) || lignite.allows(5, 10) || lignite.allows(3, -1) || lignite.allows(3, 65));
        // mining_core has no height band (sample throws for it below), so any Y passes within its
        // rings.
        assertTrue(bundled().rule("mining_core").allows(6, 300));
        assertEquals(1.5, lignite.rate(3));
        // Tiers outside 1..6 rate 0 instead of throwing.
        assertEquals(0, lignite.rate(0) + lignite.rate(7));
    }

    @Test
    void invalidRulesAreRejected() {
        // In order, the cases are a blank id, no blocks, rings outside 1..6 or reversed, and five
        // rates. They are followed by a lone minY, bounds of -193 and 512, a reversed band, a band
        // with no peaks, peaks with no band, and a peak past the band.
        rejected("Invalid ore rule", () -> new OrePolicy.Rule(" ", 1, 6, null, null, List.of(), FLAT, List.of("a:b")));
        rejected("Invalid ore rule", () -> new OrePolicy.Rule("r", 1, 6, null, null, List.of(), FLAT, List.of()));
        rejected("Invalid ore rule", () -> rule(0, 6, null, null, List.of(), FLAT));
        rejected("Invalid ore rule", () -> rule(1, 7, null, null, List.of(), FLAT));
        rejected("Invalid ore rule", () -> rule(4, 3, null, null, List.of(), FLAT));
        rejected("Invalid ore rule", () -> rule(1, 6, null, null, List.of(), FLAT.subList(0, 5)));
        rejected("Invalid ore heights", () -> rule(1, 6, 0, null, List.of(0), FLAT));
        rejected("Invalid ore heights", () -> band(-193, 0, 0));
        rejected("Invalid ore heights", () -> band(0, 512, 0));
        rejected("Invalid ore heights", () -> band(10, 0, 5));
        rejected("Invalid ore heights", () -> band(0, 10));
        rejected("Peaks without height band", () -> rule(1, 6, null, null, List.of(0), FLAT));
        rejected("Peak out of bounds", () -> band(0, 10, 11));
        // NaN, a negative rate and 2.1 are refused, as is a nonzero rate for ring 1 when the rule
        // starts at ring 2.
        for (double bad : new double[]{Double.NaN, -0.1, 2.1})
            rejected("Invalid rate/ring", () -> rule(1, 6, null, null, List.of(), List.of(1.0, 1.0, bad, 1.0, 1.0, 1.0)));
        rejected("Invalid rate/ring", () -> rule(2, 6, null, null, List.of(), FLAT));
    }

    @Test
    void invalidFilesAreRejected() {
        rejected("Only schema 1", () -> file(2, "minecraft:overworld", rule("a", "x:a")));
        // A dimension other than the overworld fails under the same message prefix as a wrong
        // schema.
        rejected("Only schema 1", () -> file(1, "minecraft:the_nether", rule("a", "x:a")));
        rejected("Duplicate material a", () -> file(1, "minecraft:overworld", rule("a", "x:a"), rule("a", "x:b")));
        // Block ids must be unique across all rules, and a malformed id such as X A fails the same
        // check.
        rejected("Invalid/duplicate block x:a", () -> file(1, "minecraft:overworld", rule("a", "x:a"), rule("b", "x:a")));
        rejected("Invalid/duplicate block X A", () -> file(1, "minecraft:overworld", rule("a", "X A")));
        rejected("Empty ore policy", () -> file(1, "minecraft:overworld"));
        // A rule in the file goes through the record's own checks.
        assertEquals("Invalid ore rule: a", assertThrows(RuntimeException.class, () -> file(1, "minecraft:overworld",
            rule("a", "x:a").replace("\"minRing\":1", "\"minRing\":0"))).getCause().getMessage());
    }

    @Test
    void sampleIsTriangularAboutThePeakAndClippedToTheBuildLimits() {
        // For lo=0, hi=10, peak 2 the peak's quantile is (2 + 0.5) / 11.
        assertEquals(2, band(0, 10, 2).sample(0, 2.5 / 11, -64, 319));
        // The band is wider than the given limits, so -64 and 63 clip it: a sample of 0 lands on
        // the floor and one just under 1 on the ceiling.
        OrePolicy.Rule wide = band(-100, 100, 0, 90);
        assertEquals(-64, wide.sample(0, 0.0, -64, 63));
        assertEquals(63, wide.sample(1, 0.999999, -64, 63));
        assertThrows(IllegalStateException.class, () -> bundled().rule("mining_core").sample(0, 0.5, -64, 319));
        rejected("Sample must be [0,1)", () -> wide.sample(0, 1.0, -64, 319));
        // A band lying wholly below the minimum Y of 20 is an argument error, not a clipped
        // result.
        rejected("Ore band outside dimension", () -> band(0, 10, 5).sample(0, 0.5, 20, 319));
    }
}
