/*
 * Carries a request to build a vehicle at the workbench block at a given position, with an
 * optional preset id, a full VehicleConfiguration and a fuel id. STREAM_CODEC composes four codecs
 * in component order, and type() returns the shared TYPE for routing.
 */
package com.nortatra.mod.network;

import com.nortatra.mod.vehicle.VehicleConfiguration;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Requests that a vehicle be built at a workbench. */
public record WorkbenchBuildPayload(BlockPos pos, Optional<ResourceLocation> preset,
                                    VehicleConfiguration configuration, ResourceLocation fuel) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<WorkbenchBuildPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("nortatra", "workbench_build"));

    /**
     * The preset is wrapped with ByteBufCodecs.optional, which writes a presence flag before the
     * id, so an empty preset costs a single byte. Fuel has no such wrapper and is always written,
     * so it cannot be left out.
     */
    public static final StreamCodec<ByteBuf, WorkbenchBuildPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, WorkbenchBuildPayload::pos,
            ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs::optional), WorkbenchBuildPayload::preset,
            VehicleConfiguration.STREAM_CODEC, WorkbenchBuildPayload::configuration,
            ResourceLocation.STREAM_CODEC, WorkbenchBuildPayload::fuel,
            WorkbenchBuildPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
