/*
 * Maps reward type names to validators that check a reward definition and report the identifiers
 * it refers to through a callback taking a kind and a value. Item rewards report their target as
 * an item, and xp rewards report nothing.
 */
package dev.elrivo.reward;

import dev.elrivo.quest.QuestPack;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public final class RewardDefinitionRegistry {
    @FunctionalInterface
    public interface Validator { void validate(QuestPack.Reward reward, BiConsumer<String, String> references); }

    private static final Map<String, Validator> TYPES = new HashMap<>();

    static {
        register("item", (reward, references) -> references.accept("item", reward.target()));
        register("xp", (reward, references) -> {});
    }

    public static void register(String type, Validator validator) {
        // putIfAbsent keeps the first registration, so a repeated type name fails instead of
        // replacing it.
        if (TYPES.putIfAbsent(type, validator) != null) throw new IllegalArgumentException("Duplicate reward type: " + type);
    }

    public static void validate(QuestPack.Reward reward, BiConsumer<String, String> references) {
        var validator = TYPES.get(reward.type());
        if (validator == null) throw new IllegalArgumentException("Unknown reward type: " + reward.type());
        validator.validate(reward, references);
    }

    private RewardDefinitionRegistry() {}
}
