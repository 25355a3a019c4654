/*
 * Runs host.Host in a child JVM with this test's classpath and points the mod at a loopback
 * catalogue through the mineschem.server property. It writes chat lines to the child's standard
 * input and gathers the child's merged output on a background thread. A test either calls play for
 * one run, or builds a Game, types, awaits text and calls end; close then kills whatever is still
 * running.
 */
package com.welvedex.mineschem;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The mod started in the host stand-in (host.Host) in a JVM of its own, as a user starts it, with a game folder under target/. */
class Game implements AutoCloseable {
    private final Process process;
    private final Writer chat;
    /**
     * StringBuffer is synchronized, because the reader thread appends to it while await and end
     * read it from the test thread.
     */
    private final StringBuffer output = new StringBuffer();
    private final Thread reader;

    Game(Path dir, int port) throws IOException {
        // Standard error is merged, so stack traces from the child show up in the collected
        // output.
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dmineschem.server=http://127.0.0.1:" + port,
                "host.Host", dir.toString()).redirectErrorStream(true).start();
        chat = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // Draining the pipe on a thread of its own keeps the child from blocking on a full output
        // buffer.
        reader = new Thread(() -> lines.lines().forEach(line -> output.append(line).append('\n')));
        reader.start();
    }

    static Path newDir() throws IOException {
        return Files.createTempDirectory(Files.createDirectories(Path.of("target", "games")), "game").toAbsolutePath();
    }

    /** Starts a game, types the lines, and returns all it printed once it has exited. */
    static String play(Path dir, int port, String... lines) throws Exception {
        try (Game game = new Game(dir, port)) {
            game.type(lines);
            return game.end();
        }
    }

    void type(String... lines) throws IOException {
        for (String line : lines) chat.write(line + "\n");
        chat.flush();
    }

    static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 400 times at 50 ms, about 20 seconds in all, then checks once more for the
        // result.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        return condition.getAsBoolean();
    }

    void await(String text) throws InterruptedException {
        if (!eventually(() -> output.toString().contains(text))) fail("no '" + text + "' in:\n" + output);
    }

    String end() throws Exception {
        // Closing standard input ends the host's read loop, and that is what makes the game exit.
        chat.close();
        process.waitFor(60, TimeUnit.SECONDS);
        // Joining the reader after the exit puts the last lines in output before it is returned.
        reader.join(5000);
        return output.toString();
    }

    @Override
    public void close() {
        process.destroyForcibly();
    }
}
