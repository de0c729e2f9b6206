// Stand-in for Brigadier's literal and argument builders, which here are also the command tree's nodes.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class ArgumentBuilder<S> {
    private final String name;
    private final IntegerArgumentType type;
    private final List<ArgumentBuilder<S>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    // A null type makes a literal, matched by its name.
    public ArgumentBuilder(String name, IntegerArgumentType type) { this.name = name; this.type = type; }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) { children.add(child); return this; }
    public ArgumentBuilder<S> requires(Predicate<S> requirement) { this.requirement = requirement; return this; }
    public ArgumentBuilder<S> executes(Command<S> command) { this.command = command; return this; }

    public int execute(S source, String[] tokens, int next, Map<String, Object> arguments) {
        if (next == tokens.length) {
            if (command == null) throw new IllegalArgumentException("Incomplete command: " + String.join(" ", tokens));
            return command.run(new CommandContext<>(source, arguments));
        }
        // This stub takes the first matching child, never backtracks, and throws
        // IllegalArgumentException. Brigadier instead parses every matching branch, keeps the
        // best, and throws CommandSyntaxException.
        for (ArgumentBuilder<S> child : children) {
            if (!child.requirement.test(source) || (child.type == null && !child.name.equals(tokens[next]))) continue;
            if (child.type != null) arguments.put(child.name, child.type.parse(tokens[next]));
            return child.execute(source, tokens, next + 1, arguments);
        }
        throw new IllegalArgumentException("Unknown or incomplete command: " + String.join(" ", tokens));
    }
}
