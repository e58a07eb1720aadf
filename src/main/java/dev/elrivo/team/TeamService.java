/*
 * Manages player teams and invitations on top of the maps in ProgressState, which hold teams by
 * id, each player's membership, each player's solo team id and pending invitations keyed by the
 * invited player. team() resolves any player to a team by lazily creating or rejoining a personal
 * solo team, and leave and kick fall back to it. Creating a named team copies the solo team's
 * quest progress, while accepting an invitation moves the player without carrying progress over.
 * Invitations expire five minutes after being sent and are pruned lazily when read through
 * invitation().
 */
package dev.elrivo.team;

import dev.elrivo.progress.ProgressState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class TeamService {
    private static final long INVITATION_MS = 5L * 60L * 1000L;
    private final ProgressState state;

    public TeamService(ProgressState state) {
        this.state = state;
    }

    public ProgressState.Team team(UUID player) {
        var existing = state.membership.get(player);
        if (existing != null) return state.teams.get(existing);
        // The solo team id is kept per player, so a player returning from a named team rejoins the
        // same solo team with its earlier progress.
        var teamId = state.soloTeams.computeIfAbsent(player, uuid -> UUID.randomUUID());
        var team = state.teams.computeIfAbsent(teamId, id -> new ProgressState.Team(id, player, "Solo", true));
        team.members.add(player);
        state.membership.put(player, teamId);
        return team;
    }

    public ProgressState.Team create(UUID player, String name) {
        var current = team(player);
        if (!current.solo) throw new IllegalArgumentException("Leave your current team first.");
        if (name.isBlank() || name.length() > 32) throw new IllegalArgumentException("Team name must be 1–32 characters.");
        // The solo team stays in the maps with its progress; only the membership moves.
        current.members.remove(player);
        var created = new ProgressState.Team(UUID.randomUUID(), player, name, false);
        current.quests.forEach((id, progress) -> created.quests.put(id, copy(progress)));
        state.teams.put(created.id, created);
        state.membership.put(player, created.id);
        return created;
    }

    private static ProgressState.QuestProgress copy(ProgressState.QuestProgress source) {
        var result = new ProgressState.QuestProgress();
        result.completed = source.completed;
        source.objectives.forEach((id, counter) -> {
            var copy = new ProgressState.Counter(counter.signature, counter.value);
            copy.possessions.putAll(counter.possessions);
            // The new team gets its own counters, so later changes to its progress do not reach
            // the solo team's counters.
            ProgressState.contributions(copy).putAll(ProgressState.contributions(counter));
            result.objectives.put(id, copy);
        });
        return result;
    }

    public void invite(UUID owner, UUID target, long now) {
        var team = requireOwner(owner, "Only a team owner can invite players.");
        if (owner.equals(target) || team.members.contains(target)) throw new IllegalArgumentException("Player is already in your team.");
        // A target holds at most one invitation, so a newer one replaces any earlier one, even one
        // from another team.
        state.invitations.put(target, new ProgressState.Invitation(team.id, now + INVITATION_MS, owner));
    }

    public void cancelInvite(UUID owner, UUID target) {
        var team = requireOwner(owner, "Only a team owner can cancel invitations.");
        var invitation = state.invitations.get(target);
        // Only an invitation to the owner's own team can be cancelled, so one from another team is
        // left in place.
        if (invitation == null || !invitation.team().equals(team.id)) throw new IllegalArgumentException("No pending invitation for that player.");
        state.invitations.remove(target);
    }

    public ProgressState.Invitation decline(UUID player) {
        var invitation = state.invitations.remove(player);
        if (invitation == null) throw new IllegalArgumentException("You have no pending invitation.");
        return invitation;
    }

    public void accept(UUID player, long now) {
        var invitation = state.invitations.get(player);
        // Expiry is exclusive, so an invitation is still accepted at exactly its expiresAt time.
        if (invitation == null || invitation.expiresAt() < now) throw new IllegalArgumentException("No valid invitation. Invitations last five minutes.");
        var destination = state.teams.get(invitation.team());
        // A team whose members have all left counts as gone even though it stays in the map.
        if (destination == null || destination.members.isEmpty()) throw new IllegalArgumentException("That team no longer exists.");
        var current = team(player);
        if (!current.solo) throw new IllegalArgumentException("Leave your current team first.");
        current.members.remove(player);
        destination.members.add(player);
        state.membership.put(player, destination.id);
        state.invitations.remove(player);
    }

    public void leave(UUID player) {
        var current = team(player);
        if (current.solo) throw new IllegalArgumentException("You are already playing solo.");
        current.members.remove(player);
        // When the owner leaves, ownership passes to whichever remaining member the members
        // collection yields first.
        if (current.owner.equals(player) && !current.members.isEmpty()) current.owner = current.members.iterator().next();
        state.membership.remove(player);
        state.invitations.remove(player);
        // Re-resolving puts the player back into their solo team.
        team(player);
    }

    public void kick(UUID owner, UUID target) {
        var team = requireOwner(owner, "Only a team owner can kick players.");
        if (owner.equals(target)) throw new IllegalArgumentException("You cannot kick yourself. Use leave instead.");
        if (!team.members.contains(target)) throw new IllegalArgumentException("That player is not in your team.");
        team.members.remove(target);
        state.membership.remove(target);
        state.invitations.remove(target);
        team(target);
    }

    public List<UUID> invited(ProgressState.Team team, long now) {
        var result = new ArrayList<UUID>();
        // Loops over a copy of the keys because invitation() can remove expired entries during the
        // loop.
        for (var playerId : new ArrayList<>(state.invitations.keySet())) {
            var invitation = invitation(playerId, now);
            if (invitation != null && invitation.team().equals(team.id)) result.add(playerId);
        }
        return result;
    }

    public ProgressState.Invitation invitation(UUID player, long now) {
        var invitation = state.invitations.get(player);
        if (invitation != null && invitation.expiresAt() < now) {
            state.invitations.remove(player);
            return null;
        }
        return invitation;
    }

    private ProgressState.Team requireOwner(UUID player, String message) {
        var team = team(player);
        if (team.solo || !team.owner.equals(player)) throw new IllegalArgumentException(message);
        return team;
    }
}
