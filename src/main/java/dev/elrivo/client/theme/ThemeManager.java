/*
 * Keeps the current set of resolved quest themes and serves the one to use for a chapter. On
 * resource reload, Loader's prepare step reads every JSON file under the themes directory into a
 * map keyed by theme ID. Its apply step then resolves each theme recursively through its parent
 * chain, skipping unreadable files, missing parents, cycles and parse errors. The result is
 * published by replacing one volatile map. get() and ids() read that map without locking.
 */
package dev.elrivo.client.theme;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.elrivo.ElriVo;
import dev.elrivo.client.ClientConfig;

import java.io.Reader;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jspecify.annotations.Nullable;

/**
 * Reloadable quest UI theme registry. Themes without an explicit parent inherit from the
 * default theme.
 */
public final class ThemeManager {

    /**
     * Root of the inheritance chain for themes without a parent, and the last loaded choice in
     * get().
     */
    public static final Identifier DEFAULT_ID =
            Identifier.fromNamespaceAndPath("elrivo", "default");
    private static final String DIRECTORY = "elrivo/themes";
    /**
     * Replaced as a whole on each reload, so readers see either the old or the new map; it is
     * empty until the first apply.
     */
    private static volatile Map<Identifier, QuestTheme> themes = Map.of();

    public static final class Loader extends SimplePreparableReloadListener<Map<Identifier, JsonObject>> {

        @Override
        protected Map<Identifier, JsonObject> prepare(ResourceManager resources,
                                                      ProfilerFiller profiler) {
            Map<Identifier, JsonObject> sources = new HashMap<>();
            // Looks in every namespace but keeps only files ending in ".json".
            resources.listResources(DIRECTORY, id -> id.getPath().endsWith(".json"))
                    .forEach((file, resource) -> {
                        try (Reader reader = resource.openAsReader()) {
                            // Strips the directory and the extension:
                            // "mymod:elrivo/themes/dark/blue.json" becomes theme
                            // "mymod:dark/blue".
                            String path = file.getPath().substring(DIRECTORY.length() + 1,
                                    file.getPath().length() - ".json".length());
                            Identifier themeId = Identifier.fromNamespaceAndPath(
                                    file.getNamespace(), path);
                            // Any failure for one file, whether I/O, JSON syntax or a non-object
                            // root, is caught below and skips only that file.
                            JsonElement element = JsonParser.parseReader(reader);
                            if (!element.isJsonObject())
                                throw new IllegalArgumentException("Theme must be a JSON object");
                            sources.put(themeId, element.getAsJsonObject());
                        } catch (Exception error) {
                            ElriVo.LOGGER.warn("Skipping theme file {}: {}", file,
                                    error.getMessage());
                        }
                    });
            return sources;
        }

        @Override
        protected void apply(Map<Identifier, JsonObject> sources, ResourceManager resources,
                             ProfilerFiller profiler) {
            // Each theme is resolved along with its parent chain; a broken theme is skipped
            // without affecting the others.
            Map<Identifier, QuestTheme> resolved = new HashMap<>();
            Set<Identifier> failed = new HashSet<>();
            // A theme already resolved or failed as someone's parent is returned from those maps
            // without being parsed again; each top-level call gets a fresh chain set.
            for (Identifier id : sources.keySet())
                resolve(id, sources, resolved, failed, new LinkedHashSet<>());
            // Themes that failed are absent from the published map.
            themes = Map.copyOf(resolved);
            ElriVo.LOGGER.info("Loaded {} quest themes: {}", resolved.size(), ids());
        }
    }

    /**
     * Depth-first resolution with memoisation: on return the ID is in either resolved or failed,
     * and the result is the theme or null.
     */
    private static @Nullable QuestTheme resolve(Identifier id, Map<Identifier, JsonObject> sources,
                                                Map<Identifier, QuestTheme> resolved,
                                                Set<Identifier> failed,
                                                Set<Identifier> path) {
        QuestTheme existing = resolved.get(id);
        if (existing != null) return existing;
        if (failed.contains(id)) return null;
        // path holds the IDs on the current chain. For a→b→a, the second visit to a fails, then b
        // fails for lack of a parent, then a does too.
        if (!path.add(id)) {
            ElriVo.LOGGER.warn("Skipping theme {}: circular parent chain {}", id, path);
            failed.add(id);
            return null;
        }

        JsonObject json = sources.get(id);
        // Reached when a parent ID names no loaded file.
        if (json == null) {
            ElriVo.LOGGER.warn("Skipping theme {}: not found", id);
            failed.add(id);
            return null;
        }

        // The default theme builds on the built-in values; every other theme on its parent,
        // which is the default theme unless one is given.
        QuestTheme parent;
        // The default theme's own "parent" field is ignored. Without an elrivo:default file,
        // every theme lacking "parent" fails because its parent is not found.
        if (id.equals(DEFAULT_ID)) {
            parent = QuestTheme.DEFAULT;
        } else {
            Identifier parentId = DEFAULT_ID;
            if (json.has("parent")) {
                JsonElement value = json.get("parent");
                // A non-primitive value or a string that is not a valid ID makes the theme fail
                // rather than fall back to the default parent.
                Identifier parsed = value.isJsonPrimitive() ? Identifier.tryParse(value.getAsString()) : null;
                if (parsed == null) {
                    ElriVo.LOGGER.warn("Skipping theme {}: invalid parent {}", id, value);
                    failed.add(id);
                    return null;
                }
                parentId = parsed;
            }
            // Passes the same chain set down so that cycles running through parents are detected.
            parent = resolve(parentId, sources, resolved, failed, path);
            if (parent == null) {
                ElriVo.LOGGER.warn("Skipping theme {}: parent {} could not be loaded", id, parentId);
                failed.add(id);
                return null;
            }
        }

        // Errors from parsing are caught here, so only this theme is skipped while its parent
        // stays resolved.
        try {
            QuestTheme theme = QuestTheme.parse(json, parent);
            resolved.put(id, theme);
            return theme;
        } catch (RuntimeException error) {
            ElriVo.LOGGER.warn("Skipping theme {}: {}", id, error.getMessage());
            failed.add(id);
            return null;
        }
    }

    /**
     * The priority is the config override, then the chapter theme, then the default theme.
     * Malformed or unknown names fall through to the next candidate.
     */
    public static QuestTheme get(@Nullable String chapterTheme) {
        // Reads the volatile map once so both lookups use the same snapshot even if a reload
        // happens meanwhile.
        Map<Identifier, QuestTheme> loaded = themes;
        for (String candidate : new String[]{ClientConfig.themeOverride(), chapterTheme}) {
            if (candidate == null || candidate.isBlank()) continue;
            // An ID with no namespace parses into the default "minecraft" namespace, so "dark"
            // does not find "mymod:dark"; unparsable text yields null and moves on to the next
            // candidate.
            Identifier id = Identifier.tryParse(candidate.strip());
            if (id != null) {
                QuestTheme theme = loaded.get(id);
                if (theme != null) return theme;
            }
        }
        QuestTheme fallback = loaded.get(DEFAULT_ID);
        // Before the first reload, or when the default theme failed to load, the built-in values
        // are used.
        return fallback != null ? fallback : QuestTheme.DEFAULT;
    }

    public static Set<Identifier> ids() {
        // Sorted by the full string form, so "a:z" comes before "b:a"; each call returns a new
        // set.
        Set<Identifier> sorted = new TreeSet<>(Comparator.comparing(Identifier::toString));
        sorted.addAll(themes.keySet());
        return sorted;
    }

    private ThemeManager() {}
}
