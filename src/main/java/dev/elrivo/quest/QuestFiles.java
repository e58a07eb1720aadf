/*
 * Reads quest pack JSON with Gson, either from a single reader or from every .json file under a
 * directory tree. Any document without chapters and quests arrays is rejected.
 */
package dev.elrivo.quest;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class QuestFiles {
    private static final Gson JSON = new Gson();

    public static QuestPack read(Reader reader) {
        QuestPack pack = JSON.fromJson(reader, QuestPack.class);
        // Gson returns null for empty input, so an empty file fails here as well.
        if (pack == null || pack.chapters() == null || pack.quests() == null)
            throw new IllegalArgumentException("Expected chapters and quests arrays");
        return pack;
    }

    public static List<QuestPack> loadDirectory(Path directory) throws IOException {
        // The directory is created if absent, so a first run yields an empty list instead of an
        // error.
        Files.createDirectories(directory);
        List<QuestPack> packs = new ArrayList<>();
        try (var paths = Files.walk(directory)) {
            // Sorting the paths makes the load order deterministic.
            for (Path path : paths.filter(Files::isRegularFile).filter(p -> p.getFileName().toString().endsWith(".json")).sorted().toList()) {
                try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                    packs.add(read(reader));
                } catch (Exception error) {
                    // The first unreadable or invalid file aborts the whole load, and its path is
                    // prefixed to the message.
                    throw new IllegalArgumentException(path + ": " + error.getMessage(), error);
                }
            }
        }
        return List.copyOf(packs);
    }

    private QuestFiles() {}
}
