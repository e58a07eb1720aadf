// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class RegisterPayloadHandlersEvent extends Event {
    private final NetworkRegistry registry;

    public RegisterPayloadHandlersEvent(NetworkRegistry registry) {
        this.registry = registry;
    }

    /** One game has one connection, so every version shares it. */
    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(registry); }
}
