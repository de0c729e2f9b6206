/*
 * Mod entry point: loads the ore policy once at construction, from a config-folder file if it
 * exists, otherwise from the bundled resource. Any read or validation error stops mod
 * construction. It then registers the "distribution" placement modifier type and a diagnostics
 * listener. Policy changes need a restart.
 */
package com.melbezo.ores;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(OreRings.ID)
public final class OreRings {
    public static final String ID = "steamsteelores";
    public static final Logger LOG = LoggerFactory.getLogger(ID);
    /**
     * Set once in the constructor; volatile lets other threads read it without locking.
     */
    private static volatile OrePolicy policy;

    private static final DeferredRegister<PlacementModifierType<?>> TYPES =
        DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, ID);
    public static final
        DeferredHolder<PlacementModifierType<?>, PlacementModifierType<OreDistributionPlacement>>
        DISTRIBUTION = TYPES.register("distribution",
            () -> (PlacementModifierType<OreDistributionPlacement>) () -> OreDistributionPlacement.CODEC);

    public OreRings(IEventBus bus) {
        Path path = FMLPaths.CONFIGDIR.get().resolve("steamsteel-ore-rings.json");
        // The file in the config folder takes precedence; requireNonNull turns a missing bundled
        // resource into an error, which the catch then wraps.
        try (Reader reader = Files.exists(path)
            ? Files.newBufferedReader(path, StandardCharsets.UTF_8)
            : new InputStreamReader(Objects.requireNonNull(
                OreRings.class.getResourceAsStream("/ore-rings.json")), StandardCharsets.UTF_8)) {
            policy = new OrePolicy(reader);
        } catch (Exception ex) {
            throw new IllegalStateException("Invalid ore policy; refusing ungated generation", ex);
        }
        TYPES.register(bus);
        NeoForge.EVENT_BUS.register(new OreDiagnostics());
        LOG.info("Ore rings {}: {} materials, Overworld only; RingAccess geometry; restart required for policy changes",
            policy.revision, policy.rules().size());
    }

    public static OrePolicy policy() {
        // Throws if called before the constructor has loaded a policy.
        return Objects.requireNonNull(policy, "Ore policy not initialized");
    }
}
