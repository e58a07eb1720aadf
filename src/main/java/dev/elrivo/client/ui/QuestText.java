package dev.elrivo.client.ui;

import dev.elrivo.client.theme.QuestTheme;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * Bound font service for quest UI. It applies the active theme font, centralises translations and
 * wrapping, and owns ellipsis clipping so labels cannot escape their containers.
 */
public final class QuestText {
    private static final String ELLIPSIS = "\u2026";

    private final Supplier<QuestTheme> theme;

    /**
     * Creates a font service backed by the supplied theme resolver.
     *
     * @param theme the theme resolver used for each text-style mutation
     */
    public QuestText(Supplier<QuestTheme> theme) {
        this.theme = theme;
    }

    private Font font() {
        // The font is looked up on each call rather than held, so it follows the client's current
        // font manager.
        return Minecraft.getInstance().font;
    }

    // Translation

    /** Resolves a UI string under the {@code elrivo.ui.} prefix. */
    public static String t(String key, Object... args) {
        return I18n.get("elrivo.ui." + key, args);
    }

    // Styling

    /** @return {@code text} in the theme's font (or the base font when unset) */
    public Component component(String text) {
        return component(Component.literal(text));
    }

    /**
     * Applies theme font styling to a formatted component.
     *
     * @param text the component to render with the current theme font
     * @return the styled component
     */
    public Component component(Component text) {
        Identifier fontId = theme.get().font;
        // With no theme font the component is returned as is, without copying.
        if (fontId == null) return text;
        // The copy carries the font style, so the caller's component keeps its own style.
        return text.copy().withStyle(style -> style.withFont(new FontDescription.Resource(fontId)));
    }

    // Measurement and wrapping

    /** @return pixel width of {@code text} in the active face */
    public int width(String text) {
        return font().width(component(text));
    }

    /** @return the line height of the active face in pixels */
    public int lineHeight() {
        return font().lineHeight;
    }

    /** @return {@code text} shortened with an ellipsis so it fits {@code maxWidth} pixels */
    public String clip(String text, int maxWidth) {
        // A non-positive width yields empty text rather than a lone ellipsis.
        if (maxWidth <= 0) return "";
        if (width(text) <= maxWidth) return text;
        int low = 0;
        int high = text.length();
        while (low < high) {
            // Taking the upper midpoint keeps low = mid making progress. The lower midpoint would
            // loop forever once high == low + 1. The search assumes width grows with prefix
            // length.
            int mid = (low + high + 1) >>> 1;
            if (width(text.substring(0, mid) + ELLIPSIS) <= maxWidth) low = mid;
            else high = mid - 1;
        }
        // When even one character plus the ellipsis overflows, nothing is shown.
        return low == 0 ? "" : text.substring(0, low) + ELLIPSIS;
    }

    /** Splits {@code text} into display lines no wider than {@code maxWidth}, in the theme font. */
    public List<FormattedCharSequence> wrap(String text, int maxWidth) {
        Component styled = component(text);
        // The width is floored at 1 so split always receives a positive width.
        return font().split(styled, Math.max(1, maxWidth));
    }

    // Drawing

    /** Draws {@code text} at a left edge using the theme's shadow preference. */
    public void draw(GuiGraphicsExtractor graphics, String text, int x, int y, int colour) {
        graphics.text(font(), component(text), x, y, colour, theme.get().textShadow);
    }

    /** Draws {@code text} clipped to {@code maxWidth}. */
    public void drawClipped(GuiGraphicsExtractor graphics, String text, int x, int y, int maxWidth, int colour) {
        draw(graphics, clip(text, maxWidth), x, y, colour);
    }

    /** Draws right-aligned text against the supplied right edge. */
    public void drawRight(GuiGraphicsExtractor graphics, String text, int right, int y, int colour) {
        draw(graphics, text, right - width(text), y, colour);
    }

    /** Draws horizontally centred text at the supplied centre coordinate. */
    public void drawCentered(GuiGraphicsExtractor graphics, String text, int centre, int y, int colour) {
        // Integer halving shifts odd-width text half a pixel left.
        draw(graphics, text, centre - width(text) / 2, y, colour);
    }

    /** Draws a pre-wrapped line, applying theme shadow without re-measuring it. */
    public void drawLine(GuiGraphicsExtractor graphics, FormattedCharSequence line, int x, int y, int colour) {
        graphics.text(font(), line, x, y, colour, theme.get().textShadow);
    }
}
