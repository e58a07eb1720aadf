/*
 * Maps objective type names to rules that validate an objective definition and decide whether a
 * reported contribution counts toward it. The static block registers seven names that share one
 * target-based rule, plus a separate region rule. QuestCatalog calls get(...).validate while
 * checking a pack, so an unknown type name rejects the whole pack.
 */
package dev.elrivo.objective;

import dev.elrivo.quest.QuestPack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ObjectiveRegistry {
    public interface Type { void validate(QuestPack.Objective objective); boolean matches(QuestPack.Objective objective, Contribution contribution); }
    public record Contribution(String type, Set<String> targets, int count, String dimension, double x, double y, double z) {
        /**
         * Builds a contribution with no position, using an empty dimension and zero coordinates.
         * It can never match a region objective, because region validation requires a non-blank
         * dimension.
         */
        public static Contribution item(String type, Set<String> targets, int count) { return new Contribution(type, targets, count, "", 0, 0, 0); }
    }
    private static final Map<String, Type> TYPES = new LinkedHashMap<>();
    static {
        for (String name : List.of("obtain", "possess", "craft", "kill", "submit", "manual", "dimension")) {
            register(name, new Type() {
                public void validate(QuestPack.Objective o) {
                    // Every kind in this loop except manual needs a non-blank target.
                    if (!name.equals("manual") && (o.target() == null || o.target().isBlank())) throw new IllegalArgumentException("Missing target for " + name);
                }
                public boolean matches(QuestPack.Objective o, Contribution c) {
                    // Manual objectives match on the objective's own id and the others match on
                    // its target. For example, a kill objective with target minecraft:zombie
                    // matches a contribution whose targets contain minecraft:zombie.
                    return name.equals("manual") ? c.targets().contains(o.id()) : c.targets().contains(o.target());
                }
            });
        }
        register("region", new Type() {
            public void validate(QuestPack.Objective o) {
                if (o.dimension() == null || o.dimension().isBlank() || o.minX() > o.maxX() || o.minY() > o.maxY() || o.minZ() > o.maxZ()) throw new IllegalArgumentException("Invalid region bounds or dimension");
            }
            public boolean matches(QuestPack.Objective o, Contribution c) {
                // Bounds are inclusive on all three axes, and the dimension must match exactly.
                return o.dimension().equals(c.dimension()) && c.x() >= o.minX() && c.x() <= o.maxX() && c.y() >= o.minY() && c.y() <= o.maxY() && c.z() >= o.minZ() && c.z() <= o.maxZ();
            }
        });
    }
    /**
     * Registration is first-come: a second type under an existing id throws instead of replacing
     * the first.
     */
    public static void register(String id, Type type) { if (TYPES.putIfAbsent(id, type) != null) throw new IllegalArgumentException("Duplicate objective type: " + id); }
    /**
     * Throws rather than returning null, so callers never receive a missing rule.
     */
    public static Type get(String id) { Type type = TYPES.get(id); if (type == null) throw new IllegalArgumentException("Unknown objective type: " + id); return type; }
    private ObjectiveRegistry() {}
}
