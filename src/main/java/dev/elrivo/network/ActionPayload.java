/*
 * Carries one action request as three strings (an action name, a quest id and an objective id)
 * under the elrivo:action packet type. The codec writes and reads the fields in that fixed order.
 */
package dev.elrivo.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ActionPayload(String action, String quest, String objective) implements CustomPacketPayload {
    public static final Type<ActionPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elrivo", "action"));
    /**
     * Each string has its own UTF-8 length cap of 16, 256 or 64, and a longer value fails to
     * encode or decode.
     */
    public static final StreamCodec<ByteBuf, ActionPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(16), ActionPayload::action,
            ByteBufCodecs.stringUtf8(256), ActionPayload::quest,
            ByteBufCodecs.stringUtf8(64), ActionPayload::objective,
            ActionPayload::new);
    @Override public Type<ActionPayload> type() { return TYPE; }
}
