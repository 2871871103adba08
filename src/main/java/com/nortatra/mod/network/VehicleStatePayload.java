/*
 * Sends a snapshot of one vehicle: entity id, sequence number, world position, vertical velocity,
 * a byte of status flags and a DynamicState. The codec writes the fixed-width fields in
 * declaration order and then calls DynamicState.write. Decoding mirrors that order and fills a new
 * DynamicState through read.
 */
package com.nortatra.mod.network;

import com.nortatra.mod.sim.DynamicState;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries the full simulation state of a vehicle plus its position and
 * vertical velocity.
 */
public record VehicleStatePayload(int entityId, int sequence, double x, double y, double z, float verticalVelocity,
                                  int flags, DynamicState state) implements CustomPacketPayload {

    /**
     * Bit masks for the flags field. Combine them with OR, for example RUNNING | FUEL gives 5, and
     * test one with a check such as flags & CRANKING.
     */
    public static final int RUNNING = 1;
    public static final int CRANKING = 1 << 1;
    public static final int FUEL = 1 << 2;

    public static final CustomPacketPayload.Type<VehicleStatePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("nortatra", "vehicle_state"));

    public static final StreamCodec<ByteBuf, VehicleStatePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeInt(payload.entityId);
                buf.writeInt(payload.sequence);
                buf.writeDouble(payload.x);
                buf.writeDouble(payload.y);
                buf.writeDouble(payload.z);
                buf.writeFloat(payload.verticalVelocity);
                // writeByte keeps only the low eight bits of flags, so only bits 0 to 7 survive
                // the trip; all three masks fit within them.
                buf.writeByte(payload.flags);
                payload.state.write(buf);
            },
            buf -> {
                int entity = buf.readInt();
                int sequence = buf.readInt();
                double x = buf.readDouble();
                double y = buf.readDouble();
                double z = buf.readDouble();
                float vy = buf.readFloat();
                // Read unsigned so that a flags byte of 0x80 comes back as 128 rather than as a
                // negative int.
                int flags = buf.readUnsignedByte();
                DynamicState state = new DynamicState();
                state.read(buf);
                return new VehicleStatePayload(entity, sequence, x, y, z, vy, flags, state);
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
