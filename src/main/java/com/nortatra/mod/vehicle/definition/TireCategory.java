package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** The tyre compound and tread family. */
public enum TireCategory implements NamedEnum
{
    /**
     * GRAVEL and MUD share names with Surface constants, but their keys differ by group, for
     * example "nortatra.tire_category.mud".
     */
    STREET, SPORT, SEMI_SLICK, SLICK, OFF_ROAD, GRAVEL, MUD, WINTER, RACING, CLASSIC, TRUCK,
    MOTO_STREET, MOTO_SPORT, MOTO_KNOBBY;

    public static final Codec<TireCategory> CODEC = StringRepresentable.fromEnum(TireCategory::values);

    @Override public String group() { return "tire_category"; }
}
