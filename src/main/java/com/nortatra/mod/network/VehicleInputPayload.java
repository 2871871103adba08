/*
 * Sends driver input for one vehicle entity together with a sequence number. The hand-written
 * codec writes the entity id and the sequence as fixed four-byte ints, then lets DriverInput write
 * its own fields. Decoding reads them back in the same order into a new DriverInput.
 */
package com.nortatra.mod.network;

import com.nortatra.mod.sim.DriverInput;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Driver input for a vehicle, tagged with a sequence number.
 */
public record VehicleInputPayload(int entityId, int sequence, DriverInput input) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<VehicleInputPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("nortatra", "vehicle_input"));

    public static final StreamCodec<ByteBuf, VehicleInputPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // The write order here must mirror the read order below; swapping entityId and
                // sequence on one side only would exchange them silently.
                buf.writeInt(payload.entityId);
                buf.writeInt(payload.sequence);
                payload.input.write(buf);
            },
            buf -> {
                int entity = buf.readInt();
                int sequence = buf.readInt();
                // A new DriverInput is created and filled by read(), so each decoded payload holds
                // its own instance.
                DriverInput input = new DriverInput();
                input.read(buf);
                return new VehicleInputPayload(entity, sequence, input);
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
