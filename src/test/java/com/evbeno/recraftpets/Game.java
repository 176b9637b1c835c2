package com.evbeno.recraftpets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;

/** Starts the game once per test JVM through the launcher (the start's own code path), with the game directory
 *  in a temporary folder; runs typed lines and gives back what they printed. */
public final class Game {
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    /**
     * Null until the first dir() call. Set once, under the class lock.
     */
    private static Path dir;

    private Game() {}

    /** Boots on first call (the log is kept as well as shown); returns the game directory. */
    public static synchronized Path dir() {
        if (dir == null) {
            try {
                dir = Files.createTempDirectory("recraftpets-game");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            PrintStream err = System.err;
            // Tees stderr: every byte goes to LOG and to the original stream, so the log can be
            // read back and still be shown.
            System.setErr(new PrintStream(new OutputStream() {
                @Override public void write(int b) { LOG.write(b); err.write(b); }
                @Override public void write(byte[] b, int off, int len) { LOG.write(b, off, len); err.write(b, off, len); }
            }, true, StandardCharsets.UTF_8));
            // Lines printed during boot are discarded. The output of later lines is returned by
            // run instead.
            Main.boot(dir, line -> {});
        }
        return dir;
    }

    /** The log written so far. */
    public static String log() {
        // Boots first, so the log always holds the boot lines.
        dir();
        return LOG.toString(StandardCharsets.UTF_8);
    }

    /** Runs the lines as typed at the start's input; returns every line they printed. */
    public static List<String> run(String... lines) {
        dir();
        List<String> out = new ArrayList<>();
        // The output keeps the order of the lines.
        for (String line : lines) out.addAll(Main.run(line));
        return out;
    }
}
