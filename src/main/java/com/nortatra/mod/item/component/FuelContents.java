/*
 * Immutable pairing of a fuel id with an amount in millilitres, with one codec for saved data and
 * one for network transfer. Both methods return new instances rather than changing this one.
 */
package com.nortatra.mod.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * How much of which fuel type a container carries.
 */
public record FuelContents(ResourceLocation fuel, int millilitres) {

    /**
     * The saved form rejects negative millilitres through intRange, so a stored negative amount
     * fails to decode instead of loading.
     */
    public static final Codec<FuelContents> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(ResourceLocation.CODEC.fieldOf("fuel").forGetter(FuelContents::fuel),
                    Codec.intRange(0, Integer.MAX_VALUE).fieldOf("millilitres").forGetter(FuelContents::millilitres))
            .apply(instance, FuelContents::new));

    public static final StreamCodec<ByteBuf, FuelContents> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, FuelContents::fuel,
            ByteBufCodecs.VAR_INT, FuelContents::millilitres, FuelContents::new);

    public double litres() {
        // Divides by 1000.0 so the result keeps its fraction: 1500 gives 1.5, not 1.
        return millilitres / 1000.0;
    }

    public FuelContents withMillilitres(int newMillilitres) {
        // Clamps below at zero and keeps the fuel id, so draining past empty gives 0, e.g. 300
        // minus 500 passed as -200 yields 0.
        return new FuelContents(fuel, Math.max(0, newMillilitres));
    }
}
