// Stand-in for Minecraft's Utf8String: a VarInt byte length, then the UTF-8 bytes, limited to maxLength chars.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class Utf8String {
    private Utf8String() {}

    public static String read(ByteBuf buf, int maxLength) {
        int maxBytes = (int) Math.min((long) maxLength * 3, Integer.MAX_VALUE);
        int length = VarInt.read(buf);
        // Failures throw IllegalArgumentException in this stub; Minecraft's Utf8String throws
        // netty's DecoderException when reading and EncoderException when writing.
        if (length < 0 || length > maxBytes) {
            throw new IllegalArgumentException("The received encoded string buffer length is not valid: " + length + " (max " + maxBytes + ")");
        }
        if (length > buf.readableBytes()) {
            throw new IllegalArgumentException("Not enough bytes in buffer for a string of " + length + " bytes");
        }
        String text = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.skipBytes(length);
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    public static void write(ByteBuf buf, CharSequence text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }
}
