package com.mojang.brigadier.arguments;

/** Small working replacement for Brigadier (not on Maven Central): turns one word, or all the rest when greedy, into a value. */
public interface ArgumentType<T> {
    T parse(String token);

    default boolean greedy() { return false; }
}
