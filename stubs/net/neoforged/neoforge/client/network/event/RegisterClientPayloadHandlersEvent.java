// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.neoforge.client.network.event;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class RegisterClientPayloadHandlersEvent extends Event {
    private final NetworkRegistry registry;

    public RegisterClientPayloadHandlersEvent(NetworkRegistry registry) {
        this.registry = registry;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) { registry.registerClientHandler(type, handler); }
}
