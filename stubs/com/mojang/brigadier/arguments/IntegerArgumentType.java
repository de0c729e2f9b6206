// Stand-in for Brigadier's bounded integer argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class IntegerArgumentType {
    private final int min, max;

    private IntegerArgumentType(int min, int max) { this.min = min; this.max = max; }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    /**
     * This stub throws IllegalArgumentException, whereas Brigadier reads from a StringReader and
     * throws CommandSyntaxException.
     */
    public Integer parse(String token) {
        int value;
        try { value = Integer.parseInt(token); }
        catch (NumberFormatException ex) { throw new IllegalArgumentException("Expected integer, found " + token); }
        if (value < min) throw new IllegalArgumentException("Integer must not be less than " + min + ", found " + value);
        if (value > max) throw new IllegalArgumentException("Integer must not be more than " + max + ", found " + value);
        return value;
    }
}
