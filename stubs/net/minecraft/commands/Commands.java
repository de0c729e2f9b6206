// Stand-in for Minecraft's command builder helpers.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

public final class Commands {
    private Commands() {}

    public static ArgumentBuilder<CommandSourceStack> literal(String name) { return new ArgumentBuilder<>(name, null); }

    /**
     * Accepts only integer arguments, unlike Minecraft's generic ArgumentType.
     */
    public static ArgumentBuilder<CommandSourceStack> argument(String name, IntegerArgumentType type) {
        return new ArgumentBuilder<>(name, type);
    }
}
