package dev.elrivo.client.ui;

import dev.elrivo.client.theme.QuestTheme;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Pack-skinned button for the quest surfaces. The vanilla {@link Button} handles hit testing, focus
 * and press callbacks; this layer supplies the quest theme's enabled/disabled/highlighted sprites, or a
 * flat fill when the theme asks for flat buttons, and a centred label in the theme font.
 *
 * <p>Set {@link #primary} to give the main action of a surface the theme's accent fill, so it reads as
 * the obvious next step rather than one of several equals.
 */
public final class QuestButton extends Button {
    private static final int ENABLED_TEXT = 0xFFFFFFFF;
    private static final int DISABLED_TEXT = 0xFF6F7B8A;

    /**
     * The theme is read through the supplier on every draw, so a reloaded theme restyles buttons
     * that already exist.
     */
    private final Supplier<QuestTheme> theme;
    private final QuestText text;
    /** Whether this is the surface's main action and gets the accent fill. */
    public boolean primary;

    /**
     * Creates a new quest-styled button.
     *
     * @param theme current-theme supplier used so pack edits and resource reloads affect existing buttons
     */
    public QuestButton(
            Supplier<QuestTheme> theme,
            int x,
            int y,
            int width,
            int height,
            String text,
            OnPress onPress) {
        super(x, y, width, height, Component.literal(text), onPress, DEFAULT_NARRATION);
        this.theme = theme;
        this.text = new QuestText(theme);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The theme is fetched once per frame so the surface and the label use the same theme
        // instance.
        QuestTheme current = theme.get();
        if (current.flatButtons) {
            drawFlat(graphics, current);
        } else {
            Identifier sprite = spriteFor(current);
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, getX(), getY(), getWidth(), getHeight());
        }
        drawLabel(graphics, current);
    }

    /** Draws a flat control, outlined when primary or lit, with a white ring while focused. */
    private void drawFlat(GuiGraphicsExtractor graphics, QuestTheme current) {
        // Lit requires the button to be active, so a disabled button never shows hover or focus
        // highlighting.
        boolean lit = active && isHoveredOrFocused();
        int fill;
        int border;
        if (!active) {
            fill = current.buttonDisabledFill;
            border = current.border;
        } else if (primary) {
            // The primary fill is the accent darkened to 62%, or 80% when lit. The border uses the
            // full accent.
            fill = QuestDraw.shade(current.accent, lit ? 0.80F : 0.62F);
            border = current.accent;
        } else {
            fill = lit ? current.buttonHoverFill : current.buttonFill;
            // The idle border is blended 12% towards white, and 45% when lit, so hover reads as a
            // brighter edge.
            border = lit ? QuestDraw.mix(current.border, 0xFFFFFFFF, 0.45F) : QuestDraw.mix(current.border, 0xFFFFFFFF, 0.12F);
        }
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), fill);
        // Only primary or lit buttons get an outline; an idle ordinary button is fill only.
        if (primary || lit) graphics.outline(getX(), getY(), getWidth(), getHeight(), border);
        // The focus ring sits one pixel outside the button bounds, so it can overlap neighbouring
        // widgets.
        if (isFocused() && active) graphics.outline(getX() - 1, getY() - 1, getWidth() + 2, getHeight() + 2, 0xFFFFFFFF);
    }

    /** @return the theme sprite matching the button's current interaction state. */
    private Identifier spriteFor(QuestTheme current) {
        if (!active) return current.buttonDisabled;
        return isHoveredOrFocused() ? current.buttonHighlighted : current.button;
    }

    /** Draws the label at a stable optical centre over the skinned button surface. */
    private void drawLabel(GuiGraphicsExtractor graphics, QuestTheme theme) {
        Font font = Minecraft.getInstance().font;
        Component label = text.component(getMessage());
        // Integer division rounds an odd gap to the left. A label wider than the button gets a
        // negative offset and spills past both edges.
        int labelX = getX() + (getWidth() - font.width(label)) / 2;
        // Centres a band one line high (9 pixels) and then nudges it down one pixel. Example:
        // height 20 gives (20 - 9) / 2 + 1 = 6 below the top.
        int labelY = getY() + (getHeight() - font.lineHeight) / 2 + 1;
        // The shadow needs both the theme flag and an active button; disabled labels are always
        // drawn flat.
        graphics.text(font, label, labelX, labelY, active ? ENABLED_TEXT : DISABLED_TEXT, theme.textShadow && active);
    }
}
