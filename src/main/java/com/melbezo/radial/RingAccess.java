package com.melbezo.radial;

/** Concentric ore rings about 0,0, each 1,500 blocks wide, whose edges wobble with the angle. */
public final class RingAccess {
    private RingAccess() {}

    public static final int RING_WIDTH = 1500;
    public static final int WOBBLE = 150;
    public static final int TIERS = 6;

    /** Returns 1 to 6; everything beyond the fifth ring is tier 6. */
    public static int tierAt(int x, int z, long seed) {
        // The seed turns the three-lobed wobble, so each world has its own edges.
        double phase = ((seed * 0x9E3779B97F4A7C15L) >>> 11) * 0x1.0p-53 * 2 * Math.PI;
        // The wobble moves every edge by up to 150 blocks; an r of 2,250 with no wobble gives
        // floor(1.5) + 1 = tier 2.
        double r = Math.sqrt((double) x * x + (double) z * z) + WOBBLE * Math.sin(3 * Math.atan2(z, x) + phase);
        return Math.clamp((long) Math.floor(r / RING_WIDTH) + 1, 1, TIERS);
    }
}
