/*
 * Describes a player's team for display: its id, name and size, each quest's objective counts,
 * status flags and contributions, and its members.
 */
package dev.elrivo.network;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public record PlayerSnapshot(UUID team, String teamName, int members, Map<String, QuestView> quests, List<Member> memberList) {
    public record QuestView(Map<String, Integer> objectives, boolean completed, boolean claimed, boolean available, Map<String,Integer> contributions) {}
    public record Member(UUID id, String name) {}
}
