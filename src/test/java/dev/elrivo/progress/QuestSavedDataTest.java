/*
 * These tests cover the codec of QuestSavedData: which texts it refuses and whether a save reads
 * back as it was written. The save helper builds save text from a version and the five core maps,
 * letting one field be replaced or left out. assertRefused then expects the codec's exact error
 * message. The round trip fills state through TeamService and direct field writes, encodes it,
 * parses it back and compares field by field, and finally checks that encoding again gives the
 * same result.
 */
package dev.elrivo.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.Codec;

import dev.elrivo.progress.ProgressState.Counter;
import dev.elrivo.progress.ProgressState.Invitation;
import dev.elrivo.progress.ProgressState.QuestProgress;
import dev.elrivo.progress.ProgressState.Team;
import dev.elrivo.team.TeamService;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The saved progress: which saves are refused, and that a save reads back as it was written. */
class QuestSavedDataTest {
    private static final Codec<QuestSavedData> CODEC = QuestSavedData.TYPE.codec();
    /**
     * These are the maps a save must hold; removing any one of them must cause the save to be
     * refused.
     */
    private static final List<String> CORE_MAPS = List.of("teams", "membership", "soloTeams", "claims", "invitations");

    /** A save of version 1 with each core map empty, but for the given fields: a JSON value, or "absent" to leave one out. */
    private static String save(Map<String, String> fields) {
        // Version defaults to 1, and each core map defaults to {}. For example, Map.of("claims",
        // "null") gives {"version":1,"teams":{},...,"claims":null,"invitations":{}}.
        StringBuilder json = new StringBuilder("{\"version\":").append(fields.getOrDefault("version", "1"));
        for (String map : CORE_MAPS) if (!"absent".equals(fields.get(map))) json.append(",\"").append(map).append("\":").append(fields.getOrDefault(map, "{}"));
        return json.append('}').toString();
    }

    private static void assertRefused(String json) {
        // The error text must match exactly, so a refusal for some other reason fails the test.
        assertEquals(Optional.of("Unsupported or corrupted ElriVo save"), CODEC.parse(json).errorMessage(), json);
    }

    @Test
    void aSaveOfAnotherVersionOrWithoutACoreMapIsRefused() {
        assertRefused(save(Map.of("version", "2")));
        for (String map : CORE_MAPS) {
            assertRefused(save(Map.of(map, "null")));
            assertRefused(save(Map.of(map, "absent")));
        }
        // The text stops after the version, so the JSON itself cannot be parsed.
        assertTrue(CODEC.parse("{\"version\":1,").errorMessage().isPresent(), "a cut-off save is refused");
    }

    @Test
    void namesAreOptional() {
        // Saves from before names were kept have none; a null list of names is read as empty too.
        String without = save(Map.of());
        // The regex "}$" matches only the closing brace, so names:null is inserted as the last
        // field.
        for (String json : List.of(without, without.replaceFirst("}$", ",\"names\":null}")))
            assertEquals(Map.of(), CODEC.parse(json).getOrThrow().state().names, json);
    }

    @Test
    void aRoundTripKeepsTheState() {
        QuestSavedData saved = new QuestSavedData();
        ProgressState state = saved.state();
        TeamService teams = new TeamService(state);
        UUID ann = UUID.randomUUID(), bob = UUID.randomUUID();
        Team foxes = teams.create(ann, "Foxes");
        // This invitation is read back with 300_005, which is the 5 given here plus 300_000.
        teams.invite(ann, bob, 5);
        Counter counter = new Counter("sig", 3);
        counter.contributions.put(ann, 3);
        counter.possessions.put(ann, 2);
        QuestProgress progress = new QuestProgress();
        progress.completed = true;
        progress.objectives.put("o", counter);
        foxes.quests.put("t:a", progress);
        state.claims.put(ann, new HashSet<>(Set.of("t:a")));
        state.names.put(ann, "Ann");

        // The parse below takes whatever encodeStart produced, so the test does not depend on the
        // encoded form.
        Object written = CODEC.encodeStart(saved);
        ProgressState read = CODEC.parse(written).getOrThrow().state();
        // Keys must read back as UUIDs, or every lookup by player finds nothing.
        Team team = read.teams.get(read.membership.get(ann));
        assertEquals("Foxes", team.name);
        assertEquals(Set.of(ann), team.members);
        Counter back = team.quests.get("t:a").objectives.get("o");
        assertEquals(Map.of(ann, 3), back.contributions);
        assertEquals(Map.of(ann, 2), back.possessions);
        assertEquals(new Invitation(foxes.id, 300_005, ann), read.invitations.get(bob));
        assertEquals(Set.of("t:a"), read.claims.get(ann));
        assertEquals("Ann", read.names.get(ann));
        // Encoding the parsed save must give the first encoding back.
        assertEquals(written, CODEC.encodeStart(CODEC.parse(written).getOrThrow()));
    }
}
