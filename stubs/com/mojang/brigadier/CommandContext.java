package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

/** Small working replacement for Brigadier (not on Maven Central): the arguments parsed from one command. */
public class CommandContext<S> {
    final Map<String, Object> arguments = new HashMap<>();

    /**
     * A missing argument gives null here; Brigadier throws IllegalArgumentException.
     */
    public <V> V getArgument(String name, Class<V> type) { return type.cast(arguments.get(name)); }
}
