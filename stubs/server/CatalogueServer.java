/*
 * Serves, through Javalin, a catalogue.json that is reread on every request: listing with a
 * case-insensitive title search, file download by name, and a login that trades a one-time code
 * for a token mapped to the user. WebSocket connections are kept under their tg_id query parameter
 * so that send can push DOWNLOAD_SCHEM commands to them. Codes come from code, or from the console
 * loop in main. Each HTTP request and socket connect prints the method, the path and the token's
 * user, or none.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.javalin.Javalin;
import io.javalin.http.Context;
import io.javalin.websocket.WsContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the catalogue's web service (the real one signs players in with codes from a chat bot and
 * pushes commands to their games; it is not rebuilt). Serves the catalogue from a data folder, issues
 * one-time login codes from its console and pushes schematics over the WebSocket.
 * Arguments: the port (default 24906) and the data folder (default stubs/data).
 */
public class CatalogueServer {
    private final Path data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, WsContext> sockets = new ConcurrentHashMap<>();
    public final Javalin app;

    public CatalogueServer(Path data) {
        this.data = data;
        app = Javalin.create()
                .before(ctx -> System.out.println(ctx.method() + " " + ctx.path() + " " + userOf(ctx.header("Authorization"))))
                .get("/api/schematics", this::schematics)
                .get("/api/download", this::download)
                .post("/api/login", this::login)
                .ws("/api/ws", ws -> {
                    ws.onConnect(ctx -> {
                        System.out.println("GET /api/ws " + userOf(ctx.header("Authorization")));
                        sockets.put(ctx.queryParam("tg_id"), ctx);
                    });
                    ws.onClose(ctx -> sockets.remove(ctx.queryParam("tg_id"), ctx));
                });
    }

    private String userOf(String auth) {
        return auth != null && auth.startsWith("Bearer ") ? tokens.getOrDefault(auth.substring(7), "none") : "none";
    }

    private JsonArray catalogue() throws IOException {
        return JsonParser.parseString(Files.readString(data.resolve("catalogue.json"))).getAsJsonArray();
    }

    private void schematics(Context ctx) throws IOException {
        String search = ctx.queryParam("search");
        JsonArray found = new JsonArray();
        for (JsonElement entry : catalogue()) {
            String title = entry.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT);
            if (search == null || title.contains(search.toLowerCase(Locale.ROOT))) found.add(entry);
        }
        ctx.contentType("application/json").result(found.toString());
    }

    private void download(Context ctx) throws IOException {
        String file = ctx.queryParam("file");
        for (JsonElement entry : catalogue()) {
            if (entry.getAsJsonObject().get("schem").getAsString().equals(file)) {
                ctx.result(Files.readAllBytes(data.resolve(file)));
                return;
            }
        }
        ctx.status(404).result("no such file");
    }

    private void login(Context ctx) {
        JsonObject answer = new JsonObject();
        JsonElement code = JsonParser.parseString(ctx.body()).getAsJsonObject().get("code");
        String user = code == null ? null : codes.remove(code.getAsString());
        if (user == null) {
            answer.addProperty("error", "Код не найден или уже использован");
            ctx.status(401);
        } else {
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            answer.addProperty("token", token);
            answer.addProperty("id", user);
        }
        ctx.contentType("application/json").result(answer.toString());
    }

    /** A new one-time login code for the user, as the chat bot gives it. */
    public String code(String userId) {
        String code = String.format("%06X", random.nextInt(0x1000000));
        codes.put(code, userId);
        return code;
    }

    /** Sends a schematic to the user's game; false when the user has no socket open. */
    public boolean send(String userId, int schemId, boolean auto, boolean silent) {
        WsContext socket = sockets.get(userId);
        if (socket == null) return false;
        JsonObject command = new JsonObject();
        command.addProperty("command", "DOWNLOAD_SCHEM");
        command.addProperty("schem_id", schemId);
        command.addProperty("auto", auto);
        command.addProperty("silent", silent);
        socket.send(command.toString());
        return true;
    }

    public static void main(String[] args) throws IOException {
        CatalogueServer server = new CatalogueServer(Path.of(args.length > 1 ? args[1] : "stubs/data"));
        server.app.start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 24906);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("code") && words.length == 2) {
                System.out.println("code for " + words[1] + ": " + server.code(words[1]));
            } else if (words[0].equals("send") && words.length >= 3) {
                List<String> flags = List.of(words);
                boolean sent = server.send(words[1], Integer.parseInt(words[2]), flags.contains("auto"), flags.contains("silent"));
                System.out.println(sent ? "sent" : "no socket for " + words[1]);
            } else {
                System.out.println("commands: code <user id> | send <user id> <schem id> [auto] [silent]");
            }
        }
    }
}
