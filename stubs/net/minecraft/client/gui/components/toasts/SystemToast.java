// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public record SystemToast(SystemToastId id, Component title, Component message) {
    public static final class SystemToastId {
        public static final SystemToastId PERIODIC_NOTIFICATION = new SystemToastId();
    }

    public static void add(ToastManager manager, SystemToastId id, Component title, Component message) { manager.addToast(new SystemToast(id, title, message)); }
}
