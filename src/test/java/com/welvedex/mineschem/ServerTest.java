/*
 * Builds a seven-entry catalogue in a fresh data folder, starts CatalogueServer on a free loopback
 * port and routes System.out into log. The server prints one line there per request: the method,
 * the path and the user behind the bearer token. Each test runs the mod through Game in a new game
 * folder and checks chat output, saved files, log lines or the server's socket map. The server's
 * codes, tokens and sockets last for the whole class, so each login test uses a user id of its
 * own.
 */
package com.welvedex.mineschem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import server.CatalogueServer;

/** The catalogue service stand-in on a free loopback port, with 7 entries of the test's own (two pages); its request lines go to {@link #log}. */
class ServerTest {
    /**
     * Index id - 1 gives the file of entry id; entry 4 sits in a subfolder.
     */
    static final String[] FILES = {"a.schem", "b.schematic", "c.bp", "nested/d.litematic", "e.schem", "f.schem", "g.schem"};
    static Path data;
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    static PrintStream console;
    static CatalogueServer server;

    @BeforeAll
    static void start() throws Exception {
        data = Game.newDir();
        Files.createDirectories(data.resolve("nested"));
        JsonArray catalogue = new JsonArray();
        for (int id = 1; id <= FILES.length; id++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id1", id);
            // Odd ids get "Stone house N" and even ids get "Tower N", so HOUSE matches 1, 3, 5 and
            // 7; entry 3 gets a title long enough to be cut.
            entry.addProperty("title", id == 3 ? "Stone house with a long long title" : (id % 2 == 1 ? "Stone house " : "Tower ") + id);
            entry.addProperty("schem", FILES[id - 1]);
            // id % 3 picks the field set to null: id 1 nulls ver, id 2 nulls id_user and id 3
            // nulls comm.
            entry.add(new String[] {"comm", "ver", "id_user"}[id % 3], JsonNull.INSTANCE); // values the service may leave null
            catalogue.add(entry);
            if (id != 6) Files.writeString(data.resolve(FILES[id - 1]), "bytes of " + FILES[id - 1]); // 6 fails to download
        }
        Files.writeString(data.resolve("catalogue.json"), catalogue.toString());
        console = System.out;
        // The server prints through System.out, so its request lines land in log from here on;
        // stop restores the console.
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        server = new CatalogueServer(data);
        // Port 0 lets the system pick a port, and play reads it back through app.port().
        server.app.start("127.0.0.1", 0);
    }

    @AfterAll
    static void stop() {
        server.app.stop();
        System.setOut(console);
    }

    static String play(Path game, String... lines) throws Exception {
        return Game.play(game, server.app.port(), lines);
    }

    @Test
    void pagesOfFiveWithDownloadAndPageButtons() throws Exception {
        // At five entries a page, the seven entries give page 1 with ids 1 to 5 and page 2 with
        // ids 6 and 7.
        String first = play(Game.newDir(), "/ms");
        assertTrue(first.contains("=== Каталог | 1/2 ===\n"), first);
        for (int id = 1; id <= 5; id++) assertTrue(first.contains(" [Скачать] (/ms download " + id + ")\n"), first);
        // Expects the first 25 characters of entry 3's title followed by "...", then the extension
        // of c.bp.
        assertTrue(first.contains("[3] Stone house with a long l... (.bp) [Скачать] "), first);
        // The host's text printing puts a part's click command in parentheses right after that
        // part's text.
        assertTrue(first.contains("[Вперёд](/ms 2)\n") && !first.contains("[Назад]") && !first.contains("download 6"), first);

        String second = play(Game.newDir(), "/ms 2");
        assertTrue(second.contains("=== Каталог | 2/2 ===\n") && second.contains("[6] Tower 6"), second);
        assertTrue(second.contains("[Назад] (/ms 1)\n") && !second.contains("[Вперёд]") && !second.contains("download 5"), second);

        // A page past the end shows the last page.
        assertTrue(play(Game.newDir(), "/ms 9").contains("=== Каталог | 2/2 ===\n"));
    }

    @Test
    void searchShowsOnlyMatchingTitlesWithoutPageButtons() throws Exception {
        // The server lowercases both the title and the query, so HOUSE finds the four Stone house
        // entries, which fit on one page.
        String out = play(Game.newDir(), "/ms search HOUSE");
        assertTrue(out.contains("=== Поиск: HOUSE | 1/1 ===\n") && out.contains("[7] Stone house 7"), out);
        assertFalse(out.contains("Tower") || out.contains("[Вперёд]") || out.contains("[Назад]"), out);

        assertTrue(play(Game.newDir(), "/ms search castle").contains("❌ Ничего не найдено!\n"));
    }

    @Test
    void downloadSavesEachKindInItsFolderUnderItsOwnName() throws Exception {
        Path game = Game.newDir();
        // c.bp goes to Axiom, a.schem to WorldEdit and nested/d.litematic to MineSchem's other
        // folder under its bare name; entry 6 has no file on the server, and 99 is in no entry.
        String out = play(game, "/ms download 3", "/ms download 1", "/ms download 4", "/ms download 6", "/ms download 99");
        assertTrue(out.contains("✅ Схема сохранена в папку Axiom!\n") && out.contains("✅ Схема сохранена в папку WorldEdit!\n")
                && out.contains("✅ Схема сохранена в папку MineSchem!\n") && out.contains("❌ Схема не найдена!\n")
                && out.contains("❌ Ошибка при скачивании: "), out);
        // Byte-for-byte checks that each saved file matches the served one at its expected path.
        assertArrayEquals(Files.readAllBytes(data.resolve("c.bp")), Files.readAllBytes(game.resolve("config/axiom/blueprints/mineschem/c.bp")));
        assertArrayEquals(Files.readAllBytes(data.resolve("a.schem")), Files.readAllBytes(game.resolve("config/worldedit/schematics/a.schem")));
        assertArrayEquals(Files.readAllBytes(data.resolve("nested/d.litematic")), Files.readAllBytes(game.resolve("config/mineschem/other/d.litematic")));
    }

    /** A game started on the folder, logged in as the user with a code from the stand-in, its socket open. */
    static Game loggedIn(Path dir, String user) throws Exception {
        Game game = new Game(dir, server.app.port());
        // server.code issues a one-time code, as the console command code does.
        game.type("/mslogin " + server.code(user));
        game.await("✅ Вы успешно привязали аккаунт Telegram!\n");
        // The server keys sockets by the tg_id query parameter, so this waits until the mod's
        // socket for this user is open.
        assertTrue(Game.eventually(() -> server.sockets.containsKey(user)));
        return game;
    }

    @Test
    void loginKeepsTokenAndUserAndSendsTheTokenWithDownloads() throws Exception {
        Path dir = Game.newDir();
        try (Game game = loggedIn(dir, "42")) {
            // NOSUCH was never issued, so login answers 401 with the error text the mod shows.
            game.type("/mslogin NOSUCH", "/ms download 1");
            String out = game.end();
            assertTrue(out.contains("❌ Ошибка: Код не найден или уже использован\n"), out);
            // The before handler resolves the bearer token to its user, so this line proves the
            // download carried the token.
            assertTrue(log.toString(StandardCharsets.UTF_8).contains("GET /api/download 42\n"), log.toString(StandardCharsets.UTF_8));
        }
        JsonObject saved = JsonParser.parseString(Files.readString(dir.resolve("config/mineschem_auth.json"))).getAsJsonObject();
        assertEquals("42", saved.get("userId").getAsString());
        assertFalse(saved.get("token").getAsString().isEmpty());
    }

    @Test
    void savedLoginIsRestoredAtStart() throws Exception {
        Path dir = Game.newDir();
        // end closes standard input; the game exits and its socket closes, which drops the entry.
        loggedIn(dir, "43").end();
        assertTrue(Game.eventually(() -> !server.sockets.containsKey("43")));
        // Nothing is typed here, so the socket must reappear from the saved login file alone.
        try (Game game = new Game(dir, server.app.port())) {
            assertTrue(Game.eventually(() -> server.sockets.containsKey("43")));
            game.type("/ms download 2");
            game.end();
        }
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("GET /api/download 43\n"), log.toString(StandardCharsets.UTF_8));
    }

    @Test
    void pushedSchematicIsDownloadedWithAutoAndOfferedWithout() throws Exception {
        Path dir = Game.newDir();
        try (Game game = loggedIn(dir, "44")) {
            // With auto on and silent off, the file is saved and the Axiom message is printed.
            server.send("44", 3, true, false);
            game.await("✅ Схема сохранена в папку Axiom!\n");
            // With auto and silent both on, the file appears, and the check after end finds no
            // WorldEdit message.
            server.send("44", 1, true, true);
            assertTrue(Game.eventually(() -> Files.exists(dir.resolve("config/worldedit/schematics/a.schem"))));
            // With auto off, only an offer line with a download command is printed.
            server.send("44", 7, false, false);
            game.await("📥 Бот прислал схематику #7!\n [Нажмите, чтобы скачать] (/ms download 7)\n");
            String out = game.end();
            assertFalse(out.contains("WorldEdit!"), out);
        }
        assertArrayEquals(Files.readAllBytes(data.resolve("a.schem")), Files.readAllBytes(dir.resolve("config/worldedit/schematics/a.schem")));
    }

    @Test
    void logoutForgetsTheLoginAndClosesTheSocket() throws Exception {
        Path dir = Game.newDir();
        try (Game game = loggedIn(dir, "45")) {
            game.type("/mslogout");
            game.await("⚠️ Вы вышли из аккаунта MineSchem\n");
            assertFalse(Files.exists(dir.resolve("config/mineschem_auth.json")));
            assertTrue(Game.eventually(() -> !server.sockets.containsKey("45")));
        }
    }
}
