// Stand-in for Brigadier's CommandDispatcher: parses a command line through the registered tree and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.HashMap;

public final class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) { root.then(command); }

    /**
     * Throws IllegalArgumentException, unlike Brigadier's CommandSyntaxException.
     */
    public int execute(String input, S source) {
        return root.execute(source, input.trim().split("\\s+"), 0, new HashMap<>());
    }
}
