package com.melbezo.ores;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.BusBuilder;

/** Loads the mod and creates the stand-in server as its Main does, in a test's own game folder. */
final class TestGame {
    private TestGame() {}

    static MinecraftServer start(Path game, long seed) throws IOException {
        // Set first, so the mod finds config/steamsteel-ore-rings.json in this test's folder.
        System.setProperty("fml.gameDir", game.toString());
        new OreRings(BusBuilder.builder().build());
        return new MinecraftServer(game.resolve("world"), seed);
    }
}
