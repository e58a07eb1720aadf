/*
 * Holds mutable progress for every team: teams by id with their members and per-quest objective
 * counters, plus UUID-keyed maps for membership, solo teams, claims, invitations and names.
 * QuestSavedData serializes the whole object with Gson, so these public fields form the save
 * format.
 */
package dev.elrivo.progress;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ProgressState {
    public int version = 1;
    /**
     * A LinkedHashMap keeps teams in insertion order.
     */
    public Map<UUID, Team> teams = new LinkedHashMap<>();
    public Map<UUID, UUID> membership = new HashMap<>();
    public Map<UUID, UUID> soloTeams = new HashMap<>();
    public Map<UUID, Set<String>> claims = new HashMap<>();
    public Map<UUID, Invitation> invitations = new HashMap<>();
    public Map<UUID, String> names = new HashMap<>();

    public static final class Team {
        public UUID id; public UUID owner; public String name; public boolean solo;
        public Set<UUID> members = new LinkedHashSet<>();
        public Map<String, QuestProgress> quests = new HashMap<>();
        public Team(UUID id, UUID owner, String name, boolean solo) {
            // The owner is always added to members, so a new team is never empty.
            this.id = id; this.owner = owner; this.name = name; this.solo = solo; members.add(owner);
        }
    }

    public static final class QuestProgress {
        public Map<String, Counter> objectives = new HashMap<>();
        public boolean completed;
    }

    public static final class Counter {
        public String signature; public int value;
        public Map<UUID, Integer> possessions = new HashMap<>();
        public Map<UUID, Integer> contributions = new HashMap<>();
        public Counter(String signature, int value) { this.signature = signature; this.value = value; }
    }

    public static Map<UUID, Integer> contributions(Counter counter) {
        // Counter has no no-arg constructor, so Gson builds it without running field initializers
        // and leaves this field null when the saved JSON lacks it. This accessor repairs that
        // lazily.
        if (counter.contributions == null) counter.contributions = new HashMap<>();
        return counter.contributions;
    }

    public record Invitation(UUID team, long expiresAt, UUID from) {}
}
