/*
 * Tests ClientQuestState's static mirror by feeding it SyncPayloads built as the server builds
 * them, a kind string plus QuestLoader.JSON output, and then reading its public static fields. The
 * helpers build minimal snapshots, quest views and team infos in which only the part under test
 * varies. Because the state is static, each test clears it before and after, and reads toasts only
 * from the Minecraft made in setUp. The tests cover merging a delta, invitation toasts, the
 * feedbackSerial and revision counters, and reset.
 */
package dev.elrivo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.elrivo.network.PlayerSnapshot;
import dev.elrivo.network.PlayerSnapshot.QuestView;
import dev.elrivo.network.SyncPayload;
import dev.elrivo.network.TeamInfo;
import dev.elrivo.quest.QuestLoader;
import dev.elrivo.quest.QuestPack;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.MutableComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** How the client's mirror of the server state takes in each kind of sync payload. */
class ClientQuestStateTest {
    /**
     * Two fixed ids, so the same-team and other-team delta cases are deterministic.
     */
    private static final UUID FOXES = new UUID(0, 1), OWLS = new UUID(0, 2);
    private Minecraft minecraft;

    @BeforeEach
    void setUp() {
        // The state is static, and the toast goes to whichever Minecraft was made last.
        ClientQuestState.reset();
        minecraft = new Minecraft(640, 360);
    }

    @AfterEach
    void tearDown() {
        // Later tests on the example host start from a clean client state too.
        ClientQuestState.reset();
    }

    /** Sends the value as the server does: its kind and its Gson JSON. */
    private static void send(String kind, Object value) {
        ClientQuestState.receive(new SyncPayload(kind, QuestLoader.JSON.toJson(value)));
    }

    /**
     * Only objective "o"'s count varies, so two views are equal exactly when their counts match.
     */
    private static QuestView quest(int count) {
        return new QuestView(Map.of("o", count), false, false, true, Map.of());
    }

    /**
     * The single member carries the team's id and name, so a renamed delta also changes the
     * expected member list.
     */
    private static PlayerSnapshot snapshot(UUID team, String name, Map<String, QuestView> quests) {
        return new PlayerSnapshot(team, name, 1, quests, List.of(new PlayerSnapshot.Member(team, name)));
    }

    /**
     * Every field is empty or false except the invite, the one input the toast logic is tested on.
     */
    private static TeamInfo team(TeamInfo.Invite invite) {
        return new TeamInfo(true, "", null, false, List.of(), List.of(), List.of(), List.of(), invite);
    }

    private List<SystemToast> toasts() {
        return minecraft.gui.toastManager().toasts();
    }

    @Test
    void deltaMergesOntoTheSameTeamsQuests() {
        // State has a=1 and b=1; the delta has b=5 and c=1.
        send("state", snapshot(FOXES, "Foxes", Map.of("a", quest(1), "b", quest(1))));
        send("delta", snapshot(FOXES, "Fast Foxes", Map.of("b", quest(5), "c", quest(1))));
        PlayerSnapshot merged = ClientQuestState.snapshot;
        // Same team, so a is kept from the state, b takes the delta's 5 and c is added.
        assertEquals(Map.of("a", quest(1), "b", quest(5), "c", quest(1)), merged.quests());
        // Team and member fields always come from the delta.
        assertEquals("Fast Foxes", merged.teamName());
        assertEquals(List.of(new PlayerSnapshot.Member(FOXES, "Fast Foxes")), merged.memberList());
    }

    @Test
    void deltaForAnotherTeamReplacesTheQuests() {
        send("state", snapshot(FOXES, "Foxes", Map.of("a", quest(1), "b", quest(1))));
        // The team id differs from the stored one, so no merge happens.
        send("delta", snapshot(OWLS, "Owls", Map.of("b", quest(5), "c", quest(1))));
        // Quest a from the Foxes state is gone, not carried over.
        assertEquals(Map.of("b", quest(5), "c", quest(1)), ClientQuestState.snapshot.quests());
        assertEquals(OWLS, ClientQuestState.snapshot.team());
    }

    @Test
    void onlyANewInvitationShowsAToast() {
        // A payload without an invite raises no toast, so the count below comes from the second
        // payload only.
        send("team", team(null));
        send("team", team(new TeamInfo.Invite("Foxes", "Alice", 300_000)));
        assertEquals(1, toasts().size());
        // The toast's message arguments hold the sender first, then the team name.
        assertEquals(List.of("Alice", "Foxes"), ((MutableComponent) toasts().get(0).message()).getArgs());
        // The same sender and team again, with less time left, is the same invitation.
        send("team", team(new TeamInfo.Invite("Foxes", "Alice", 120_000)));
        assertEquals(1, toasts().size());
        // No toast, yet the stored invite still takes the new expiry.
        assertEquals(120_000, ClientQuestState.team.invite().expiresInMs());
        send("team", team(new TeamInfo.Invite("Foxes", "Bob", 300_000)));
        send("team", team(new TeamInfo.Invite("Owls", "Bob", 300_000)));
        // A new sender on the same team counts as new, and so does a new team: 1 + 2 = 3.
        assertEquals(3, toasts().size());
        assertEquals(List.of("Bob", "Owls"), ((MutableComponent) toasts().get(2).message()).getArgs());
    }

    @Test
    void everyResultBumpsTheFeedbackSerialAndEveryPayloadTheRevision() {
        // Captured rather than assumed zero, since the serial survives reset and the state is
        // static.
        int serial = ClientQuestState.feedbackSerial, revision = ClientQuestState.revision;
        send("result", "Rewards claimed.");
        send("result", "Rewards claimed.");
        // An unknown kind still bumps the revision but not the serial: three payloads give +3, two
        // results give +2.
        ClientQuestState.receive(new SyncPayload("unknown", "{}"));
        assertEquals("Rewards claimed.", ClientQuestState.feedback);
        assertEquals(serial + 2, ClientQuestState.feedbackSerial);
        assertEquals(revision + 3, ClientQuestState.revision);
    }

    @Test
    void resetClearsTheStateButKeepsTheFeedbackSerial() {
        TeamInfo.Invite invite = new TeamInfo.Invite("Foxes", "Alice", 300_000);
        send("definitions", new QuestPack(List.of(), List.of()));
        send("state", snapshot(FOXES, "Foxes", Map.of("a", quest(1))));
        send("team", team(invite));
        send("result", "Done.");
        int serial = ClientQuestState.feedbackSerial, revision = ClientQuestState.revision;
        ClientQuestState.reset();
        assertNull(ClientQuestState.pack);
        assertNull(ClientQuestState.snapshot);
        assertNull(ClientQuestState.team);
        assertEquals("", ClientQuestState.feedback);
        assertEquals(serial, ClientQuestState.feedbackSerial);
        // The reset itself counts as one revision.
        assertEquals(revision + 1, ClientQuestState.revision);
        // With the team cleared, the same invitation is new again on the next world.
        send("team", team(invite));
        // The first toast came from the invite before the reset; the resend adds a second.
        assertEquals(2, toasts().size());
    }
}
