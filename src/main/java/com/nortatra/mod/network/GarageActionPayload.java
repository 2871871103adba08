/*
 * Client-to-server packet naming one garage action at a block position, with an index plus two
 * strings whose use depends on the action. It is encoded as position, action ordinal, var-int
 * index and two length-capped UTF-8 strings.
 */
package com.nortatra.mod.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client requests a garage action at the given block position. */
public record GarageActionPayload(BlockPos pos, Action action, int index, String slot, String argument)
        implements CustomPacketPayload {

    public static final Type<GarageActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("nortatra", "garage_action"));

    public enum Action {
        /**
         * Constants travel as their ordinals, so reordering or inserting one changes what an
         * existing number means on the other side.
         */
        STORE, RETRIEVE, SERVICE, PAINT, SWAP_PART, DRIVETRAIN
    }

    /**
     * Decoding wraps any id into range with floorMod instead of failing: with six actions, 7
     * becomes RETRIEVE and -1 becomes DRIVETRAIN. The strings are capped at 64 and 256 characters.
     */
    public static final StreamCodec<ByteBuf, GarageActionPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, GarageActionPayload::pos,
            ByteBufCodecs.idMapper(i -> Action.values()[Math.floorMod(i, Action.values().length)], Enum::ordinal),
            GarageActionPayload::action,
            ByteBufCodecs.VAR_INT, GarageActionPayload::index,
            ByteBufCodecs.stringUtf8(64), GarageActionPayload::slot,
            ByteBufCodecs.stringUtf8(256), GarageActionPayload::argument,
            GarageActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
