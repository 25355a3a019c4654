package com.welvedex.mineschem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void modLoadedFromModJsonAnswersMsAndMsloginWithTheirErrorLinesWhenNoServerListens() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        String out = Game.play(Game.newDir(), port, "/ms", "/mslogin AB12CD");
        assertTrue(out.contains("⏳ Ищем схемы...\n"), out);
        assertTrue(out.contains("❌ Ошибка загрузки списка: "), out);
        assertTrue(out.contains("❌ Ничего не найдено!\n"), out);
        assertTrue(out.contains("❌ Ошибка связи с сервером: "), out);
    }
}
