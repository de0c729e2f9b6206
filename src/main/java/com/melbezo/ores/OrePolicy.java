/*
 * Parses the JSON ore policy (schema 1, Overworld only) into validated Rule records, kept by id in
 * file order and by block id. A Rule decides which ring tiers and heights allow its blocks, gives
 * a per-tier rate and samples heights from a triangular spread around chosen peaks.
 */
package com.melbezo.ores;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melbezo.radial.RingAccess;

import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class OrePolicy {
    public final String revision;
    private final Map<String, Rule> rules;
    private final Map<String, Rule> byBlock;

    public record Rule(
        String id, int minRing, int maxRing, Integer minY, Integer maxY,
        List<Integer> peaks, List<Double> rates, List<String> blocks
    ) {
        /**
         * List.copyOf rejects null lists and null elements, so peaks, rates and blocks must be
         * present, even if empty.
         */
        public Rule {
            peaks = List.copyOf(peaks);
            rates = List.copyOf(rates);
            blocks = List.copyOf(blocks);
            // One rate per tier, and tiers outside the ring range must have rate 0; with minRing=2
            // and maxRing=3, rates at index 0 and from index 3 on must be 0.
            if (id.isBlank() || minRing < 1 || maxRing > RingAccess.TIERS || minRing > maxRing
                || rates.size() != RingAccess.TIERS || blocks.isEmpty()) {
                throw new IllegalArgumentException("Invalid ore rule: " + id);
            }
            // The band is either fully set or fully absent, and a set band needs at least one
            // peak.
            if ((minY == null) != (maxY == null) ||
                (minY != null && (minY < -192 || maxY > 511 || minY > maxY || peaks.isEmpty())))
                throw new IllegalArgumentException("Invalid ore heights: " + id);
            if (minY == null && !peaks.isEmpty())
                throw new IllegalArgumentException("Peaks without height band: " + id);
            // This loop unboxes minY and maxY, which is only reached with a band, because the
            // check above rejects peaks without one.
            for (int p : peaks) if (p < minY || p > maxY)
                throw new IllegalArgumentException("Peak out of bounds: " + id);
            for (int i = 0; i < RingAccess.TIERS; i++) {
                double r = rates.get(i);
                if (!Double.isFinite(r) || r < 0 || r > 2 ||
                    ((i + 1 < minRing || i + 1 > maxRing) && r != 0))
                    throw new IllegalArgumentException("Invalid rate/ring: " + id);
            }
        }

        public boolean allows(int tier, int y) {
            return tier >= minRing && tier <= maxRing &&
                (minY == null || (y >= minY && y <= maxY));
        }

        public boolean resamplesHeight() { return minY != null; }

        /**
         * Tiers outside 1..TIERS give rate 0 instead of an index error.
         */
        public double rate(int tier) {
            return tier < 1 || tier > RingAccess.TIERS ? 0 : rates.get(tier - 1);
        }

        /** Inverse-CDF triangular height sample; input is [0, 1). */
        public int sample(int peakIndex, double u, int buildMin, int buildMax) {
            if (minY == null)
                throw new IllegalStateException("Original height is retained: " + id);
            if (!Double.isFinite(u) || u < 0 || u >= 1)
                throw new IllegalArgumentException("Sample must be [0,1)");
            // The band is cut to the dimension's build limits first; the peak is then clamped into
            // the cut band.
            int lo = Math.max(minY, buildMin), hi = Math.min(maxY, buildMax);
            if (lo > hi) throw new IllegalArgumentException("Ore band outside dimension: " + id);
            // Widening by half a block gives each end value the same rounding width as inner
            // values. Example: lo=0, hi=9, peak 4 gives a=-0.5, b=9.5, f=0.45; u=0.45 gives
            // x=-0.5+sqrt(20.25)=4.
            double a = lo - 0.5, b = hi + 0.5;
            double m = Math.clamp(peaks.get(peakIndex), lo, hi);
            double f = (m - a) / (b - a);
            // Below f the inverse CDF uses the rising side from a, and otherwise the falling side
            // from b. An out-of-range peakIndex throws from peaks.get.
            double x = u < f ? a + Math.sqrt(u * (b - a) * (m - a))
                : b - Math.sqrt((1 - u) * (b - a) * (b - m));
            return Math.clamp((int) Math.round(x), lo, hi);
        }
    }

    public OrePolicy(Reader reader) {
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
        if (json.get("schema").getAsInt() != 1 ||
            !json.get("dimension").getAsString().equals("minecraft:overworld"))
            throw new IllegalArgumentException("Only schema 1 / Overworld supported");
        revision = json.get("revision").getAsString();
        Map<String, Rule> all = new LinkedHashMap<>();
        Map<String, Rule> blocks = new HashMap<>();
        Gson gson = new Gson();
        for (JsonElement entry : json.getAsJsonArray("rules")) {
            Rule r = gson.fromJson(entry, Rule.class);
            // Material ids must be unique, and each block may belong to one material only, so
            // forBlock never has to choose between rules.
            if (all.put(r.id(), r) != null)
                throw new IllegalArgumentException("Duplicate material " + r.id());
            for (String b : r.blocks()) {
                // A block id must look like namespace:path in lowercase; anything else, such as
                // uppercase, is refused.
                if (!b.matches("[a-z0-9_.-]+:[a-z0-9_./-]+") ||
                    blocks.put(b, r) != null)
                    throw new IllegalArgumentException("Invalid/duplicate block " + b);
            }
        }
        if (all.isEmpty()) throw new IllegalArgumentException("Empty ore policy");
        rules = Collections.unmodifiableMap(all);
        byBlock = Map.copyOf(blocks);
    }

    public Map<String, Rule> rules() { return rules; }

    public Rule rule(String id) {
        // An unknown id throws instead of returning null; forBlock below returns null for unlisted
        // blocks.
        return Objects.requireNonNull(rules.get(id), "Unknown material " + id);
    }

    public Rule forBlock(String id) { return byBlock.get(id); }
}
