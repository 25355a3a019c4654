package com.mojang.brigadier;

/** Small working replacement for Brigadier (not on Maven Central): what a command does. */
public interface Command<S> {
    int run(CommandContext<S> context);
}
