// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

/** Keeps every toast shown, in order. */
public final class ToastManager {
    private final List<SystemToast> toasts = new ArrayList<>();

    public void addToast(SystemToast toast) { toasts.add(toast); }

    public List<SystemToast> toasts() { return toasts; }
}
