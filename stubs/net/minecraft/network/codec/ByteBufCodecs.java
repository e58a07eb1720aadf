// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class ByteBufCodecs {
    /**
     * A UTF-8 string after its byte length as a VarInt. More than maxLength characters fails both
     * ways, and so does a byte length over three times maxLength when reading.
     */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return new StreamCodec<>() {
            public String decode(ByteBuf buffer) {
                int bytes = readVarInt(buffer);
                if (bytes > maxLength * 3 || bytes < 0 || bytes > buffer.readableBytes())
                    throw new IllegalStateException("The received encoded string buffer length is not valid: " + bytes + " (max " + maxLength * 3 + ")");
                String text = buffer.toString(buffer.readerIndex(), bytes, StandardCharsets.UTF_8);
                buffer.skipBytes(bytes);
                if (text.length() > maxLength)
                    throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
                return text;
            }

            public void encode(ByteBuf buffer, String text) {
                if (text.length() > maxLength) throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                writeVarInt(buffer, bytes.length);
                buffer.writeBytes(bytes);
            }
        };
    }

    private static int readVarInt(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = buffer.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    private static void writeVarInt(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
    }

    private ByteBufCodecs() {}
}
