package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Stand-in for the host (the Fabric loader and the game): loads the mod from fabric.mod.json,
 * starts its client entrypoints, registers its commands and runs the chat lines typed on standard input.
 * Argument: the game folder (default: the working directory).
 */
public class Host {
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        class_310 client = new class_310(new File(args.length > 0 ? args[0] : ".").getAbsoluteFile());

        try (InputStreamReader modJson = new InputStreamReader(Host.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            // Only string entries are read; Fabric also accepts objects with an adapter and value.
            for (JsonElement entrypoint : JsonParser.parseReader(modJson).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitializeClient();
            }
        }
        CommandDispatcher<Object> dispatcher = new CommandDispatcher<>();
        // Fabric passes a registry access object here; this stub passes null.
        ClientCommandRegistrationCallback.EVENT.listeners.forEach(listener -> listener.register(dispatcher, null));

        BufferedReader chat = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = chat.readLine()) != null; ) {
            if (!line.startsWith("/")) continue;
            try {
                dispatcher.execute(line.substring(1), null);
            } catch (IllegalArgumentException e) {
                client.field_1724.method_7353(class_2561.method_43470(e.getMessage()).method_27692(class_124.field_1061), false);
            }
        }
        // the game's end: background work in the common pool is awaited; on one or two cores
        // CompletableFuture runs it in threads of its own, which the JVM waits for
        ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
    }
}
