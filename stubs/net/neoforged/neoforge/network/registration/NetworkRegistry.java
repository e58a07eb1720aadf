// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The payload types of one game, each way. Every payload crosses as bytes: it is written with its
 * codec and read back, so the codec's limits hold as on a real connection.
 */
public final class NetworkRegistry {
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super ByteBuf, ?>> toClient = new HashMap<>();
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super ByteBuf, ?>> toServer = new HashMap<>();
    private final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> serverHandlers = new HashMap<>();
    private final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> clientHandlers = new HashMap<>();

    <T extends CustomPacketPayload> void playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec) { toClient.put(type, codec); }

    <T extends CustomPacketPayload> void playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        toServer.put(type, codec);
        serverHandlers.put(type, handler);
    }

    public <T extends CustomPacketPayload> void registerClientHandler(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) { clientHandlers.put(type, handler); }

    public boolean hasClientChannel(CustomPacketPayload.Type<?> type) { return toClient.containsKey(type); }

    /** Delivers a payload from the client to the server's handler, as the player's. */
    public void toServer(ServerPlayer player, CustomPacketPayload payload) { handle(serverHandlers, cross(toServer, payload), () -> player); }

    /** A payload for the client, written and read back as it crosses the connection. */
    public CustomPacketPayload crossToClient(CustomPacketPayload payload) { return cross(toClient, payload); }

    /** Hands a payload that reached the client to the client's handler. */
    public void handleOnClient(Player localPlayer, CustomPacketPayload payload) { handle(clientHandlers, payload, () -> localPlayer); }

    private static CustomPacketPayload cross(Map<CustomPacketPayload.Type<?>, StreamCodec<? super ByteBuf, ?>> codecs, CustomPacketPayload payload) {
        @SuppressWarnings("unchecked")
        StreamCodec<ByteBuf, CustomPacketPayload> codec = (StreamCodec<ByteBuf, CustomPacketPayload>) codecs.get(payload.type());
        if (codec == null) throw new IllegalStateException("Unknown payload type " + payload.type().id());
        ByteBuf buffer = Unpooled.buffer();
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }

    @SuppressWarnings("unchecked")
    private static void handle(Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> handlers, CustomPacketPayload payload, net.neoforged.neoforge.network.handling.IPayloadContext context) {
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) handlers.get(payload.type());
        if (handler != null) handler.handle(payload, context);
    }
}
