package dev.elrivo.quest;

import static dev.elrivo.Packs.CHAPTERS;
import static dev.elrivo.Packs.json;
import static dev.elrivo.Packs.quest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Where quest files are read from, in what order, and what fails a load as a whole. */
class QuestLoaderTest {
    private static final ResourceManager NO_RESOURCES = (dir, filter) -> Map.of();

    @TempDir
    Path dir;

    private Path write(String file, String text) throws IOException {
        Path path = dir.resolve(file);
        Files.createDirectories(path.getParent());
        return Files.writeString(path, text);
    }

    private static String chapter(String id) {
        return json("[{id:'" + id + "',title:'C',icon:'minecraft:stone'}]");
    }

    @Test
    void subfoldersLoadInSortedPathOrder() throws IOException {
        // Written out of order, so neither creation order nor its reverse is the sorted one. The
        // text file is no quest file and would fail to parse if it were read.
        write("quests/b.json", chapter("t:b"));
        write("quests/c/d/e.json", chapter("t:e"));
        write("quests/a/z.json", chapter("t:z"));
        write("quests/notes.txt", "not a quest file");
        List<String> order = QuestFiles.loadDirectory(dir.resolve("quests")).stream().map(pack -> pack.chapters().getFirst().id()).toList();
        assertEquals(List.of("t:z", "t:b", "t:e"), order);
    }

    @Test
    void oneBadFileFailsTheWholeLoadNamingEachBadSource() throws IOException {
        write("quests/a.json", json(CHAPTERS, quest("t:a")));
        Path bad = write("quests/sub/b.json", "{\"chapters\": [");
        Resource broken = new Resource(write("broken.json", "{\"chapters\": []}").toUri().toURL());
        ResourceManager manager = (path, filter) -> Map.of(Identifier.fromNamespaceAndPath("t", "elrivo/quests/broken.json"), broken);
        String message = assertThrows(IllegalArgumentException.class, () -> QuestLoader.load(manager, dir.resolve("quests"), true)).getMessage();
        assertTrue(message.startsWith("ElriVo reload failed:"), message);
        assertTrue(message.contains("t:elrivo/quests/broken.json: Expected chapters and quests arrays"), message);
        assertTrue(message.contains(bad + ": "), message);
    }

    @Test
    void aPackOver900KilobytesOfUtf8IsRefused() throws IOException {
        // Each "é" is two bytes in UTF-8, so this pack has fewer than 900,000 characters but more
        // than 900,000 bytes: the cap must be measured in bytes, as the network sends them.
        write("quests/big.json", json(CHAPTERS, quest("t:a", "description", "'" + "é".repeat(450_000) + "'")));
        String message = assertThrows(IllegalArgumentException.class, () -> QuestLoader.load(NO_RESOURCES, dir.resolve("quests"), false)).getMessage();
        assertTrue(message.endsWith("Quest pack exceeds the network limit of 900 KB"), message);
        write("quests/big.json", json(CHAPTERS, quest("t:a", "description", "'" + "é".repeat(440_000) + "'")));
        assertNotNull(QuestLoader.load(NO_RESOURCES, dir.resolve("quests"), false).quest("t:a"));
    }

    @Test
    void leavingDefaultsOutSkipsOnlyTheBundledPack() throws IOException {
        // The mod's resources as the server finds them, plus one more file in the same folder.
        ResourceManager classpath = new ClasspathResourceManager("data");
        Resource extra = new Resource(write("extra.json", json(CHAPTERS, quest("t:extra"))).toUri().toURL());
        ResourceManager manager = (path, filter) -> {
            var found = new TreeMap<>(classpath.listResources(path, filter));
            found.put(Identifier.fromNamespaceAndPath("elrivo", "elrivo/quests/extra.json"), extra);
            return found;
        };
        QuestCatalog all = QuestLoader.load(manager, dir.resolve("quests"), true);
        assertNotNull(all.quest("elrivo:first_logs"));
        assertNotNull(all.quest("t:extra"));
        QuestCatalog own = QuestLoader.load(manager, dir.resolve("quests"), false);
        assertNull(own.quest("elrivo:first_logs"));
        assertNotNull(own.quest("t:extra"));
    }
}
