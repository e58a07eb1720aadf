/*
 * Reload listener that builds the QuestCatalog from bundled quest JSON under elrivo/quests in the
 * resource manager, followed by files in the config elrivo/quests directory. prepare does all
 * reading and validation, and apply only publishes the finished catalog. If prepare throws, the
 * previous catalog stays in place. Errors from every bundled resource and the directory are
 * collected and reported together before validation runs.
 */
package dev.elrivo.quest;

import com.google.gson.Gson;

import dev.elrivo.ElriVo;
import dev.elrivo.QuestConfig;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.resource.ListenerKey;

public final class QuestLoader extends SimplePreparableReloadListener<QuestCatalog> {
    public static final Gson JSON = new Gson();
    public static final ListenerKey<QuestLoader> KEY = ListenerKey.create(Identifier.fromNamespaceAndPath("elrivo", "quests"));
    private QuestCatalog catalog;

    /**
     * catalog stays null until the first successful apply, so calling this earlier throws.
     */
    public QuestCatalog catalog() { return Objects.requireNonNull(catalog, "Quest definitions have not loaded"); }

    @Override protected QuestCatalog prepare(ResourceManager manager, ProfilerFiller profiler) {
        return load(manager, FMLPaths.CONFIGDIR.get().resolve("elrivo/quests"), QuestConfig.INCLUDE_DEFAULT_QUESTS.get());
    }

    public static QuestCatalog load(ResourceManager manager, Path directory, boolean includeDefaults) {
        List<QuestPack.Chapter> chapters = new ArrayList<>();
        List<QuestPack.Quest> quests = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        manager.listResources("elrivo/quests", id -> id.getPath().endsWith(".json")).forEach((id, resource) -> {
            // Turning defaults off skips only this bundled file, and any other bundled quest files
            // still load.
            if (!includeDefaults && id.equals(Identifier.fromNamespaceAndPath("elrivo", "elrivo/quests/a_new_beginning.json"))) return;
            try (Reader reader = resource.openAsReader()) {
                QuestPack pack = QuestFiles.read(reader);
                chapters.addAll(pack.chapters());
                quests.addAll(pack.quests());
            } catch (Exception error) { errors.add(id + ": " + error.getMessage()); }
        });
        try {
            // loadDirectory stops at its first bad file, so this source adds at most one error.
            for (QuestPack pack : QuestFiles.loadDirectory(directory)) {
                chapters.addAll(pack.chapters());
                quests.addAll(pack.quests());
            }
        } catch (Exception error) { errors.add(error.getMessage()); }
        if (!errors.isEmpty()) throw new IllegalArgumentException("ElriVo reload failed:\n" + String.join("\n", errors));
        try {
            // All sources merge into one pack. Chapters and quests may reference each other across
            // files, and QuestCatalog rejects duplicate ids across files.
            QuestCatalog result = new QuestCatalog(new QuestPack(List.copyOf(chapters), List.copyOf(quests)), QuestLoader::validateTarget);
            // The pack's UTF-8 JSON size must fit the 900,000 cap on the json field of
            // SyncPayload.
            if (JSON.toJson(result.pack()).getBytes(StandardCharsets.UTF_8).length > 900_000)
                throw new IllegalArgumentException("Quest pack exceeds the network limit of 900 KB");
            return result;
        } catch (Exception error) {
            // Validation failures and the size failure are both wrapped with the same prefix.
            throw new IllegalArgumentException("ElriVo definition validation failed: " + error.getMessage(), error);
        }
    }

    public static void validateTarget(String kind, String value) {
        if (value == null) throw new IllegalArgumentException("Missing " + kind + " identifier");
        // Only item selectors accept a #tag, and the tag is checked for syntax only, not against
        // existing tags.
        if (kind.equals("item_selector") && value.startsWith("#")) {
            if (Identifier.tryParse(value.substring(1)) == null)
                throw new IllegalArgumentException("Invalid item tag: " + value);
            return;
        }
        Identifier id = Identifier.tryParse(value);
        // The entity kind checks the entity registry, and every other kind, including item and
        // item_selector, checks the item registry.
        boolean valid = id != null && (kind.equals("entity")
                ? BuiltInRegistries.ENTITY_TYPE.containsKey(id)
                : BuiltInRegistries.ITEM.containsKey(id));
        // minecraft:air is present in the item registry but is still refused as a target or icon.
        if (!valid || id.toString().equals("minecraft:air")) throw new IllegalArgumentException("Unknown " + kind + ": " + value);
    }

    @Override protected void apply(QuestCatalog prepared, ResourceManager manager, ProfilerFiller profiler) {
        // Runs only after prepare returned a validated catalog.
        catalog = prepared;
        ElriVo.LOGGER.info("Loaded {} quests in {} chapters", catalog.quests().size(), catalog.pack().chapters().size());
    }
}
