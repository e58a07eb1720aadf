// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.world.level.storage;

import com.google.gson.Gson;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.slf4j.Logger;

/**
 * Saved data of a world, one JSON file each under data/&lt;namespace&gt;/&lt;path&gt;.json. A file
 * that its codec refuses is logged, and the data starts anew, as the game does.
 */
public final class DimensionDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson JSON = new Gson();
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    private Path file(SavedDataType<?> type) { return folder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".json"); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = (T) cache.get(type);
        if (data == null) {
            data = read(type);
            if (data == null) data = type.constructor().get();
            cache.put(type, data);
        }
        return data;
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = file(type);
        if (!Files.exists(file)) return null;
        try {
            // The JSON is decoded with the type's codec alone; the type's DataFixTypes is never
            // read, where the game upgrades old saved data with it before decoding.
            var result = type.codec().parse(JSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Object.class));
            result.errorMessage().ifPresent(message -> LOGGER.error("Error loading saved data: {}: {}", type.id(), message));
            return result.result().orElse(null);
        } catch (IOException | RuntimeException error) {
            LOGGER.error("Error loading saved data: {}: {}", type.id(), error.toString());
            return null;
        }
    }

    /** Writes every dirty entry. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveAndJoin() {
        // Each dirty entry is written here on the calling thread, whereas the game's saveAndJoin
        // schedules the writes and then waits for them.
        cache.forEach((type, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(file(type).getParent());
                Files.writeString(file(type), JSON.toJson(((SavedDataType) type).codec().encodeStart(data)), StandardCharsets.UTF_8);
                data.setDirty(false);
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        });
    }
}
