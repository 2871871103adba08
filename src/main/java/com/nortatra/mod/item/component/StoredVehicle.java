/*
 * A vehicle packed into an item, carrying its configuration, a free-form condition tag and an
 * optional owner UUID. The record can be read from saved data or from the network. fresh builds
 * the default state that decoding also falls back to when fields are absent. The condition tag is
 * held as given, so whoever builds or reads it defines its keys.
 */
package com.nortatra.mod.item.component;

import com.nortatra.mod.vehicle.VehicleConfiguration;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A vehicle stored as an item: the configuration it holds, its physical condition and an
 * optional owner.
 */
public record StoredVehicle(VehicleConfiguration configuration, CompoundTag condition, Optional<UUID> owner) {

    /**
     * A missing condition decodes as an empty tag and a missing owner as Optional.empty, so saved
     * data holding only a configuration still loads.
     */
    public static final Codec<StoredVehicle> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(VehicleConfiguration.CODEC.fieldOf("configuration").forGetter(StoredVehicle::configuration),
                    CompoundTag.CODEC.optionalFieldOf("condition", new CompoundTag()).forGetter(StoredVehicle::condition),
                    UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(StoredVehicle::owner))
            .apply(instance, StoredVehicle::new));

    /**
     * Fields go on the wire in this order, and the owner is prefixed with a presence flag by
     * ByteBufCodecs.optional. Decoding reads in the same order, so reordering one side breaks the
     * other.
     */
    public static final StreamCodec<ByteBuf, StoredVehicle> STREAM_CODEC = StreamCodec.composite(
            VehicleConfiguration.STREAM_CODEC, StoredVehicle::configuration,
            ByteBufCodecs.COMPOUND_TAG, StoredVehicle::condition,
            UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs::optional), StoredVehicle::owner,
            StoredVehicle::new);

    /** A brand-new vehicle, unowned and undamaged. */
    public static StoredVehicle fresh(VehicleConfiguration configuration) {
        // An empty condition tag is the same value the saved codec substitutes when the field is
        // missing.
        return new StoredVehicle(configuration, new CompoundTag(), Optional.empty());
    }
}
