package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandContext;

/** Small working replacement for Brigadier (not on Maven Central): a word, or the greedy rest of the line. */
public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) { this.greedy = greedy; }

    public static StringArgumentType word() { return new StringArgumentType(false); }

    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override
    public String parse(String token) { return token; }

    @Override
    public boolean greedy() { return greedy; }
}
