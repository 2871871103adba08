/*
 * Server-to-client packet carrying a vehicle's condition as an opaque byte array, addressed by
 * entity id. Receivers read the bytes back through reader(), which wraps the array in a
 * FriendlyByteBuf.
 */
package com.nortatra.mod.network;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: a vehicle's condition as raw bytes, for the entity with the given id.
 */
public record VehicleConditionPayload(int entityId, byte[] data) implements CustomPacketPayload {

    public static final Type<VehicleConditionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("nortatra", "vehicle_condition"));

    public static final StreamCodec<FriendlyByteBuf, VehicleConditionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.entityId);
                buf.writeByteArray(payload.data);
            },
            buf -> new VehicleConditionPayload(buf.readVarInt(), buf.readByteArray(8192)));

    public FriendlyByteBuf reader() {
        // Unpooled.wrappedBuffer shares the array rather than copying it. Each call returns a new
        // buffer starting at the first byte.
        return new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
