// Stand-in for Minecraft's command source: a server, a permission level and where feedback goes.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public final class CommandSourceStack {
    private final MinecraftServer server;
    private final int permission;
    private final Consumer<String> output;

    public CommandSourceStack(MinecraftServer server, int permission, Consumer<String> output) {
        this.server = server; this.permission = permission; this.output = output;
    }

    public boolean hasPermission(int level) { return permission >= level; }
    public MinecraftServer getServer() { return server; }
    /**
     * The broadcast flag is ignored here; Minecraft also sends broadcast feedback to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) { output.accept(message.get().text()); }
    public void sendFailure(Component message) { output.accept(message.text()); }
}
