// Stand-in for Minecraft's dedicated server: one overworld, its registries, commands, events and ticks.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class MinecraftServer {
    private final Path worldDir;
    private final RegistryAccess registries =
        new RegistryAccess(Registries.CONFIGURED_FEATURE, Registries.PLACED_FEATURE, Registries.BIOME);
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final ServerLevel overworld;

    public MinecraftServer(Path worldDir, long seed) throws IOException {
        this.worldDir = Files.createDirectories(worldDir);
        WorldContent.register(registries);
        overworld = new ServerLevel(this, Level.OVERWORLD, seed);
    }

    public RegistryAccess registryAccess() { return registries; }
    public ServerLevel overworld() { return overworld; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }

    /**
     * Only the command registration and started events are posted; the about-to-start and starting
     * events are never fired here.
     */
    public void start() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public int runCommand(CommandSourceStack source, String line) { return commands.execute(line, source); }
    /**
     * Only the Post tick event is posted; NeoForge posts a Pre event before each tick as well.
     */
    public void tick() { NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this)); }
    public void stop() { NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this)); }
}
