/*
 * Starts the mod against loopback ports where no catalogue service answers: one freed right after
 * binding, and one held by a socket that never accepts. It checks that commands still print their
 * lines.
 */
package com.welvedex.mineschem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void modLoadedFromModJsonAnswersMsAndMsloginWithTheirErrorLinesWhenNoServerListens() throws Exception {
        int port;
        // Binding port 0 and closing it at once gives a port that is free at that moment.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        Path dir = Game.newDir();
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/mineschem_auth.json"), ""); // an empty saved login
        String out = Game.play(dir, port, "/ms", "/mslogin AB12CD");
        assertTrue(out.contains("⏳ Ищем схемы...\n"), out);
        assertTrue(out.contains("❌ Ошибка загрузки списка: "), out);
        assertTrue(out.contains("❌ Ничего не найдено!\n"), out);
        assertTrue(out.contains("❌ Ошибка связи с сервером: "), out);
    }

    @Test
    void savedLoginDoesNotHoldTheStartWhenTheServerNeverAnswers() throws Exception {
        Path dir = Game.newDir();
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/mineschem_auth.json"), "{\"token\":\"t\",\"userId\":\"42\"}");
        // This socket has a backlog of 1 and never accepts, so restoring the saved login gets no
        // answer, yet logout must still be handled.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Game game = new Game(dir, silent.getLocalPort())) {
            game.type("/mslogout");
            game.await("⚠️ Вы вышли из аккаунта MineSchem\n");
        }
    }
}
