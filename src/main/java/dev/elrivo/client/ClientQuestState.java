/*
 * Keeps the client's copy of quest definitions, the player's quest snapshot, team info and the
 * last action result in static fields. receive parses each SyncPayload's JSON according to its
 * kind, and action sends requests to the server. revision goes up after every payload, including
 * unknown kinds, and on reset, so a reader can compare it to a stored value to notice any change.
 */
package dev.elrivo.client;

import dev.elrivo.network.ActionPayload;
import dev.elrivo.network.PlayerSnapshot;
import dev.elrivo.network.SyncPayload;
import dev.elrivo.network.TeamInfo;
import dev.elrivo.quest.QuestLoader;
import dev.elrivo.quest.QuestPack;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class ClientQuestState {
    public static QuestPack pack;
    public static PlayerSnapshot snapshot;
    public static String feedback = "";
    public static int feedbackSerial;
    public static TeamInfo team;
    public static int revision;

    public static void receive(SyncPayload payload) {
        switch (payload.kind()) {
            case "definitions" -> pack = QuestLoader.JSON.fromJson(payload.json(), QuestPack.class);
            case "state" -> snapshot = QuestLoader.JSON.fromJson(payload.json(), PlayerSnapshot.class);
            case "delta" -> {
                PlayerSnapshot delta = QuestLoader.JSON.fromJson(payload.json(), PlayerSnapshot.class);
                Map<String, PlayerSnapshot.QuestView> quests = new LinkedHashMap<>();
                // Earlier quests are kept only when the team id matches; for example, an old
                // snapshot with A and B plus a delta with B for the same team gives A and the new
                // B, while a delta for another team holds only its own quests.
                if (snapshot != null && snapshot.team().equals(delta.team())) quests.putAll(snapshot.quests());
                quests.putAll(delta.quests());
                // The team name and both member fields come from the delta alone, with no merge.
                snapshot = new PlayerSnapshot(delta.team(), delta.teamName(), delta.members(), quests, delta.memberList());
            }
            case "team" -> receiveTeam(QuestLoader.JSON.fromJson(payload.json(), TeamInfo.class));
            case "result" -> {
                feedback = QuestLoader.JSON.fromJson(payload.json(), String.class);
                // The serial grows on every result, even one with identical text, so a repeated
                // message can still be told apart.
                feedbackSerial++;
            }
            case "open" -> Minecraft.getInstance().gui.setScreen(new QuestBookScreen());
            default -> {}
        }
        revision++;
    }

    /**
     * A toast shows only when the new invite differs in sender or team name from the previous one;
     * a resent invite or a cleared one (null) shows none.
     */
    private static void receiveTeam(TeamInfo next) {
        TeamInfo.Invite before = team == null ? null : team.invite();
        team = next;
        TeamInfo.Invite now = next.invite();
        if (now != null && !sameInvitation(before, now)) {
            SystemToast.add(Minecraft.getInstance().gui.toastManager(), SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                    Component.translatable("elrivo.ui.team.toast_title"),
                    Component.translatable("elrivo.ui.team.toast_body", now.from(), now.teamName()));
        }
    }

    private static boolean sameInvitation(TeamInfo.Invite left, TeamInfo.Invite right) {
        // A missing previous invite never counts as the same.
        return left != null && Objects.equals(left.from(), right.from()) && Objects.equals(left.teamName(), right.teamName());
    }

    /**
     * feedbackSerial is left as is, and revision still increases so readers see the cleared state.
     */
    public static void reset() { pack = null; snapshot = null; team = null; feedback = ""; revision++; }

    public static void action(String type, String quest, String objective) {
        ClientPacketDistributor.sendToServer(new ActionPayload(type, quest, objective));
    }

    private ClientQuestState() {}
}
