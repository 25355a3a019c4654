package com.welvedex.mineschem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import server.CatalogueServer;

/** The catalogue stand-in on a free loopback port, with 7 entries of the test's own (two pages). */
class CatalogueTest {
    static final String[] FILES = {"a.schem", "b.schematic", "c.bp", "nested/d.litematic", "e.schem", "f.schem", "g.schem"};
    static Path data;
    static CatalogueServer server;

    @BeforeAll
    static void start() throws Exception {
        data = Game.newDir();
        Files.createDirectories(data.resolve("nested"));
        JsonArray catalogue = new JsonArray();
        for (int id = 1; id <= FILES.length; id++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id1", id);
            entry.addProperty("title", id == 3 ? "Stone house with a long long title" : (id % 2 == 1 ? "Stone house " : "Tower ") + id);
            entry.addProperty("schem", FILES[id - 1]);
            catalogue.add(entry);
            Files.writeString(data.resolve(FILES[id - 1]), "bytes of " + FILES[id - 1]);
        }
        Files.writeString(data.resolve("catalogue.json"), catalogue.toString());
        server = new CatalogueServer(data);
        server.app.start("127.0.0.1", 0);
    }

    @AfterAll
    static void stop() {
        server.app.stop();
    }

    static String play(Path game, String... lines) throws Exception {
        return Game.play(game, server.app.port(), lines);
    }

    @Test
    void pagesOfFiveWithDownloadAndPageButtons() throws Exception {
        String first = play(Game.newDir(), "/ms");
        assertTrue(first.contains("=== Каталог | 1/2 ===\n"), first);
        for (int id = 1; id <= 5; id++) assertTrue(first.contains(" [Скачать] (/ms download " + id + ")\n"), first);
        assertTrue(first.contains("[3] Stone house with a long l... (.bp) [Скачать] "), first);
        assertTrue(first.contains("[Вперёд](/ms 2)\n") && !first.contains("[Назад]") && !first.contains("download 6"), first);

        String second = play(Game.newDir(), "/ms 2");
        assertTrue(second.contains("=== Каталог | 2/2 ===\n") && second.contains("[6] Tower 6"), second);
        assertTrue(second.contains("[Назад] (/ms 1)\n") && !second.contains("[Вперёд]") && !second.contains("download 5"), second);

        assertTrue(play(Game.newDir(), "/ms 9").contains("=== Каталог | 2/2 ===\n"));
    }

    @Test
    void searchShowsOnlyMatchingTitlesWithoutPageButtons() throws Exception {
        String out = play(Game.newDir(), "/ms search HOUSE");
        assertTrue(out.contains("=== Поиск: HOUSE | 1/1 ===\n") && out.contains("[7] Stone house 7"), out);
        assertFalse(out.contains("Tower") || out.contains("[Вперёд]") || out.contains("[Назад]"), out);

        assertTrue(play(Game.newDir(), "/ms search castle").contains("❌ Ничего не найдено!\n"));
    }

    @Test
    void downloadSavesEachKindInItsFolderUnderItsOwnName() throws Exception {
        Path game = Game.newDir();
        String out = play(game, "/ms download 3", "/ms download 1", "/ms download 4", "/ms download 99");
        assertTrue(out.contains("✅ Схема сохранена в папку Axiom!\n") && out.contains("✅ Схема сохранена в папку WorldEdit!\n")
                && out.contains("✅ Схема сохранена в папку MineSchem!\n") && out.contains("❌ Схема не найдена!\n"), out);
        assertArrayEquals(Files.readAllBytes(data.resolve("c.bp")), Files.readAllBytes(game.resolve("config/axiom/blueprints/mineschem/c.bp")));
        assertArrayEquals(Files.readAllBytes(data.resolve("a.schem")), Files.readAllBytes(game.resolve("config/worldedit/schematics/a.schem")));
        assertArrayEquals(Files.readAllBytes(data.resolve("nested/d.litematic")), Files.readAllBytes(game.resolve("config/mineschem/other/d.litematic")));
    }
}
