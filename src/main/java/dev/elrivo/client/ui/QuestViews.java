package dev.elrivo.client.ui;

import dev.elrivo.client.theme.QuestTheme;
import dev.elrivo.network.PlayerSnapshot;
import dev.elrivo.quest.QuestPack;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.locale.Language;

import org.jspecify.annotations.Nullable;

/** Forward-compatible view/status/objective helpers shared by all quest UI surfaces. */
public final class QuestViews {
    /**
     * Nothing is available or completed, so an absent view reads as locked.
     */
    private static final PlayerSnapshot.QuestView EMPTY = new PlayerSnapshot.QuestView(Map.of(), false, false, false, Map.of());

    private QuestViews() {}

    /** @return a non-null view whose missing progress maps are replaced by empty ones */
    public static PlayerSnapshot.QuestView view(PlayerSnapshot.@Nullable QuestView raw) {
        if (raw == null) return EMPTY;
        // A complete view is returned unchanged; a new record is built only to fill a missing map.
        if (raw.objectives() != null && raw.contributions() != null) return raw;
        return new PlayerSnapshot.QuestView(map(raw.objectives()), raw.completed(), raw.claimed(), raw.available(), map(raw.contributions()));
    }

    /** @return whether the quest is neither available nor completed */
    public static boolean locked(PlayerSnapshot.QuestView view) {
        return !view.available() && !view.completed();
    }

    /** @return the shared status label */
    public static String status(PlayerSnapshot.QuestView view) {
        // Completion is checked before availability: a completed quest is complete once claimed,
        // otherwise ready.
        if (view.completed()) return QuestText.t(view.claimed() ? "status.complete" : "status.ready");
        return QuestText.t(view.available() ? "status.in_progress" : "status.locked");
    }

    /** @return theme colour matching {@link #status(PlayerSnapshot.QuestView)} */
    public static int statusColor(QuestTheme theme, PlayerSnapshot.QuestView view) {
        if (view.completed()) return view.claimed() ? theme.complete : theme.ready;
        return view.available() ? theme.inProgress : theme.locked;
    }

    /** @return objective progress clamped to the authored total */
    public static int done(PlayerSnapshot.QuestView view, QuestPack.Objective objective) {
        // A count below 1 is treated as 1, and a missing entry counts as 0. Example: count 0 and
        // progress 3 gives 1.
        return Math.min(Math.max(1, objective.count()), view.objectives().getOrDefault(objective.id(), 0));
    }

    /** @return whether this objective accepts an explicit player confirmation */
    public static boolean actionable(QuestPack.Objective objective) {
        return "submit".equals(objective.type()) || "manual".equals(objective.type());
    }

    /** @return whether this objective names a single item rather than a tag */
    public static boolean itemTarget(QuestPack.Objective objective) {
        // A leading '#' marks a tag, so it is not a single item.
        return objective.target() != null && !objective.target().isBlank() && !objective.target().startsWith("#");
    }

    /** @return whole-quest progress; a quest without objectives counts as full once completed */
    public static double progress(QuestPack.Quest quest, PlayerSnapshot.QuestView view) {
        List<QuestPack.Objective> objectives = list(quest.objectives());
        // An empty objective list would make done / total 0 / 0, so the completion flag decides
        // instead.
        if (objectives.isEmpty()) return view.completed() ? 1.0D : 0.0D;
        double done = 0.0D;
        double total = 0.0D;
        for (QuestPack.Objective objective : objectives) {
            done += done(view, objective);
            // The same floor of 1 as done keeps the ratio within 0..1. Example: counts 4 and 0
            // with progress 2 and 5 give 3 / 5 = 0.6.
            total += Math.max(1, objective.count());
        }
        return done / total;
    }

    /** @return the objective text, degrading to a static type/target identity for sparse data */
    public static String objectiveLabel(QuestPack.Objective objective) {
        return objective.description() == null || objective.description().isBlank()
                ? objective.type() + " " + objective.target()
                : objective.description();
    }

    /** @return the shared language label for a shape token like {@code mymod:octagon} */
    public static String shapeLabel(String shape) {
        // Everything up to the first colon is dropped. Example: "mymod:octagon" becomes "octagon"
        // and the key becomes shape.octagon.
        String base = shape.contains(":") ? shape.substring(shape.indexOf(':') + 1) : shape;
        String key = "shape." + base.toLowerCase(Locale.ROOT);
        // Without a translation, an empty base falls back to shape.task. Otherwise the raw base is
        // shown with its first letter capitalised.
        return Language.getInstance().has("elrivo.ui." + key)
                ? QuestText.t(key) : base.isEmpty() ? QuestText.t("shape.task") : Character.toUpperCase(base.charAt(0)) + base.substring(1);
    }

    /** @return an immutable empty list for absent optional list data */
    public static <T> List<T> list(@Nullable List<T> values) {
        return values == null ? List.of() : values;
    }
    /** @return {@code value} or empty text for nullable display data */
    public static String text(@Nullable String value) {
        return value == null ? "" : value;
    }
    private static Map<String, Integer> map(@Nullable Map<String, Integer> values) {
        return values == null ? Map.of() : values;
    }
}
