// Stand-in for Minecraft's UUIDUtil: UUID codecs (four ints in data, two longs on the wire).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    /**
     * Built on a list of ints in this stub, while Minecraft's UUIDUtil.CODEC uses
     * Codec.INT_STREAM, so with NBT it writes an int array rather than a list.
     */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().comapFlatMap(UUIDUtil::fromInts, UUIDUtil::toInts);
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, id) -> {
                buf.writeLong(id.getMostSignificantBits());
                buf.writeLong(id.getLeastSignificantBits());
            },
            buf -> new UUID(buf.readLong(), buf.readLong()));

    private UUIDUtil() {}

    private static DataResult<UUID> fromInts(List<Integer> ints) {
        if (ints.size() != 4) {
            return DataResult.error(() -> "Input is not a list of 4 elements: " + ints);
        }
        long most = (long) ints.get(0) << 32 | ints.get(1) & 0xFFFFFFFFL;
        long least = (long) ints.get(2) << 32 | ints.get(3) & 0xFFFFFFFFL;
        return DataResult.success(new UUID(most, least));
    }

    private static List<Integer> toInts(UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        return List.of((int) (most >> 32), (int) most, (int) (least >> 32), (int) least);
    }
}
