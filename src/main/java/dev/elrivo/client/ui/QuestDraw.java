package dev.elrivo.client.ui;

import java.util.function.DoubleUnaryOperator;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Shared shape, panel, and icon drawing for the quest UI.
 *
 * <p>Shape kinds are filled row by row from an inset profile scaled to the box, so a generated edge
 * looks the same at every requested size.
 */
public final class QuestDraw {
    private QuestDraw() {}

    // Connector lines
    /**
     * A right-angle elbow connector: a horizontal segment to the midpoint, a vertical segment, and a
     * horizontal segment to the end.
     */
    public static void elbow(GuiGraphicsExtractor graphics, int startX, int startY, int endX, int endY, int thickness, int pad, int colour) {
        // Integer midpoint. The vertical segment runs at this x, so both horizontal halves meet
        // it.
        int middleX = (startX + endX) / 2;
        horizontal(graphics, startX, middleX, startY, thickness, pad, colour);
        vertical(graphics, middleX, startY, endY, thickness, pad, colour);
        horizontal(graphics, middleX, endX, endY, thickness, pad, colour);
    }

    /** A straight connector of the same thickness as {@link #elbow}, drawn at the chord's angle. */
    public static void direct(GuiGraphicsExtractor graphics, int startX, int startY, int endX, int endY, int thickness, int pad, int colour) {
        double length = Math.hypot(endX - startX, endY - startY);
        // Push and pop keep the translation and rotation from leaking into later draws.
        graphics.pose().pushMatrix();
        graphics.pose().translate(startX, startY);
        graphics.pose().rotate((float) Math.atan2(endY - startY, endX - startX));
        // Thickness is split around the chord, with base rows above and the rest below. Example:
        // thickness 3 spans -1..2, so the extra pixel of an odd thickness falls below.
        int base = thickness / 2;
        // The length is rounded up so the bar reaches the end point rather than stopping a pixel
        // short.
        graphics.fill(-pad, -base - pad, (int) Math.ceil(length) + pad, thickness - base + pad, colour);
        graphics.pose().popMatrix();
    }

    /** Horizontal elbow segment with a square cap at each end so a right-angle join has no gap. */
    private static void horizontal(GuiGraphicsExtractor graphics, int startX, int endX, int y, int thickness, int pad, int colour) {
        // The far end is extended by thickness so the segment covers the corner square of the
        // vertical segment. Pad widens every side equally.
        graphics.fill(Math.min(startX, endX) - pad, y - pad, Math.max(startX, endX) + thickness + pad, y + thickness + pad, colour);
    }

    /** Vertical elbow segment matching the horizontal segment's caps. */
    private static void vertical(GuiGraphicsExtractor graphics, int x, int startY, int endY, int thickness, int pad, int colour) {
        graphics.fill(x - pad, Math.min(startY, endY) - pad, x + thickness + pad, Math.max(startY, endY) + thickness + pad, colour);
    }

    // Panels
    /** A filled box with a one-pixel border, the neutral fallback when a texture is absent. */
    public static void box(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int fill, int border) {
        graphics.fill(x, y, x + width, y + height, border);
        // The border colour fills the whole box first and the fill then overwrites the inside.
        // This order leaves a one-pixel ring.
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
    }

    /** Fills a rectangle with its corners cut diagonally by {@code cut} pixels. */
    public static void chamfer(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int cut, int colour) {
        // The cut is clamped to 0..half the shorter side so the top and bottom corner rows never
        // cross. Example: a 10x6 box with cut 5 uses 3.
        cut = Math.max(0, Math.min(cut, Math.min(width, height) / 2));
        for (int row = 0; row < cut; row += 1) {
            // The inset falls from cut on the outermost row to 1 on the last cut row. The band
            // below is full width.
            int inset = cut - row;
            graphics.fill(x + inset, y + row, x + width - inset, y + row + 1, colour);
            graphics.fill(x + inset, y + height - row - 1, x + width - inset, y + height - row, colour);
        }
        graphics.fill(x, y + cut, x + width, y + height - cut, colour);
    }

    /**
     * Fills a geometry by filling row spans against its x(t) outline; unknown shapes are drawn as an ellipse.
     *
     * @param colour fully-formed ARGB; nothing is drawn when it is fully transparent
     */
    public static void geometry(GuiGraphicsExtractor graphics, String shape, int x, int y, int width, int height, int colour) {
        // Empty boxes and colours whose alpha byte is zero draw nothing. Framed relies on this
        // when the inner box vanishes.
        if (width <= 0 || height <= 0 || (colour >>> 24) == 0) return;
        switch (shape) {
            case "square" -> graphics.fill(x, y, x + width, y + height, colour);
            // Rounded cuts an eighth of the shorter side and octagon cuts 0.29 of it. Both use at
            // least one pixel so the corners always show.
            case "rounded" -> chamfer(graphics, x, y, width, height, Math.max(1, Math.min(width, height) / 8), colour);
            case "octagon" -> chamfer(graphics, x, y, width, height, Math.max(1, Math.round(Math.min(width, height) * 0.29F)), colour);
            // The diamond inset grows linearly from 0 at the centre row to half the width at the
            // top and bottom rows.
            case "diamond" -> rows(graphics, x, y, width, height, colour,
                    t -> t * width / 2.0D);
            // Hexagon stops at a quarter width, leaving flat top and bottom edges half the box
            // wide.
            case "hexagon" -> rows(graphics, x, y, width, height, colour,
                    t -> t * width / 4.0D);
            default -> {
                double half = width / 2.0D;
                double vertical = height / 2.0D;
                // Ellipse profile: the inset is 0 at the centre row and approaches half the width
                // at the edges. The max guards sqrt against t slightly above 1.
                rows(graphics, x, y, width, height, colour,
                        t -> half - half * Math.sqrt(Math.max(0.0D, 1.0D - t * t)));
            }
        }
    }

    /** Fills each row inset by a profile of its normalised distance from the vertical centre. */
    private static void rows(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int colour, DoubleUnaryOperator inset) {
        for (int row = 0; row < height; row += 1) {
            // t is measured from the row's centre, so it is 0 at the middle and below 1 at the
            // edges. Example: height 4 gives 0.75, 0.25, 0.25, 0.75.
            double t = Math.abs((row + 0.5D) - height / 2.0D) / (height / 2.0D);
            int in = (int) Math.round(inset.applyAsDouble(t));
            // Rows whose insets meet or cross are skipped, so no empty or inverted span is filled.
            if (in * 2 < width) graphics.fill(x + in, y + row, x + width - in, y + row + 1, colour);
        }
    }

    /** A frame of {@code border} pixels whose outer edge and fill are the given geometries. */
    public static void framed(GuiGraphicsExtractor graphics, String shape, int x, int y, int width, int height, int border, int frame, int fill) {
        geometry(graphics, shape, x, y, width, height, frame);
        // The frame is drawn first and the fill, shrunk by border on every side, goes on top. If
        // twice the border reaches the size, only the frame remains.
        geometry(graphics, shape, x + border, y + border, width - border * 2, height - border * 2, fill);
    }

    /**
     * A pack panel sprite, or, when none is authored, a plain filled box in the same space, so a pack
     * without its own art still reads correctly.
     */
    public static void panel(GuiGraphicsExtractor graphics, @Nullable Identifier sprite, int x, int y, int width, int height, int fill, int border) {
        if (sprite != null) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, width, height);
            return;
        }
        graphics.fill(x, y, x + width, y + height, fill);
        // Only a border with a non-zero alpha byte is outlined.
        if ((border >>> 24) != 0) graphics.outline(x, y, width, height, border);
    }

    // Arrowheads

    /**
     * Fills a triangle whose tip is at {@code (tipX, tipY)} and which opens backwards along
     * {@code (dx, dy)}, so the arrow points in the direction of travel.
     */
    public static void arrowhead(GuiGraphicsExtractor graphics, double tipX, double tipY, double dx, double dy, int length, int colour) {
        double size = Math.hypot(dx, dy);
        // A direction shorter than one pixel gives no usable angle, so nothing is drawn.
        if (size < 1.0D) return;
        graphics.pose().pushMatrix();
        graphics.pose().translate((float) tipX, (float) tipY);
        // After rotation, local +x points along (dx, dy). The triangle occupies negative x, behind
        // the tip.
        graphics.pose().rotate((float) Math.atan2(dy, dx));
        // One fill per column of the triangle, narrowing towards the tip.
        for (int column = 0; column < length; column += 1) {
            graphics.fill(-length + column, -(length - column) / 2, -length + column + 1, (length - column) / 2 + 1, colour);
        }
        graphics.pose().popMatrix();
    }

    // Colour helpers

    /** Scales a colour's channels (packs author one colour, panels need bright and dim variants). */
    public static int shade(int argb, float factor) {
        // Channels are capped at 255 so factors above 1 brighten without wrapping, and alpha is
        // kept. Example: 0x80 at 0.62 gives 79.
        int red = Math.min(255, Math.round(((argb >> 16) & 0xFF) * factor));
        int green = Math.min(255, Math.round(((argb >> 8) & 0xFF) * factor));
        int blue = Math.min(255, Math.round((argb & 0xFF) * factor));
        return (argb & 0xFF000000) | (red << 16) | (green << 8) | blue;
    }

    /** Linear blend from {@code base} towards {@code top}. */
    public static int mix(int base, int top, float amount) {
        // Unlike shade, alpha is blended too. Amount 0 returns base and 1 returns top.
        int alpha = Math.round((base >>> 24 & 0xFF) * (1.0F - amount) + (top >>> 24 & 0xFF) * amount);
        int red = Math.round((base >> 16 & 0xFF) * (1.0F - amount) + (top >> 16 & 0xFF) * amount);
        int green = Math.round((base >> 8 & 0xFF) * (1.0F - amount) + (top >> 8 & 0xFF) * amount);
        int blue = Math.round((base & 0xFF) * (1.0F - amount) + (top & 0xFF) * amount);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    // Items

    /** Draws an item scaled to {@code size} pixels instead of the fixed 16 of {@code g.item}. */
    public static void itemScaled(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y, int size) {
        if (stack.isEmpty()) return;
        // Example: size 24 scales by 1.5, and size 16 draws at the native size.
        float scale = size / 16.0F;
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.item(stack, 0, 0);
        graphics.pose().popMatrix();
    }

    /** @return the identifier of a pack sprite path, or {@code null} when unauthored or malformed */
    public static @Nullable Identifier sprite(@Nullable String id) {
        // Null or blank ids are treated as unauthored. tryParse yields null for malformed text
        // instead of throwing.
        return id == null || id.isBlank() ? null : Identifier.tryParse(id);
    }
}
