// Stand-in for the dedicated server's start: loads the mod, generates around the given positions, runs a console.
package net.minecraft.server;

import com.melbezo.ores.OreRings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.bus.api.BusBuilder;

public final class Main {
    private Main() {}

    private static final int RADIUS_CHUNKS = 2;

    // Arguments: the seed, then block positions "x,z" to generate around (default 0,0).
    public static void main(String[] args) throws Exception {
        // The mod is constructed directly with a freshly built bus, whereas NeoForge's loader
        // constructs mods and supplies their mod event bus.
        new OreRings(BusBuilder.builder().build());
        MinecraftServer server = new MinecraftServer(Path.of("world"), args.length > 0 ? Long.parseLong(args[0]) : 0L);
        for (String at : args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[]{"0,0"}) {
            String[] xz = at.split(",");
            int cx = Integer.parseInt(xz[0].trim()) >> 4, cz = Integer.parseInt(xz[1].trim()) >> 4;
            for (int x = cx - RADIUS_CHUNKS; x <= cx + RADIUS_CHUNKS; x++)
                for (int z = cz - RADIUS_CHUNKS; z <= cz + RADIUS_CHUNKS; z++)
                    server.overworld().getChunkSource().getChunk(x, z, ChunkStatus.FULL, true);
        }
        server.start();
        System.out.println("Ready; type commands, or stop");

        // Lines are read on their own thread and run on this one between ticks, about 20 a second.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        CommandSourceStack console = new CommandSourceStack(server, 4, System.out::println);
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                line = line.strip().replaceFirst("^/", "");
                if (line.equals("stop")) { server.stop(); return; }
                if (line.isEmpty()) continue;
                try { server.runCommand(console, line); }
                catch (RuntimeException ex) { System.out.println(ex.getMessage()); }
            }
            server.tick();
            // A fixed 50 ms sleep follows each tick, so slow ticks stretch the rate, unlike
            // Minecraft's loop, which schedules ticks to hold twenty a second.
            Thread.sleep(50);
        }
    }
}
