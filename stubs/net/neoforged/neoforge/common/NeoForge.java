// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game bus. Not final here, so that each game the host starts gets a fresh one. */
    public static IEventBus EVENT_BUS = new EventBus();

    private NeoForge() {}
}
