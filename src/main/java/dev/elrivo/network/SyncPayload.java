/*
 * Carries a JSON text tagged with a short kind string under the elrivo:sync packet type.
 */
package dev.elrivo.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SyncPayload(String kind, String json) implements CustomPacketPayload {
    public static final Type<SyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elrivo", "sync"));
    /**
     * The 900,000 cap on json matches the size limit QuestLoader.load enforces on the serialized
     * quest pack.
     */
    public static final StreamCodec<ByteBuf, SyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(32), SyncPayload::kind,
            ByteBufCodecs.stringUtf8(900_000), SyncPayload::json,
            SyncPayload::new);
    public Type<SyncPayload> type() { return TYPE; }
}
