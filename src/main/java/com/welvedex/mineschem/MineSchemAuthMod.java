package com.welvedex.mineschem;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal;

public class MineSchemAuthMod implements ClientModInitializer {
    private static final File CONFIG_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "mineschem_auth.json");
    public static final String SERVER_URL = System.getProperty("mineschem.server", "http://mineschem-api.example:24906");
    private static WebSocket webSocket = null;

    @Override
    public void onInitializeClient() {
        loadAuthFromFile();
        if (MineSchemModAuthHolder.getUserId() != null) {
            connectWebSocket(MineSchemModAuthHolder.getUserId());
        }

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(literal("mslogin")
                .then(argument("code", StringArgumentType.word()).executes(ctx -> {
                    String code = StringArgumentType.getString(ctx, "code");
                    loginAsync(code);
                    return 1;
                }))
            );

            dispatcher.register(literal("mslogout")
                .executes(ctx -> {
                    logout();
                    return 1;
                })
            );
        });
    }

    private void loginAsync(String code) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        
        client.field_1724.method_7353(class_2561.method_43470("⏳ Проверка кода...").method_27692(class_124.field_1054), false);

        CompletableFuture.runAsync(() -> {
            try {
                URL url = new URL(SERVER_URL + "/api/login");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; utf-8");
                conn.setDoOutput(true);

                JsonObject json = new JsonObject();
                json.addProperty("code", code);

                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = json.toString().getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }

                int responseCode = conn.getResponseCode();
                InputStream responseStream = (responseCode == HttpURLConnection.HTTP_OK) ? conn.getInputStream() : conn.getErrorStream();
                String response = new String(responseStream.readAllBytes(), StandardCharsets.UTF_8);

                JsonObject respJson = new Gson().fromJson(response, JsonObject.class);
                
                if (responseCode == HttpURLConnection.HTTP_OK && respJson.has("token")) {
                    String token = respJson.get("token").getAsString();
                    String userId = respJson.has("id") ? respJson.get("id").getAsString() : "player";
                    
                    MineSchemModAuthHolder.setToken(token);
                    MineSchemModAuthHolder.setUserId(userId);
                    saveAuthToFile(token, userId);
                    connectWebSocket(userId);

                    client.execute(() -> client.field_1724.method_7353(class_2561.method_43470("✅ Вы успешно привязали аккаунт Telegram!").method_27692(class_124.field_1060), false));
                } else {
                    String error = respJson.has("error") ? respJson.get("error").getAsString() : "Неверный код или срок его действия истек.";
                    client.execute(() -> client.field_1724.method_7353(class_2561.method_43470("❌ Ошибка: " + error).method_27692(class_124.field_1061), false));
                }
            } catch (Exception e) {
                client.execute(() -> client.field_1724.method_7353(class_2561.method_43470("❌ Ошибка связи с сервером: " + e.getMessage()).method_27692(class_124.field_1061), false));
            }
        });
    }

    private void connectWebSocket(String userId) {
        if (webSocket != null) {
            webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "Reconnecting");
        }

        try {
            String wsUrl = SERVER_URL.replace("http://", "ws://").replace("https://", "wss://") + "/api/ws?tg_id=" + userId;
            HttpClient httpClient = HttpClient.newHttpClient();
            webSocket = httpClient.newWebSocketBuilder()
                    .connectTimeout(Duration.ofSeconds(5))
                    .buildAsync(URI.create(wsUrl), new WebSocket.Listener() {
                        private final StringBuilder message = new StringBuilder();

                        @Override
                        public void onOpen(WebSocket webSocket) {
                            System.out.println("[MineSchem] WebSocket Connected!");
                            WebSocket.Listener.super.onOpen(webSocket);
                        }

                        @Override
                        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                            message.append(data);
                            if (!last) return WebSocket.Listener.super.onText(webSocket, data, last);
                            String text = message.toString();
                            message.setLength(0);
                            try {
                                JsonObject msg = new Gson().fromJson(text, JsonObject.class);
                                if (msg.has("command") && msg.get("command").getAsString().equals("DOWNLOAD_SCHEM")) {
                                    int schemId = msg.get("schem_id").getAsInt();
                                    boolean auto = msg.has("auto") && msg.get("auto").getAsBoolean();
                                    boolean silent = msg.has("silent") && msg.get("silent").getAsBoolean();
                                    
                                    if (auto) {
                                        class_310.method_1551().execute(() -> MineSchemMod.downloadSchematic(schemId, silent));
                                    } else {
                                        // Не авто: кидаем сообщение с кнопкой
                                        class_310 client = class_310.method_1551();
                                        if (client.field_1724 != null) {
                                            client.execute(() -> {
                                                class_2561 dlBtn = class_2561.method_43470(" [Нажмите, чтобы скачать] ").method_27694(style -> style
                                                        .method_10977(class_124.field_1060)
                                                        .method_10958(new class_2558.class_10609("/ms download " + schemId))
                                                );
                                                client.field_1724.method_7353(class_2561.method_43470("📥 Бот прислал схематику #" + schemId + "!").method_27692(class_124.field_1075), false);
                                                client.field_1724.method_7353(class_2561.method_43470("").method_10852(dlBtn), false);
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) { e.printStackTrace(); }
                            return WebSocket.Listener.super.onText(webSocket, data, last);
                        }

                        @Override
                        public void onError(WebSocket webSocket, Throwable error) {
                            System.err.println("[MineSchem] WebSocket Error: " + error.getMessage());
                        }
                    }).join();
        } catch (Exception e) {
            System.err.println("[MineSchem] Failed to connect WebSocket: " + e.getMessage());
        }
    }

    private void logout() {
        MineSchemModAuthHolder.setToken(null);
        MineSchemModAuthHolder.setUserId(null);
        if (CONFIG_FILE.exists()) CONFIG_FILE.delete();
        if (webSocket != null) {
            webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "Logged out");
            webSocket = null;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470("⚠️ Вы вышли из аккаунта MineSchem").method_27692(class_124.field_1054), false);
        }
    }

    private void saveAuthToFile(String token, String userId) {
        try {
            if (!CONFIG_FILE.getParentFile().exists()) CONFIG_FILE.getParentFile().mkdirs();
            JsonObject json = new JsonObject();
            json.addProperty("token", token);
            json.addProperty("userId", userId);
            try (Writer writer = new FileWriter(CONFIG_FILE)) {
                writer.write(json.toString());
            }
        } catch (IOException e) { e.printStackTrace(); }
    }

    private void loadAuthFromFile() {
        if (!CONFIG_FILE.exists()) return;
        try (BufferedReader reader = new BufferedReader(new FileReader(CONFIG_FILE))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
            JsonObject json = new Gson().fromJson(sb.toString(), JsonObject.class);
            String token = json.has("token") ? json.get("token").getAsString() : null;
            String userId = json.has("userId") ? json.get("userId").getAsString() : null;
            MineSchemModAuthHolder.setToken(token);
            MineSchemModAuthHolder.setUserId(userId);
        } catch (Exception e) { e.printStackTrace(); }
    }
}
