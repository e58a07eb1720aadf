package dev.elrivo.quest;

import static dev.elrivo.Packs.CHAPTERS;
import static dev.elrivo.Packs.catalog;
import static dev.elrivo.Packs.objective;
import static dev.elrivo.Packs.pack;
import static dev.elrivo.Packs.quest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The catalog's checks. Each broken pack must be refused with the message of its own fault, so a
 * check that stops working cannot hide behind another one that refuses the same pack.
 */
class QuestCatalogTest {
    private static String refusal(String chapters, JsonObject... quests) {
        return assertThrows(IllegalArgumentException.class,
                () -> new QuestCatalog(pack(chapters, quests), QuestLoader::validateTarget)).getMessage();
    }

    private static String refusal(JsonObject... quests) {
        return refusal(CHAPTERS, quests);
    }

    @Test
    void idsMustBeUniqueAndReferencesMustResolveWithoutCycles() {
        String twice = "[{id:'t:c',title:'C',icon:'minecraft:stone'},{id:'t:c',title:'D',icon:'minecraft:stone'}]";
        assertEquals("Duplicate chapter t:c", refusal(twice, quest("t:a")));
        assertEquals("Duplicate quest t:a", refusal(quest("t:a"), quest("t:a")));
        assertEquals("t:a: missing chapter t:x", refusal(quest("t:a", "chapter", "'t:x'")));
        assertEquals("t:a: missing prerequisite t:x", refusal(quest("t:a", "prerequisites", "['t:x']")));
        assertEquals("t:c: missing chapter prerequisite t:x",
                refusal("[{id:'t:c',title:'C',icon:'minecraft:stone',prerequisites:['t:x']}]", quest("t:a")));
        assertEquals("Circular prerequisite dependency at t:a",
                refusal(quest("t:a", "prerequisites", "['t:b']"), quest("t:b", "prerequisites", "['t:a']")));
    }

    @Test
    void questFieldsOutsideTheirRulesAreRefused() {
        assertEquals("t:a: unknown shape Star", refusal(quest("t:a", "shape", "'Star'")));
        assertEquals("t:a: size must be between 0.5 and 3.0", refusal(quest("t:a", "size", "0.49")));
        assertEquals("t:a: size must be between 0.5 and 3.0", refusal(quest("t:a", "size", "3.01")));
        assertEquals("t:a: repeatable quests are reserved and not supported yet", refusal(quest("t:a", "repeatable", "true")));
        JsonObject iconless = quest("t:a");
        iconless.remove("icon");
        assertEquals("t:a: icon or iconTexture is required", refusal(iconless));
    }

    @Test
    void objectivesAndRewardsNeedKnownTypesAndCountsInRange() {
        assertEquals("t:a: invalid objective count", refusal(quest("t:a", "objectives", objective("obtain", "minecraft:dirt", 0))));
        assertEquals("t:a: invalid objective count", refusal(quest("t:a", "objectives", objective("obtain", "minecraft:dirt", 1_000_001))));
        assertEquals("t:a: invalid reward count", refusal(quest("t:a", "rewards", "[{type:'xp',count:0}]")));
        assertEquals("Unknown objective type: fly", refusal(quest("t:a", "objectives", objective("fly", "minecraft:dirt", 1))));
        assertEquals("Unknown reward type: gold", refusal(quest("t:a", "rewards", "[{type:'gold',count:1}]")));
    }

    @Test
    void targetsMustNameRegisteredItemsAndEntities() {
        assertEquals("Unknown item_selector: minecraft:nope", refusal(quest("t:a", "objectives", objective("possess", "minecraft:nope", 1))));
        // Air is in the item registry, yet no reward or objective may name it.
        assertEquals("Unknown item: minecraft:air", refusal(quest("t:a", "rewards", "[{type:'item',target:'minecraft:air',count:1}]")));
        assertEquals("Unknown entity: minecraft:dragon", refusal(quest("t:a", "objectives", objective("kill", "minecraft:dragon", 1))));
        assertEquals("Invalid item tag: #Logs", refusal(quest("t:a", "objectives", objective("obtain", "#Logs", 1))));
    }

    @Test
    void aValidPackPassesAtTheEdgeOfEachRule() {
        // t:d is reached from t:a by two routes, which is no cycle, and it names prerequisites
        // declared after it. A tag is checked for its syntax only, so one that no item has passes.
        // t:b has two obtain objectives but is listed once for the type, or events would count twice.
        JsonObject textured = quest("t:e", "iconTexture", "'t:textures/e.png'");
        textured.remove("icon");
        QuestCatalog catalog = catalog(
                quest("t:d", "prerequisites", "['t:b','t:c']", "size", "3.0", "shape", "'t:star'"),
                quest("t:b", "prerequisites", "['t:a']", "size", "0.5", "objectives",
                        "[{id:'o',type:'obtain',target:'#t:unused',count:1000000},{id:'p',type:'obtain',target:'minecraft:dirt',count:1}]"),
                quest("t:c", "prerequisites", "['t:a']", "objectives", objective("kill", "minecraft:zombie", 1)),
                quest("t:a", "rewards", "[{type:'item',target:'minecraft:diamond',count:1}]"), textured);
        assertEquals(List.of("t:b"), catalog.matching("obtain").stream().map(QuestPack.Quest::id).toList());
    }
}
