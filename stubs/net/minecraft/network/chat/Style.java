// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jspecify.annotations.Nullable;

public record Style(@Nullable Integer color, @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent, @Nullable FontDescription font) {
    public static final Style EMPTY = new Style(null, null, null, null);

    public Style withColor(ChatFormatting formatting) { return withColor(formatting.getColor()); }
    public Style withColor(int rgb) { return new Style(rgb, clickEvent, hoverEvent, font); }
    public Style withClickEvent(ClickEvent event) { return new Style(color, event, hoverEvent, font); }
    public Style withHoverEvent(HoverEvent event) { return new Style(color, clickEvent, event, font); }
    public Style withFont(FontDescription description) { return new Style(color, clickEvent, hoverEvent, description); }
}
