package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.ArgumentBuilder;
import com.mojang.brigadier.arguments.ArgumentType;

/** Stand-in for Fabric's client command builders (part of the host). */
public class ClientCommandManager {
    public static ArgumentBuilder<Object> literal(String name) { return new ArgumentBuilder<>(name, null); }

    public static ArgumentBuilder<Object> argument(String name, ArgumentType<?> type) { return new ArgumentBuilder<>(name, type); }
}
