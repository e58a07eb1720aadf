// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.bus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;

/**
 * The event type of a listener is the parameter type of its lambda or method, which erasure hides.
 * It is learned the first time an event of a class meets the listener: a listener of another type
 * refuses it with a ClassCastException from the lambda's own cast, before any of its code runs.
 */
public final class EventBus implements IEventBus {
    private record Listener(EventPriority priority, Consumer<Event> consumer, Map<Class<?>, Boolean> takes) {}

    private final List<Listener> listeners = new ArrayList<>();

    @Override public <T extends Event> void addListener(Consumer<T> listener) { addListener(EventPriority.NORMAL, listener); }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        listeners.add(new Listener(priority, (Consumer<Event>) listener, new HashMap<>()));
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener listener : List.copyOf(listeners)) {
            if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) break;
            Boolean takes = listener.takes().get(event.getClass());
            if (Boolean.FALSE.equals(takes)) continue;
            try {
                listener.consumer().accept(event);
                listener.takes().put(event.getClass(), true);
            } catch (ClassCastException error) {
                if (takes != null || !refusedByCast(error)) throw error;
                listener.takes().put(event.getClass(), false);
            }
        }
        return event;
    }

    /** The cast that refuses an event stands right above post, past the lambda's hidden frames. */
    private static boolean refusedByCast(ClassCastException error) {
        for (StackTraceElement frame : error.getStackTrace()) {
            if (frame.getClassName().contains("$$Lambda")) continue;
            return frame.getClassName().equals(EventBus.class.getName());
        }
        return true;
    }
}
