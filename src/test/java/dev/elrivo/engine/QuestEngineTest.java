/*
 * These tests check QuestEngine's rules for counting toward objectives, crediting players and
 * completing quests. Each test builds a catalog with the Packs helpers, feeds events through
 * contribute or completeAction, then reads counts, completion, availability or per-player credit
 * back from the engine. All progress lives in the ProgressState field, which JUnit builds anew for
 * each test method, so no test sees another's progress. The foxes helper puts both players in one
 * team, so sums over members can be checked.
 */
package dev.elrivo.engine;

import static dev.elrivo.Packs.catalog;
import static dev.elrivo.Packs.objective;
import static dev.elrivo.Packs.quest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.elrivo.objective.ObjectiveRegistry.Contribution;
import dev.elrivo.progress.ProgressState;
import dev.elrivo.progress.ProgressState.Team;
import dev.elrivo.quest.QuestCatalog;
import dev.elrivo.quest.QuestPack.Quest;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The engine's rules: what counts toward an objective, who is credited, and what completes. */
class QuestEngineTest {
    private final ProgressState state = new ProgressState();
    private final UUID ann = UUID.randomUUID(), bob = UUID.randomUUID();

    /**
     * The event names exactly one item, and count is how many of it the player obtained or holds.
     */
    private static Contribution event(String type, String item, int count) {
        return Contribution.item(type, Set.of(item), count);
    }

    /**
     * Only the quest's first objective is read, which is the only one each quest passed here has.
     */
    private static int count(QuestEngine engine, Team team, String quest) {
        Quest found = engine.catalog().quest(quest);
        return engine.count(team, found, found.objectives().getFirst());
    }

    /** Ann's team, with Bob joined. */
    private Team foxes(QuestEngine engine) {
        // Bob must accept Ann's invitation before he is a member, so only then does team(ann)
        // return a team holding both players.
        engine.teams().create(ann, "Foxes");
        engine.teams().invite(ann, bob, 0);
        engine.teams().accept(bob, 0);
        return engine.teams().team(ann);
    }

    @Test
    void retroactiveQuestsCountBeforeTheyAreAvailable() {
        QuestEngine engine = new QuestEngine(state, catalog(quest("t:a"),
                quest("t:retro", "prerequisites", "['t:a']", "retroactive", "true", "objectives", objective("obtain", "minecraft:dirt", 3)),
                quest("t:plain", "prerequisites", "['t:a']", "objectives", objective("obtain", "minecraft:dirt", 3))));
        // Ann has created no team, yet team still returns one for her, so she is counted on her
        // own.
        Team team = engine.teams().team(ann);
        // Five dirt against a target of 3: t:retro counts it although t:a is not complete, and the
        // count stops at 3. t:plain is locked and not retroactive, so it counts nothing.
        engine.contribute(ann, event("obtain", "minecraft:dirt", 5));
        assertEquals(3, count(engine, team, "t:retro"));
        assertFalse(engine.completed(team, "t:retro"), "a quest completes only once it is available");
        assertEquals(0, count(engine, team, "t:plain"));
    }

    @Test
    void completingAQuestCompletesEveryQuestItUnlocksThatIsAlreadyDone() {
        // t:c is declared before t:b, which it needs, so completing t:c takes a second pass.
        String dirt = objective("obtain", "minecraft:dirt", 1);
        QuestEngine engine = new QuestEngine(state, catalog(quest("t:a"),
                quest("t:c", "prerequisites", "['t:b']", "retroactive", "true", "objectives", dirt),
                quest("t:b", "prerequisites", "['t:a']", "retroactive", "true", "objectives", dirt),
                quest("t:d", "prerequisites", "['t:a']")));
        engine.contribute(ann, event("obtain", "minecraft:dirt", 1));
        // Completing t:a unlocks t:b, which already has its one dirt, and that in turn unlocks
        // t:c. The returned set holds all three. t:d is unlocked too but has nothing counted, so
        // it stays open.
        assertEquals(Set.of("t:a", "t:b", "t:c"), engine.completeAction(ann, "t:a", "o", 1));
        Team team = engine.teams().team(ann);
        assertTrue(engine.completed(team, "t:c"));
        assertTrue(engine.available(team, engine.catalog().quest("t:d")));
        assertFalse(engine.completed(team, "t:d"));
    }

    @Test
    void possessionSumsWhatCurrentMembersHoldCappedAtTheTarget() {
        QuestEngine engine = new QuestEngine(state, catalog(
                quest("t:ten", "objectives", objective("possess", "minecraft:diamond", 10)),
                quest("t:fifty", "objectives", objective("possess", "minecraft:diamond", 50))));
        Team team = foxes(engine);
        // Ann holds 6 and Bob 7, so the team holds 13. t:ten stops at its target of 10 and
        // completes, while t:fifty shows all 13.
        engine.contribute(ann, event("possess", "minecraft:diamond", 6));
        engine.contribute(bob, event("possess", "minecraft:diamond", 7));
        assertEquals(10, count(engine, team, "t:ten"));
        assertTrue(engine.completed(team, "t:ten"));
        assertEquals(13, count(engine, team, "t:fifty"));
        // A newer holding replaces the player's older one rather than adding to it.
        engine.contribute(ann, event("possess", "minecraft:diamond", 4));
        // Ann's 4 replaces her 6, so the sum is 4 + 7 = 11.
        assertEquals(11, count(engine, team, "t:fifty"));
        // What a member who left still holds no longer counts; a completed quest keeps its count.
        engine.teams().leave(bob);
        // Only Ann's 4 is left once Bob's 7 is dropped. t:ten was completed earlier and keeps its
        // 10.
        assertEquals(4, count(engine, team, "t:fifty"));
        assertEquals(10, count(engine, team, "t:ten"));
    }

    @Test
    void onlyTheCappedDeltaIsCreditedAsContribution() {
        QuestEngine engine = new QuestEngine(state, catalog(quest("t:a", "objectives", objective("obtain", "minecraft:dirt", 5))));
        Team team = foxes(engine);
        // Ann's 3 is credited in full. Bob's 4 goes past the target of 5, so he is credited only
        // the 2 that were still needed.
        engine.contribute(ann, event("obtain", "minecraft:dirt", 3));
        engine.contribute(bob, event("obtain", "minecraft:dirt", 4));
        assertEquals(Map.of(ann, 3, bob, 2), engine.contributions(team, engine.catalog().quest("t:a")));
    }

    @Test
    void aReloadThatChangesAnObjectiveDropsItsCountAndUncompletesDependents() {
        QuestCatalog dirt = catalog(quest("t:a", "objectives", objective("obtain", "minecraft:dirt", 2)), quest("t:b", "prerequisites", "['t:a']"));
        QuestEngine engine = new QuestEngine(state, dirt);
        Team team = engine.teams().team(ann);
        // Two dirt completes t:a, and completeAction then completes t:b.
        engine.contribute(ann, event("obtain", "minecraft:dirt", 2));
        engine.completeAction(ann, "t:b", "o", 1);
        // Only t:a's target changes, from dirt to stone, with the same count of 2.
        engine.reload(catalog(quest("t:a", "objectives", objective("obtain", "minecraft:stone", 2)), quest("t:b", "prerequisites", "['t:a']")));
        assertEquals(0, count(engine, team, "t:a"));
        assertFalse(engine.completed(team, "t:a"));
        assertFalse(engine.completed(team, "t:b"), "t:b needs t:a, which is no longer complete");
        // t:b's own objective did not change, so its count is kept and it completes with t:a.
        assertEquals(Set.of("t:a", "t:b"), engine.contribute(ann, event("obtain", "minecraft:stone", 2)));
        assertTrue(engine.completed(team, "t:b"));
    }
}
