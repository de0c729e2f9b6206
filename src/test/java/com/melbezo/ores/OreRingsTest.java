/*
 * Starts the mod twice in one game folder to show where the policy comes from. An invalid
 * config/steamsteel-ore-rings.json makes start throw instead of generating ungated, and a valid
 * one replaces the bundled policy. The second start also checks the registered distribution
 * modifier type and the registry report that the server start writes.
 */
package com.melbezo.ores;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

final class OreRingsTest {
    /**
     * Not static, so JUnit gives this test a folder of its own.
     */
    @TempDir Path game;

    @Test
    void startRefusesAnInvalidPolicyAndPrefersTheConfigFile() throws Exception {
        Path config = Files.createDirectories(game.resolve("config")).resolve("steamsteel-ore-rings.json");
        // Schema 2 fails validation, and start must refuse it rather than fall back to the bundled
        // file.
        Files.writeString(config, "{\"schema\": 2}");
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> TestGame.start(game, 1L));
        assertEquals("Invalid ore policy; refusing ungated generation", refused.getMessage());

        // The config adds a material that no placed feature generates.
        JsonObject policy = JsonParser.parseReader(new InputStreamReader(
            OreRings.class.getResourceAsStream("/ore-rings.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // A distinct revision shows which file was loaded.
        policy.addProperty("revision", "config");
        policy.getAsJsonArray("rules").add(JsonParser.parseString(
            "{\"id\":\"tin\",\"minRing\":1,\"maxRing\":6,\"peaks\":[],\"rates\":[1,1,1,1,1,1],\"blocks\":[\"tfmg:tin\"]}"));
        Files.writeString(config, policy.toString());
        MinecraftServer server = TestGame.start(game, 1L);
        assertEquals("config", OreRings.policy().revision);
        assertSame(OreRings.DISTRIBUTION.get(),
            BuiltInRegistries.PLACEMENT_MODIFIER_TYPE.get(ResourceLocation.parse("steamsteelores:distribution")));
        assertSame(OreDistributionPlacement.CODEC, OreRings.DISTRIBUTION.get().codec());

        // OreDiagnostics is on the game bus: the start audits, and the audit command answers 0 for the missing path.
        server.start();
        Path report = game.resolve("world/steamsteel-ores-registry.json");
        assertTrue(Files.readString(report).contains("\"revision\": \"config\""));
        // tin has no placed feature, so the audit answers 0 and lists tin, with its block id, as
        // absent.
        assertEquals(0, server.runCommand(new CommandSourceStack(server, 4, line -> {}), "ss_ores audit"));
        JsonObject audit = JsonParser.parseString(Files.readString(report)).getAsJsonObject();
        assertEquals("[\"tin\"]", audit.get("materials_without_placed_paths").toString());
        assertEquals("{\"tin\":[\"tfmg:tin\"]}", audit.get("absent_block_aliases").toString());
        server.stop();
    }
}
