package dev.elrivo;

import example.Host;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

/** A game on the example host in a folder of its own: lines are run and what they printed is read. */
public final class Game implements AutoCloseable {
    public final Host host;
    public final Path dir;

    public Game(Path dir) {
        this(dir, dir.resolve("world"));
    }

    public Game(Path dir, Path world) {
        this.dir = dir;
        host = new Host(dir, world, new PrintStream(OutputStream.nullOutputStream()));
    }

    /** Runs the lines, and gives what they printed. */
    public List<String> run(String... lines) {
        int from = host.output.size();
        for (String line : lines) host.run(line);
        return List.copyOf(host.output.subList(from, host.output.size()));
    }

    /** What the lines printed, as one text. */
    public String text(String... lines) {
        return String.join("\n", run(lines));
    }

    public Path questDir() {
        return dir.resolve("config/elrivo/quests");
    }

    @Override
    public void close() {
        host.stop();
    }
}
