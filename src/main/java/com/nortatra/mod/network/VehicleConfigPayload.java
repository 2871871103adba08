/*
 * Wraps a vehicle entity id and a full VehicleConfiguration as one custom network payload.
 * STREAM_CODEC writes the id as a varint and then the configuration through its own codec, and
 * type() returns the shared TYPE so the payload is routed by its channel id.
 */
package com.nortatra.mod.network;

import com.nortatra.mod.vehicle.VehicleConfiguration;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Carries a full configuration for a vehicle entity. */
public record VehicleConfigPayload(int entityId, VehicleConfiguration configuration) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<VehicleConfigPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("nortatra", "vehicle_config"));

    /**
     * The order of the pairs in composite fixes the wire order, so the id is always read before
     * the configuration and both sides must use this same codec.
     */
    public static final StreamCodec<ByteBuf, VehicleConfigPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VehicleConfigPayload::entityId,
            VehicleConfiguration.STREAM_CODEC, VehicleConfigPayload::configuration,
            VehicleConfigPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
