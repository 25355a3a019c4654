package com.mojang.brigadier;

import java.util.Comparator;

/** Small working replacement for Brigadier (not on Maven Central): parses typed input against the registered commands and runs the one it fits. */
public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) { root.then(command); }

    /** Throws IllegalArgumentException with the reason when the input fits no command. */
    public int execute(String input, S source) {
        // The source is dropped here; in Brigadier the context carries it to the command.
        CommandContext<S> context = new CommandContext<>();
        return find(root, input, context).run(context);
    }

    private Command<S> find(ArgumentBuilder<S> node, String rest, CommandContext<S> context) {
        if (rest.isEmpty()) {
            if (node.command == null) throw new IllegalArgumentException("Unknown or incomplete command");
            return node.command;
        }
        RuntimeException error = null;
        // literals first, as Brigadier does
        for (ArgumentBuilder<S> child : node.children.stream().sorted(Comparator.comparing(c -> c.type != null)).toList()) {
            String[] parts = child.type != null && child.type.greedy() ? new String[] {rest} : rest.split(" ", 2);
            try {
                if (child.type == null && !child.name.equals(parts[0])) continue;
                if (child.type != null) context.arguments.put(child.name, child.type.parse(parts[0]));
                return find(child, parts.length > 1 ? parts[1] : "", context);
            } catch (IllegalArgumentException e) {
                if (error == null) error = e;
            }
        }
        if (error != null) throw error;
        throw new IllegalArgumentException(node == root ? "Unknown command" : "Incorrect argument for command");
    }
}
