// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** The server's end of one player's connection: what crosses it goes to that player's client. */
public final class ServerGamePacketListenerImpl {
    /** The player's client, as the connection reaches it. */
    public interface Client {
        void payload(CustomPacketPayload payload);

        void systemMessage(Component message);
    }

    private final NetworkRegistry network;
    private final Client client;

    public ServerGamePacketListenerImpl(NetworkRegistry network, Client client) {
        this.network = network;
        this.client = client;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return network.hasClientChannel(type); }

    public void send(CustomPacketPayload payload) { client.payload(network.crossToClient(payload)); }

    public void sendSystemMessage(Component message) { client.systemMessage(message); }
}
