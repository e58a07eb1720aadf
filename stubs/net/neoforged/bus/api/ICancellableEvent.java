// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.bus.api;

/** A cancelled event skips the listeners that come after. */
public interface ICancellableEvent {
    default void setCanceled(boolean canceled) { ((Event) this).canceled = canceled; }
    default boolean isCanceled() { return ((Event) this).canceled; }
}
