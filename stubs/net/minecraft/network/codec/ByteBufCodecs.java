// Stand-in for Minecraft's ByteBufCodecs: the stream codecs the mod uses, on netty's ByteBuf.
package net.minecraft.network.codec;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;

public final class ByteBufCodecs {
    public static final int MAX_STRING_LENGTH = 32767;

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(MAX_STRING_LENGTH);

    private ByteBufCodecs() {}

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, text) -> Utf8String.write(buf, text, maxLength), buf -> Utf8String.read(buf, maxLength));
    }

    /** Encodes the value to JSON with the codec and sends the JSON text as one length-prefixed string. */
    public static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return StreamCodec.of(
                (buf, value) -> {
                    JsonElement json = codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow();
                    Utf8String.write(buf, json.toString(), Integer.MAX_VALUE);
                },
                buf -> codec.parse(JsonOps.INSTANCE, JsonParser.parseString(Utf8String.read(buf, Integer.MAX_VALUE))).getOrThrow());
    }
}
