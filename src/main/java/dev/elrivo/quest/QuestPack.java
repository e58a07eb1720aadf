/*
 * Plain records that Gson fills from quest JSON and that are serialized back for the size check in
 * QuestLoader. Absent fields arrive as null, zero or false, which the helper methods and
 * QuestCatalog treat as defaults or errors.
 */
package dev.elrivo.quest;

import java.util.List;

public record QuestPack(List<Chapter> chapters, List<Quest> quests) {
    public record Chapter(String id, String title, String icon, int order, String subtitle, String theme, String background,
                          List<String> prerequisites) { public List<String> prerequisitesOrEmpty() { return prerequisites == null ? List.of() : prerequisites; } }
    public record Quest(String id, String chapter, String title, String description, String icon, double x, double y,
                        List<String> prerequisites, List<Objective> objectives, List<Reward> rewards,
                        boolean optional, boolean hidden, boolean retroactive, boolean repeatable, String subtitle,
                        String shape, double size, String iconTexture) {
        /**
         * A null or blank shape falls back to task.
         */
        public String shapeOrDefault() { return shape == null || shape.isBlank() ? "task" : shape; }
        /**
         * A size of 0 means unset and becomes 1.0.
         */
        public double sizeOrDefault() { return size == 0 ? 1.0 : size; }
    }
    public record Objective(String id, String type, String target, int count, String description, String dimension,
                            double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        /**
         * Joins type, target, dimension and all six bounds, so any change to what an objective
         * counts changes the signature. The id and count are left out.
         */
        public String signature() { return type + "|" + target + "|" + dimension + "|" + minX + "|" + minY + "|" + minZ + "|" + maxX + "|" + maxY + "|" + maxZ; }
    }
    public record Reward(String type, String target, int count) {}
}
