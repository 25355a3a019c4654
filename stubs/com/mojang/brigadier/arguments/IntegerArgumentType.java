/*
 * Parses an integer with a lower bound; bad or too small input throws IllegalArgumentException
 * here, where Brigadier throws CommandSyntaxException.
 */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandContext;

/** Small working replacement for Brigadier (not on Maven Central): an integer with a lower bound. */
public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;

    private IntegerArgumentType(int minimum) { this.minimum = minimum; }

    public static IntegerArgumentType integer(int min) { return new IntegerArgumentType(min); }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    @Override
    public Integer parse(String token) {
        int value;
        try {
            value = Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid integer '" + token + "'");
        }
        if (value < minimum) throw new IllegalArgumentException("Integer must not be less than " + minimum + ", found " + value);
        return value;
    }
}
