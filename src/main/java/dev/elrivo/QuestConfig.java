/*
 * Builds the common config spec with one boolean, includeDefaultQuests, defaulting to true; ElriVo
 * registers SPEC, and INCLUDE_DEFAULT_QUESTS is the handle for reading the value.
 */
package dev.elrivo;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class QuestConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue INCLUDE_DEFAULT_QUESTS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        INCLUDE_DEFAULT_QUESTS = builder.comment(
                "Load the bundled A New Beginning quests. Set false for a blank book or your own quest pack.",
                "Custom JSON files in config/elrivo/quests always load. Run /reload after changing quest settings or files.")
                .define("includeDefaultQuests", true);
        SPEC = builder.build();
    }

    private QuestConfig() {}
}
