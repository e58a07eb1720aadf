package dev.elrivo.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

/** The payloads' length caps, which must let through the longest ids and packs the catalog and loader accept. */
class PayloadCapsTest {
    private static <T> T roundTrip(StreamCodec<ByteBuf, T> codec, T value) {
        ByteBuf buffer = Unpooled.buffer();
        codec.encode(buffer, value);
        return codec.decode(buffer);
    }

    @Test
    void actionFieldsAreCappedAtTheirIdLimits() {
        // Quest ids may be 256 characters and objective ids 64; actions are short words.
        ActionPayload longest = new ActionPayload("a".repeat(16), "q".repeat(256), "o".repeat(64));
        assertEquals(longest, roundTrip(ActionPayload.CODEC, longest));
        assertThrows(IllegalStateException.class, () -> roundTrip(ActionPayload.CODEC, new ActionPayload("a".repeat(17), "q", "o")));
        assertThrows(IllegalStateException.class, () -> roundTrip(ActionPayload.CODEC, new ActionPayload("check", "q", "o".repeat(65))));
        // A client that writes a longer action anyway is refused when the server reads it.
        ByteBuf wide = Unpooled.buffer();
        for (String field : List.of("a".repeat(17), "q", "o")) ByteBufCodecs.stringUtf8(64).encode(wide, field);
        assertThrows(IllegalStateException.class, () -> ActionPayload.CODEC.decode(wide));
    }

    @Test
    void syncCarriesThePackJsonUpToTheLoadersCap() {
        SyncPayload largest = new SyncPayload("definitions", "x".repeat(900_000));
        assertEquals(largest, roundTrip(SyncPayload.CODEC, largest));
        assertThrows(IllegalStateException.class, () -> roundTrip(SyncPayload.CODEC, new SyncPayload("definitions", "x".repeat(900_001))));
    }
}
