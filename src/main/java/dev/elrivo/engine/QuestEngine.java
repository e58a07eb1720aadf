package dev.elrivo.engine;

import dev.elrivo.objective.ObjectiveRegistry;
import dev.elrivo.objective.ObjectiveRegistry.Contribution;
import dev.elrivo.progress.ProgressState;
import dev.elrivo.progress.ProgressState.Counter;
import dev.elrivo.progress.ProgressState.QuestProgress;
import dev.elrivo.progress.ProgressState.Team;
import dev.elrivo.quest.QuestCatalog;
import dev.elrivo.quest.QuestPack.Objective;
import dev.elrivo.quest.QuestPack.Quest;
import dev.elrivo.quest.QuestPack.Reward;
import dev.elrivo.team.TeamService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Server-side quest rules: objective progress, availability cascade, per-member
 * contribution tracking, completion and claims.
 *
 * <p>A quest completes once it is available and every one of its objectives reaches
 * its target; since completing one quest can make others available, completion is
 * re-checked until nothing changes.  Quests marked {@code retroactive} also count
 * matching events from before they were available.  Possession objectives sum what
 * team members currently hold; all other objectives accumulate.</p>
 *
 * <p>Rewards are delivered only after the delivery's inventory-space check passes.</p>
 */
public final class QuestEngine {
    private final ProgressState state;
    private final TeamService teams;
    private QuestCatalog catalog;

    /**
     * Stored progress is reconciled with the catalog right away, so stale counters never survive
     * construction.
     */
    public QuestEngine(ProgressState state, QuestCatalog catalog) {
        this.state = state;
        this.teams = new TeamService(state);
        this.catalog = catalog;
        reconcile();
    }

    public TeamService teams() {
        return teams;
    }

    public QuestCatalog catalog() {
        return catalog;
    }

    /**
     * Reconciling only visits quests in the new catalog. Progress for quests that were removed is
     * left in place.
     */
    public void reload(QuestCatalog catalog) {
        this.catalog = catalog;
        reconcile();
    }

    /// A quest is available once every prerequisite has been completed.
    public boolean available(Team team, Quest quest) {
        // A quest with no prerequisites is always available.
        return quest.prerequisites().stream().allMatch(id -> completed(team, id));
    }

    public boolean completed(Team team, String id) {
        var progress = team.quests.get(id);
        return progress != null && progress.completed;
    }

    /**
     * Returns 0 when there is no counter or its signature is stale. Results are capped at the
     * target. For example, with a possession target of 64 and members holding 40 and 30, the count
     * is 64. Holdings of players who left the team are ignored.
     */
    public int count(Team team, Quest quest, Objective objective) {
        var progress = team.quests.get(quest.id());
        Counter counter = progress == null ? null : progress.objectives.get(objective.id());
        if (counter == null || !objective.signature().equals(counter.signature)) return 0;
        // A possession objective aggregates current holdings; once the quest is
        // complete the persisted counter value is used instead.
        if (objective.type().equals("possess") && !completed(team, quest.id()))
            return (int) Math.min(objective.count(), counter.possessions.entrySet().stream()
                    .filter(e -> team.members.contains(e.getKey())).mapToLong(Map.Entry::getValue).sum());
        return Math.min(counter.value, objective.count());
    }

    public Set<String> contribute(UUID player, Contribution event) {
        Team team = teams.team(player);
        Set<String> changed = new LinkedHashSet<>();
        List<Quest> active = catalog.matching(event.type()).stream()
                .filter(q -> !completed(team, q.id()) && (q.retroactive() || available(team, q))).toList();
        for (Quest quest : active) for (Objective objective : quest.objectives()) {
            // A quest can mix objective types, so each objective is checked against the event type
            // as well.
            if (!objective.type().equals(event.type()) || !ObjectiveRegistry.get(objective.type()).matches(objective, event)) continue;
            // before is read before any counter exists. A missing counter counts as 0, so a new
            // counter starts from zero.
            int before = count(team, quest, objective);
            var progress = team.quests.computeIfAbsent(quest.id(), ignored -> new QuestProgress());
            var counter = progress.objectives.computeIfAbsent(objective.id(), ignored -> new Counter(objective.signature(), 0));
            int after;
            if (objective.type().equals("possess")) {
                // Each player's latest holding replaces their previous one rather than adding to
                // it. Negative counts are stored as 0.
                Integer old = counter.possessions.put(player, Math.max(0, event.count()));
                long total = counter.possessions.entrySet().stream().filter(e -> team.members.contains(e.getKey())).mapToLong(Map.Entry::getValue).sum();
                after = (int) Math.min(objective.count(), total);
                // The quest is reported whenever this player's holding changed, even when the
                // capped total stays the same.
                if (!Objects.equals(old, Math.max(0, event.count()))) changed.add(quest.id());
            } else {
                // Cumulative: the event's count is added and credited to the acting member.
                after = (int) Math.min(objective.count(), (long) before + Math.max(0, event.count()));
            }
            if (before == after) continue;
            // Only the capped delta is credited, so amounts beyond the target are credited to
            // nobody. Possession credit comes from the holdings map instead.
            if (!objective.type().equals("possess"))
                ProgressState.contributions(counter).merge(player, after - before, Integer::sum);
            counter.value = after;
            changed.add(quest.id());
        }
        // Each pass either completes at least one more quest or ends the loop, so it stops within
        // the number of quests.
        boolean again;
        do {
            again = false;
            for (Quest quest : catalog.quests()) {
                // An available quest completes once every objective reaches its target;
                // that may make further quests available, so repeat until stable.
                if (completed(team, quest.id()) || !available(team, quest)) continue;
                // allMatch is true on an empty list, so a quest with no objectives completes as
                // soon as it is available.
                boolean done = quest.objectives().stream().allMatch(o -> count(team, quest, o) >= o.count());
                if (done) {
                    team.quests.computeIfAbsent(quest.id(), ignored -> new QuestProgress()).completed = true;
                    changed.add(quest.id());
                    again = true;
                }
            }
        } while (again);
        return changed;
    }

    /// Per-member contribution totals for a quest, in stable team order.
    public Map<UUID, Integer> contributions(Team team, Quest quest) {
        Map<UUID, Integer> totals = new HashMap<>();
        var progress = team.quests.get(quest.id());
        if (progress != null) for (Objective objective : quest.objectives()) {
            Counter counter = progress.objectives.get(objective.id());
            if (counter == null || !objective.signature().equals(counter.signature)) continue;
            (objective.type().equals("possess") ? counter.possessions : ProgressState.contributions(counter))
                    .forEach((id, amount) -> {
                        if (team.members.contains(id) && amount != null && amount > 0) totals.merge(id, amount, Integer::sum);
                    });
        }
        Map<UUID, Integer> result = new LinkedHashMap<>();
        for (UUID member : team.members) if (totals.getOrDefault(member, 0) > 0) result.put(member, totals.get(member));
        return result;
    }

    public boolean claimed(UUID player, String quest) {
        // Claims are kept per player, not per team, so each member claims a completed quest once.
        return state.claims.getOrDefault(player, Set.of()).contains(quest);
    }

    /// Advances a manual or submit objective of an available, incomplete quest by the
    /// given amount, then runs the completion cascade.
    public Set<String> completeAction(UUID player, String questId, String objectiveId, int amount) {
        Team team = teams.team(player);
        Quest quest = catalog.quest(questId);
        if (quest == null || !available(team, quest) || completed(team, questId))
            throw new IllegalArgumentException("Quest is not available.");
        Objective objective = quest.objectives().stream()
                .filter(candidate -> candidate.id().equals(objectiveId))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown objective."));
        if (!Set.of("manual", "submit").contains(objective.type()))
            throw new IllegalArgumentException("Not an actionable objective.");
        int before = count(team, quest, objective);
        // Negative amounts add nothing. For example, with before 3, amount 5 and a target of 4,
        // after is 4 and 1 is credited.
        int after = (int) Math.min(objective.count(), (long) before + Math.max(0, amount));
        QuestProgress progress = team.quests.computeIfAbsent(questId, ignored -> new QuestProgress());
        Counter counter = progress.objectives.get(objectiveId);
        // A stale counter is replaced outright. count already returned 0 for it, so before matches
        // the fresh counter.
        if (counter == null || !objective.signature().equals(counter.signature)) {
            counter = new Counter(objective.signature(), 0);
            progress.objectives.put(objectiveId, counter);
        }
        counter.value = after;
        if (after > before) ProgressState.contributions(counter).merge(player, after - before, Integer::sum);
        // Run the same cascade all events use, but no extra contribution is added.
        var changed = new LinkedHashSet<>(contribute(player, Contribution.item("__completion", Set.of(), 0)));
        // The acted-on quest is always reported, even if its count was already at the target.
        changed.add(questId);
        return changed;
    }

    /// Claims a completed quest reward for a single account.
    /// The caller supplies the inventory-space check and the delivery hook;
    /// this class remains free of Minecraft inventory internals.
    public void claim(UUID player, String id, RewardDelivery delivery) {
        Quest quest = catalog.quest(id);
        if (quest == null) throw new IllegalArgumentException("Unknown quest.");
        if (!completed(teams.team(player), id)) throw new IllegalArgumentException("Your team has not completed this quest.");
        if (claimed(player, id)) throw new IllegalArgumentException("You have already claimed this reward.");
        if (!delivery.canDeliver(quest.rewards()))
            throw new IllegalArgumentException("Make room in your inventory before claiming.");
        // The claim is recorded before deliver runs, so a second claim is refused even if deliver
        // throws.
        state.claims.computeIfAbsent(player, ignored -> new HashSet<>()).add(id);
        delivery.deliver(quest.rewards());
    }

    /**
     * canDeliver is always called first. A false result aborts the claim before anything is
     * recorded.
     */
    public interface RewardDelivery {
        boolean canDeliver(List<Reward> rewards);
        void deliver(List<Reward> rewards);
    }

    /// Re-evaluates stored progress against the current catalog. Counters whose signature
    /// changed are discarded, and a quest whose prerequisites are no longer complete is
    /// marked incomplete again.
    private void reconcile() {
        for (Team team : state.teams.values()) {
            for (Quest quest : catalog.quests()) {
                QuestProgress progress = team.quests.get(quest.id());
                // Quests without a progress entry are skipped here. A quest with no objectives and
                // no entry completes on the next contribute cascade instead.
                if (progress == null) continue;
                for (Objective objective : quest.objectives()) {
                    Counter counter = progress.objectives.get(objective.id());
                    // Removal works from quest.objectives, not from the map being modified, so
                    // iteration stays valid.
                    if (counter != null && !objective.signature().equals(counter.signature)) progress.objectives.remove(objective.id());
                }
                // count reads the completed flag before this assignment, so a quest that was
                // already complete judges its possession objectives by the stored value.
                progress.completed = quest.objectives().stream().allMatch(o -> count(team, quest, o) >= o.count());
            }
        }
        boolean changed;
        do {
            changed = false;
            for (Team team : state.teams.values()) for (Quest quest : catalog.quests()) {
                QuestProgress progress = team.quests.get(quest.id());
                if (progress != null && progress.completed && !available(team, quest)) { progress.completed = false; changed = true; }
            }
        } while (changed);
    }
}
