/*
 * Stores ProgressState in the world save as a single JSON string. The codec writes the state
 * through QuestLoader.JSON and reads it back through decode. Decode rejects saves that lack
 * required keys or have a version other than 1, so a bad save surfaces as a codec error instead of
 * a silently empty state.
 */
package dev.elrivo.progress;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import dev.elrivo.quest.QuestLoader;

import java.util.HashMap;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class QuestSavedData extends SavedData {
    public static final SavedDataType<QuestSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("elrivo", "progress"),
            QuestSavedData::new,
            Codec.STRING.comapFlatMap(QuestSavedData::decode, data -> QuestLoader.JSON.toJson(data.state)),
            null
    );

    private final ProgressState state;

    public QuestSavedData() { this(new ProgressState()); }
    private QuestSavedData(ProgressState state) { this.state = state; }
    public ProgressState state() { return state; }

    private static DataResult<QuestSavedData> decode(String json) {
        try {
            // Gson keeps a field's initial value when its key is absent, so missing keys are found
            // on the JSON itself.
            JsonObject root = QuestLoader.JSON.fromJson(json, JsonObject.class);
            // names is not required here, and a save without it receives an empty map below.
            if (root == null || !root.keySet().containsAll(List.of("version", "teams", "membership", "soloTeams", "claims", "invitations")))
                throw new IllegalArgumentException("Unsupported or corrupted ElriVo save");
            ProgressState state = QuestLoader.JSON.fromJson(root, ProgressState.class);
            // A key can be present with an explicit null value, which the key check misses, so
            // each required map is checked again after binding.
            if (state == null || state.version != 1 || state.teams == null || state.membership == null
                    || state.soloTeams == null || state.claims == null || state.invitations == null)
                throw new IllegalArgumentException("Unsupported or corrupted ElriVo save");
            if (state.names == null) state.names = new HashMap<>();
            return DataResult.success(new QuestSavedData(state));
        } catch (RuntimeException error) { return DataResult.error(error::getMessage); }
    }
}
