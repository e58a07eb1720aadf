/*
 * Validates a merged quest pack and indexes it for lookup. The constructor checks chapters first,
 * then each quest with its objectives and rewards, then that every quest and chapter prerequisite
 * names a known quest, and finally that prerequisites contain no cycle. The first problem throws
 * IllegalArgumentException. Registry-dependent target checks go through the validateTarget
 * callback, and objective and reward rules go through their registries. Afterwards, quests are
 * kept by id in pack order and grouped by objective type for matching.
 */
package dev.elrivo.quest;

import dev.elrivo.objective.ObjectiveRegistry;
import dev.elrivo.reward.RewardDefinitionRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

public final class QuestCatalog {
    private final QuestPack pack;
    /**
     * Insertion order follows the pack, so quests() iterates in definition order.
     */
    private final Map<String, QuestPack.Quest> quests = new LinkedHashMap<>();
    /**
     * Each quest appears at most once per list, because objective types are deduplicated per quest
     * before grouping.
     */
    private final Map<String, List<QuestPack.Quest>> byType = new HashMap<>();

    public QuestCatalog(QuestPack pack, BiConsumer<String, String> validateTarget) {
        // fail always throws, so nothing below runs on a null pack.
        if (pack == null || pack.chapters() == null || pack.quests() == null)
            fail("Missing chapters or quests");
        Set<String> chapters = new HashSet<>();
        for (QuestPack.Chapter chapter : pack.chapters()) {
            id(chapter.id()); text(chapter.title(), "chapter title");
            if (!chapters.add(chapter.id())) fail("Duplicate chapter " + chapter.id());
            // With QuestLoader.validateTarget, a null icon fails as a missing item identifier, so
            // every chapter needs an icon.
            validateTarget.accept("item", chapter.icon());
            subtitle(chapter.subtitle(), chapter.id());
            // theme and background are optional, but when present they must be namespaced ids.
            if (chapter.theme() != null) id(chapter.theme());
            if (chapter.background() != null) id(chapter.background());
        }
        for (QuestPack.Quest quest : pack.quests()) {
            // id() caps quest ids at 256 characters, matching the quest field cap in
            // ActionPayload.
            id(quest.id()); text(quest.title(), "quest title");
            // putIfAbsent both registers the quest and detects a duplicate, and the first
            // definition stays.
            if (quests.putIfAbsent(quest.id(), quest) != null) fail("Duplicate quest " + quest.id());
            // All chapters were collected first, so a quest may name a chapter defined after it.
            if (!chapters.contains(quest.chapter())) fail(quest.id() + ": missing chapter " + quest.chapter());
            if (!Double.isFinite(quest.x()) || !Double.isFinite(quest.y())) fail(quest.id() + ": invalid position");
            if (quest.icon() == null && quest.iconTexture() == null)
                fail(quest.id() + ": icon or iconTexture is required");
            if (quest.icon() != null) validateTarget.accept("item", quest.icon());
            if (quest.iconTexture() != null) id(quest.iconTexture());
            subtitle(quest.subtitle(), quest.id());
            String shape = quest.shapeOrDefault();
            // A shape is either a built-in name or a namespaced id, and a null or blank shape
            // counts as task.
            if (!List.of("task", "goal", "challenge").contains(shape) && !validId(shape))
                fail(quest.id() + ": unknown shape " + shape);
            // Zero means unset and sizeOrDefault turns it into 1.0. Any other value must lie
            // between 0.5 and 3, so 0.3 fails and 2.5 passes.
            if (!Double.isFinite(quest.size()) || (quest.size() != 0 && (quest.size() < 0.5 || quest.size() > 3)))
                fail(quest.id() + ": size must be between 0.5 and 3.0");
            if (quest.repeatable()) fail(quest.id() + ": repeatable quests are reserved and not supported yet");
            // objectives must be non-empty, while prerequisites and rewards may be empty lists.
            if (quest.prerequisites() == null || quest.objectives() == null || quest.objectives().isEmpty()
                    || quest.rewards() == null)
                fail(quest.id() + ": prerequisites, objectives and rewards arrays are required");
            Set<String> objectives = new HashSet<>();
            Set<String> types = new HashSet<>();
            for (QuestPack.Objective objective : quest.objectives()) {
                text(objective.id(), "objective id"); text(objective.type(), "objective type");
                // The 64-character cap matches the objective field cap in ActionPayload.
                if (objective.id().length() > 64) fail(quest.id() + ": objective id exceeds 64 characters");
                if (!objectives.add(objective.id())) fail(quest.id() + ": duplicate objective " + objective.id());
                if (objective.count() < 1 || objective.count() > 1_000_000) fail(quest.id() + ": invalid objective count");
                // Unknown types throw here, before the type-specific target checks below.
                ObjectiveRegistry.get(objective.type()).validate(objective);
                // Item objectives use item_selector, which also accepts a #tag.
                if (List.of("obtain", "possess", "craft", "submit").contains(objective.type()))
                    validateTarget.accept("item_selector", objective.target());
                if (objective.type().equals("kill")) validateTarget.accept("entity", objective.target());
                if (objective.type().equals("dimension")) id(objective.target());
                if (objective.type().equals("region")) {
                    id(objective.dimension());
                    // NaN bounds would pass the min-greater-than-max test in ObjectiveRegistry,
                    // because comparisons with NaN are false, so finiteness is checked here.
                    if (!Double.isFinite(objective.minX()) || !Double.isFinite(objective.minY()) || !Double.isFinite(objective.minZ())
                            || !Double.isFinite(objective.maxX()) || !Double.isFinite(objective.maxY()) || !Double.isFinite(objective.maxZ()))
                        fail("Non-finite region");
                }
                types.add(objective.type());
            }
            for (String type : types) byType.computeIfAbsent(type, ignored -> new ArrayList<>()).add(quest);
            for (QuestPack.Reward reward : quest.rewards()) {
                if (reward.count() < 1 || reward.count() > 1_000_000) fail(quest.id() + ": invalid reward count");
                text(reward.type(), "reward type");
                // Reward type rules come from RewardDefinitionRegistry, which also receives the
                // target callback.
                RewardDefinitionRegistry.validate(reward, validateTarget);
            }
        }
        // Prerequisites are resolved only after every quest is registered, so a quest may depend
        // on one defined later or in another file.
        for (QuestPack.Quest quest : quests.values())
            for (String prerequisite : quest.prerequisites())
                if (!quests.containsKey(prerequisite)) fail(quest.id() + ": missing prerequisite " + prerequisite);
        for (QuestPack.Chapter chapter : pack.chapters())
            for (String prerequisite : chapter.prerequisitesOrEmpty())
                if (!quests.containsKey(prerequisite)) fail(chapter.id() + ": missing chapter prerequisite " + prerequisite);
        Set<String> visited = new HashSet<>();
        // visited is shared across roots so each quest is explored once, while path is fresh per
        // root and tracks the current chain.
        for (String id : quests.keySet()) visit(id, visited, new HashSet<>());
        // pack is assigned last, so a constructed catalog has always passed every check.
        this.pack = pack;
    }

    private void visit(String id, Set<String> visited, Set<String> path) {
        if (visited.contains(id)) return;
        // Reaching an id that is already on the current path means a cycle, for example a requires
        // b and b requires a.
        if (!path.add(id)) fail("Circular prerequisite dependency at " + id);
        for (String prerequisite : quests.get(id).prerequisites()) visit(prerequisite, visited, path);
        // The id leaves the path before being marked done, so a quest reached again through a
        // different chain is skipped instead of being reported as circular.
        path.remove(id); visited.add(id);
    }

    public QuestPack pack() { return pack; }
    public QuestPack.Quest quest(String id) { return quests.get(id); }
    public Collection<QuestPack.Quest> quests() { return quests.values(); }
    public List<QuestPack.Quest> matching(String type) { return byType.getOrDefault(type, List.of()); }
    /**
     * Requires a lowercase namespace:path form of at most 256 characters. For example,
     * minecraft:stone passes, while Stone or a value with no colon fails.
     */
    private static boolean validId(String id) { return id != null && id.length() <= 256 && id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+"); }
    private static void id(String id) { if (!validId(id)) fail("Invalid identifier: " + id); }
    private static void subtitle(String value, String owner) { if (value != null && value.length() > 128) fail(owner + ": subtitle exceeds 128 characters"); }
    private static void text(String value, String name) { if (value == null || value.isBlank()) fail("Missing " + name); }
    private static void fail(String message) { throw new IllegalArgumentException(message); }
}
