// Stand-in for Minecraft's EntityDataSerializers: the serializers the mod's synched values use.
package net.minecraft.network.syncher;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE =
            valueType(StreamCodec.<ByteBuf, Byte>of((buf, v) -> buf.writeByte(v), ByteBuf::readByte));
    public static final EntityDataSerializer<Integer> INT = valueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Float> FLOAT =
            valueType(StreamCodec.<ByteBuf, Float>of((buf, v) -> buf.writeFloat(v), ByteBuf::readFloat));
    public static final EntityDataSerializer<Boolean> BOOLEAN =
            valueType(StreamCodec.<ByteBuf, Boolean>of((buf, v) -> buf.writeBoolean(v), ByteBuf::readBoolean));
    public static final EntityDataSerializer<String> STRING = valueType(ByteBufCodecs.STRING_UTF8);
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = new EntityDataSerializer<>() {
        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, CompoundTag> codec() {
            return ByteBufCodecs.COMPOUND_TAG;
        }

        @Override
        public CompoundTag copy(CompoundTag value) {
            return value.copy();
        }
    };

    private EntityDataSerializers() {
    }

    /**
     * Unlike Minecraft's EntityDataSerializers, which registers each serializer under a network
     * id, this stub only wraps the codec and registers nothing.
     */
    private static <T> EntityDataSerializer<T> valueType(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        return (EntityDataSerializer.ForValueType<T>) () -> codec;
    }
}
