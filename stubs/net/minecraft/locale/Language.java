// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import net.minecraft.server.packs.resources.ClasspathResourceManager;

/** English texts from every assets/&lt;namespace&gt;/lang/en_us.json on the class path. */
public final class Language {
    private static Language instance;
    private final Map<String, String> texts = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            new ClasspathResourceManager("assets").listResources("lang", id -> id.getPath().equals("lang/en_us.json")).forEach((id, resource) -> {
                try (Reader reader = resource.openAsReader()) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
                        instance.texts.put(entry.getKey(), entry.getValue().getAsString());
                } catch (Exception error) {
                    throw new IllegalStateException("Broken language file " + id, error);
                }
            });
        }
        return instance;
    }

    public boolean has(String key) { return texts.containsKey(key); }
    public String getOrDefault(String key) { return texts.getOrDefault(key, key); }

    /** A missing key shows the key itself; %s and %1$s take the arguments. */
    public String format(String key, Object... args) {
        String text = getOrDefault(key);
        if (args.length == 0) return text;
        try {
            return String.format(text, args);
        } catch (IllegalFormatException error) {
            return text;
        }
    }
}
