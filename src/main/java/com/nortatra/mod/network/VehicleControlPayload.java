/*
 * Pairs a vehicle entity id with one Control action for sending over the network. Each Control
 * constant carries a driverOnly flag, exposed through driverOnly(). The codec writes the id as a
 * varint and the action as its ordinal.
 */
package com.nortatra.mod.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Requests a control action on a vehicle. */
public record VehicleControlPayload(int entityId, Control control) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<VehicleControlPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("nortatra", "vehicle_control"));

    public enum Control {
        IGNITION(true),
        LIGHTS(true),
        HIGH_BEAM(true),
        INDICATOR_LEFT(true),
        INDICATOR_RIGHT(true),
        /**
         * HAZARDS is the only constant built with false, so driverOnly() is true for every other
         * action.
         */
        HAZARDS(false),
        HORN_ON(true),
        HORN_OFF(true),
        DIFF_LOCK(true);

        private final boolean driverOnly;

        Control(boolean driverOnly) {
            this.driverOnly = driverOnly;
        }

        public boolean driverOnly() {
            return driverOnly;
        }
    }

    /**
     * Decoding wraps the received index with floorMod, so any integer maps to some constant: with
     * nine constants, 9 decodes as IGNITION and -1 as DIFF_LOCK. Adding or reordering constants
     * changes which ordinal each action is sent as.
     */
    public static final StreamCodec<ByteBuf, VehicleControlPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VehicleControlPayload::entityId,
            ByteBufCodecs.idMapper(
                    i -> Control.values()[Math.floorMod(i, Control.values().length)], Control::ordinal), VehicleControlPayload::control,
            VehicleControlPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
