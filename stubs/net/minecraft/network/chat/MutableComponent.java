// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /**
     * Unlike the game's copy, which keeps the translatable contents, this copy fixes the English
     * text as a literal when it is made, so getKey on the copy gives null and the arguments are
     * gone.
     */
    MutableComponent(Component source) {
        this(source.contentString(), null, new Object[0]);
        style = source.getStyle();
        siblings.addAll(source.getSiblings());
    }

    public String getKey() { return key; }
    public List<Object> getArgs() { return Arrays.asList(args); }

    @Override public String contentString() {
        if (text != null) return text;
        Object[] filled = Arrays.stream(args).map(arg -> arg instanceof Component c ? c.getString() : arg).toArray();
        return Language.getInstance().format(key, filled);
    }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) { return append(Component.literal(literal)); }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent withColor(int rgb) { return withStyle(s -> s.withColor(rgb)); }

    @Override public String toString() { return getString(); }
}
