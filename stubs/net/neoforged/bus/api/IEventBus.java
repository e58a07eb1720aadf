// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    /** Hands the event to every listener of its type, by priority, then in the order added. */
    <T extends Event> T post(T event);
}
