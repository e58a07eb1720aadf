// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A question with Yes and No; Escape answers No. */
public class ConfirmScreen extends Screen {
    @FunctionalInterface
    public interface BooleanConsumer { void accept(boolean value); }

    private final BooleanConsumer callback;
    private final Component message;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void init() {
        // These are fixed English labels, where the real screen uses the game's translated yes and
        // no texts.
        addRenderableWidget(Button.builder(Component.literal("Yes"), b -> callback.accept(true)).bounds(width / 2 - 105, height / 6 + 96, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("No"), b -> callback.accept(false)).bounds(width / 2 + 5, height / 6 + 96, 100, 20).build());
    }

    @Override public void onClose() { callback.accept(false); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, title, (width - font.width(title)) / 2, 70, 0xFFFFFFFF, true);
        graphics.text(font, message, (width - font.width(message)) / 2, 90, 0xFFFFFFFF, true);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
