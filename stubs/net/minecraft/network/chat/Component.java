// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** Literal text, or the translation of a key with its arguments filled in. */
    String contentString();

    Style getStyle();

    List<Component> getSiblings();

    default String getString() {
        StringBuilder text = new StringBuilder(contentString());
        for (Component sibling : getSiblings()) text.append(sibling.getString());
        return text.toString();
    }

    default MutableComponent copy() { return new MutableComponent(this); }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
