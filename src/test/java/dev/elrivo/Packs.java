package dev.elrivo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.elrivo.quest.QuestCatalog;
import dev.elrivo.quest.QuestFiles;
import dev.elrivo.quest.QuestLoader;
import dev.elrivo.quest.QuestPack;

import java.io.StringReader;

/**
 * Quest packs written inline, read through QuestFiles as a quest file is. JSON given here may use
 * single quotes, which Gson's lenient parser takes.
 */
public final class Packs {
    /** The chapter list that every quest from quest() fits in. */
    public static final String CHAPTERS = "[{id:'t:c',title:'C',icon:'minecraft:stone'}]";

    /**
     * A valid quest in chapter t:c with one manual objective "o" and an xp reward. Each pair of
     * further arguments sets a field to a JSON value, as "prerequisites", "['t:a']".
     */
    public static JsonObject quest(String id, String... fields) {
        JsonObject quest = JsonParser.parseString("{chapter:'t:c',title:'Q',icon:'minecraft:stone',prerequisites:[],"
                + "objectives:[{id:'o',type:'manual',count:1}],rewards:[{type:'xp',count:1}]}").getAsJsonObject();
        quest.addProperty("id", id);
        for (int i = 0; i < fields.length; i += 2) quest.add(fields[i], JsonParser.parseString(fields[i + 1]));
        return quest;
    }

    /** An objectives list of one objective "o", to give as the "objectives" field. */
    public static String objective(String type, String target, int count) {
        return "[{id:'o',type:'" + type + "',target:'" + target + "',count:" + count + "}]";
    }

    /** The text of a quest file. */
    public static String json(String chapters, JsonObject... quests) {
        JsonObject root = new JsonObject();
        root.add("chapters", JsonParser.parseString(chapters));
        JsonArray list = new JsonArray();
        for (JsonObject quest : quests) list.add(quest);
        root.add("quests", list);
        return root.toString();
    }

    public static QuestPack pack(String chapters, JsonObject... quests) {
        return QuestFiles.read(new StringReader(json(chapters, quests)));
    }

    /** A catalog checked with the loader's own target validator. */
    public static QuestCatalog catalog(JsonObject... quests) {
        return new QuestCatalog(pack(CHAPTERS, quests), QuestLoader::validateTarget);
    }

    private Packs() {}
}
