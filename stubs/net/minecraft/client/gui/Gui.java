// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

/** What the client shows: the current screen, the toasts, and a frame of them on request. */
public final class Gui {
    private final Minecraft minecraft;
    private final ToastManager toasts = new ToastManager();
    private @Nullable Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public @Nullable Screen screen() { return screen; }
    public ToastManager toastManager() { return toasts; }

    /** The old screen is told it is removed; the new one is built at the window's size. */
    public void setScreen(@Nullable Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(minecraft.getWindowWidth(), minecraft.getWindowHeight());
    }

    /** The current screen's frame, background first; empty with no screen. */
    public GuiGraphicsExtractor frame(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (screen != null) {
            screen.extractBackground(graphics, mouseX, mouseY, 0);
            screen.extractRenderState(graphics, mouseX, mouseY, 0);
        }
        return graphics;
    }
}
