// Stand-in for the dedicated server's start: loads the mod, generates around the given positions, runs a console.
package net.minecraft.server;

import com.melbezo.ores.OreRings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.bus.api.BusBuilder;

public final class Main {
    private Main() {}

    private static final int RADIUS_CHUNKS = 2;

    // Arguments: seed, then block positions "x,z" to generate around (default 0,0).
    public static void main(String[] args) throws Exception {
        new OreRings(BusBuilder.builder().build());
        MinecraftServer server = new MinecraftServer(Path.of("world"), args.length > 0 ? Long.parseLong(args[0]) : 0L);
        for (int i = 1; i < Math.max(args.length, 2); i++) {
            String[] xz = i < args.length ? args[i].split(",") : new String[]{"0", "0"};
            int cx = Math.floorDiv(Integer.parseInt(xz[0].trim()), 16), cz = Math.floorDiv(Integer.parseInt(xz[1].trim()), 16);
            for (int x = cx - RADIUS_CHUNKS; x <= cx + RADIUS_CHUNKS; x++)
                for (int z = cz - RADIUS_CHUNKS; z <= cz + RADIUS_CHUNKS; z++)
                    server.overworld().getChunkSource().getChunk(x, z, ChunkStatus.FULL, true);
        }
        server.start();
        System.out.println("Ready; type commands, or stop");

        // Commands run on the server thread between ticks, about 20 ticks a second.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
                // End of input and a broken input both stop the server.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        CommandSourceStack console = new CommandSourceStack(server, 4, System.out::println);
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                line = line.strip().replaceFirst("^/", "");
                if (line.isEmpty()) continue;
                if (line.equals("stop")) { server.stop(); return; }
                try { server.runCommand(console, line); }
                catch (RuntimeException ex) { System.out.println(ex.getMessage()); }
            }
            server.tick();
            Thread.sleep(50);
        }
    }
}
