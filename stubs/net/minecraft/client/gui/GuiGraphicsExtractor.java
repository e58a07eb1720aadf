// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

/**
 * Records what one frame draws, in screen coordinates after the pose, instead of drawing it. Text
 * and items outside the active scissor are not drawn, so they are not recorded.
 */
public final class GuiGraphicsExtractor {
    public sealed interface Op {}
    public record Text(int x, int y, String text, int color) implements Op {}
    public record Fill(int x1, int y1, int x2, int y2, int color) implements Op {}
    public record Sprite(Identifier sprite, int x, int y, int width, int height) implements Op {}
    public record Item(ItemStack stack, int x, int y) implements Op {}
    public record Blur() implements Op {}
    public record Tooltip(List<Component> lines, int x, int y) {}

    private final List<Op> ops = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private @Nullable Tooltip tooltip;

    public Matrix3x2fStack pose() { return pose; }
    public List<Op> ops() { return ops; }
    public List<Text> texts() { return ops.stream().filter(Text.class::isInstance).map(Text.class::cast).toList(); }
    public @Nullable Tooltip tooltip() { return tooltip; }

    private Vector2f at(float x, float y) { return pose.transformPosition(x, y, new Vector2f()); }

    private boolean shown(Vector2f point) {
        int[] box = scissors.peek();
        return box == null || point.x >= box[0] && point.x < box[2] && point.y >= box[1] && point.y < box[3];
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        Vector2f from = at(x1, y1), to = at(x2, y2);
        ops.add(new Fill(Math.round(Math.min(from.x, to.x)), Math.round(Math.min(from.y, to.y)), Math.round(Math.max(from.x, to.x)), Math.round(Math.max(from.y, to.y)), argb));
    }

    public void outline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        Vector2f point = at(x, y);
        ops.add(new Sprite(sprite, Math.round(point.x), Math.round(point.y), width, height));
    }

    /**
     * The alpha is ignored here, so a faded sprite is recorded like an opaque one, whereas the
     * game draws it with that alpha.
     */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, float alpha) { blitSprite(pipeline, sprite, x, y, width, height); }

    /**
     * The u and v offsets and the texture size are dropped, so the record shows only position and
     * size, not which part of the texture the game draws.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) { blitSprite(pipeline, texture, x, y, width, height); }

    /**
     * The shadow flag is ignored, whereas the game draws a darker copy beneath shadowed text.
     */
    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) { text(text.getString(), x, y, argb); }
    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) { text(text.text(), x, y, argb); }

    private void text(String text, int x, int y, int argb) {
        Vector2f point = at(x, y);
        if (shown(point)) ops.add(new Text(Math.round(point.x), Math.round(point.y), text, argb));
    }

    public void item(ItemStack stack, int x, int y) {
        Vector2f point = at(x, y);
        if (shown(point)) ops.add(new Item(stack, Math.round(point.x), Math.round(point.y)));
    }

    /** The stack's count, as the game draws it over the item's corner. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.getCount() > 1) text(String.valueOf(stack.getCount()), x + 17 - font.width(String.valueOf(stack.getCount())), y + 9, 0xFFFFFFFF);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) { scissors.push(new int[] { x1, y1, x2, y2 }); }
    public void disableScissor() { scissors.pop(); }

    public void blurBeforeThisStratum() { ops.add(new Blur()); }

    public void setTooltipForNextFrame(Font font, Component text, int mouseX, int mouseY) { tooltip = new Tooltip(List.of(text), mouseX, mouseY); }

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY, @Nullable Identifier style) { tooltip = new Tooltip(List.copyOf(lines), mouseX, mouseY); }
}
