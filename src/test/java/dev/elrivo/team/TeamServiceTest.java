/*
 * Tests TeamService against a fresh ProgressState in every test, since JUnit builds a new instance
 * of the class for each test method. Each test drives the service through its public calls and
 * then inspects the shared state or the returned Team objects directly. Times are plain
 * millisecond numbers passed in by the test, so expiry is checked without waiting. Refusals are
 * checked by the exact IllegalArgumentException message.
 */
package dev.elrivo.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.elrivo.progress.ProgressState;
import dev.elrivo.progress.ProgressState.Counter;
import dev.elrivo.progress.ProgressState.QuestProgress;
import dev.elrivo.progress.ProgressState.Team;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Team rules: owner rights, how long an invitation lasts, and whose progress a player plays with. */
class TeamServiceTest {
    private final ProgressState state = new ProgressState();
    private final TeamService teams = new TeamService(state);
    private final UUID ann = UUID.randomUUID(), bob = UUID.randomUUID(), cid = UUID.randomUUID();

    /**
     * Fails the test unless the action throws IllegalArgumentException, and returns the message so
     * each caller can compare the exact wording.
     */
    private static String refusal(Executable action) {
        return assertThrows(IllegalArgumentException.class, action).getMessage();
    }

    /**
     * Works only once ann owns a named team, because only an owner may invite; invite and accept
     * both happen at time 0, well inside the expiry window.
     */
    private void join(UUID player) {
        teams.invite(ann, player, 0);
        teams.accept(player, 0);
    }

    /** Progress on one quest: completed, with a counter of 3 credited to the player. */
    private static QuestProgress progress(UUID player) {
        QuestProgress progress = new QuestProgress();
        progress.completed = true;
        Counter counter = new Counter("sig", 3);
        counter.contributions.put(player, 3);
        // Possessions are 2 and contributions 3, so the copy checks below can tell the two maps
        // apart.
        counter.possessions.put(player, 2);
        progress.objectives.put("o", counter);
        return progress;
    }

    @Test
    void onlyTheOwnerOfANamedTeamInvitesKicksAndCancels() {
        // A solo team has an owner too, but grants no owner rights.
        assertEquals("Only a team owner can invite players.", refusal(() -> teams.invite(ann, bob, 0)));
        teams.create(ann, "Foxes");
        join(bob);
        // cid is invited but never accepts, which leaves a pending invitation for the cancel
        // checks.
        teams.invite(ann, cid, 0);
        assertEquals("Only a team owner can invite players.", refusal(() -> teams.invite(bob, cid, 0)));
        assertEquals("Only a team owner can kick players.", refusal(() -> teams.kick(bob, ann)));
        assertEquals("Only a team owner can cancel invitations.", refusal(() -> teams.cancelInvite(bob, cid)));
        teams.cancelInvite(ann, cid);
        assertFalse(state.invitations.containsKey(cid));
    }

    @Test
    void anInvitationHoldsUntilItsExpiryTimeAndNotAMillisecondLonger() {
        teams.create(ann, "Foxes");
        teams.invite(ann, bob, 1_000);
        teams.invite(ann, cid, 1_000);
        // The accept comes at 301,000, exactly 300,000 ms (five minutes) after the invite at
        // 1,000, so the limit itself still counts as valid.
        teams.accept(bob, 301_000);
        assertSame(teams.team(ann), teams.team(bob));
        // One millisecond past the limit, the same kind of invitation is refused.
        assertEquals("No valid invitation. Invitations last five minutes.", refusal(() -> teams.accept(cid, 301_001)));
        // The failed accept leaves cid in their solo team.
        assertTrue(teams.team(cid).solo);
    }

    @Test
    void whenTheOwnerLeavesOwnershipPassesOnAndTheirSoloProgressComesBack() {
        Team solo = teams.team(ann);
        // The progress goes on the solo team before create, and the test later expects that very
        // Team object back, not a rebuilt one.
        solo.quests.put("t:a", progress(ann));
        Team foxes = teams.create(ann, "Foxes");
        join(bob);
        join(cid);
        teams.leave(ann);
        // Both bob and cid are members here; bob, who joined first, is the one expected to take
        // over.
        assertEquals(bob, foxes.owner);
        assertSame(solo, teams.team(ann));
        assertTrue(teams.team(ann).quests.get("t:a").completed);
    }

    @Test
    void aKickedPlayerGetsTheirSoloTeamBack() {
        Team solo = teams.team(bob);
        solo.quests.put("t:a", progress(bob));
        Team foxes = teams.create(ann, "Foxes");
        join(bob);
        teams.kick(ann, bob);
        assertFalse(foxes.members.contains(bob));
        assertSame(solo, teams.team(bob));
        assertTrue(solo.members.contains(bob));
        assertTrue(solo.quests.get("t:a").completed);
    }

    @Test
    void aNewTeamStartsWithAnIndependentCopyOfTheCreatorsProgress() {
        teams.team(ann).quests.put("t:a", progress(ann));
        Counter original = teams.team(ann).quests.get("t:a").objectives.get("o");
        Team foxes = teams.create(ann, "Foxes");
        QuestProgress copied = foxes.quests.get("t:a");
        Counter copy = copied.objectives.get("o");
        assertTrue(copied.completed);
        assertEquals(3, copy.value);
        assertEquals("sig", copy.signature);
        assertEquals(Map.of(ann, 3), copy.contributions);
        assertEquals(Map.of(ann, 2), copy.possessions);
        // Progress the team makes from here on must not reach the solo progress it came from.
        copy.value = 5;
        // The maps are changed as well as the value, so a copy that shared its maps with the
        // original would fail the checks below.
        copy.contributions.put(ann, 5);
        copy.possessions.put(ann, 9);
        assertEquals(3, original.value);
        assertEquals(Map.of(ann, 3), original.contributions);
        assertEquals(Map.of(ann, 2), original.possessions);
    }
}
