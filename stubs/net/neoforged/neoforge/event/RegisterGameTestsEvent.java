// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.neoforge.event;

import net.minecraft.gametest.framework.GameTestRegistry;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus; each class's @GameTest methods become game tests. */
public final class RegisterGameTestsEvent extends Event {
    public void register(Class<?> testClass) { GameTestRegistry.register(testClass); }
}
