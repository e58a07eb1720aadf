// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.resource.ListenerKey;

public final class AddServerReloadListenersEvent extends Event {
    private final Map<ListenerKey<?>, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public <T extends PreparableReloadListener> void addRetainedListener(ListenerKey<T> key, T listener) { listeners.put(key, listener); }

    public Map<ListenerKey<?>, PreparableReloadListener> listeners() { return listeners; }
}
