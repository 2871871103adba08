/*
 * Lists the fuel families; DIESEL is the only one outside the gasoline family, so racing, ethanol
 * and two-stroke mix all count as gasoline.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** The fuel family. */
public enum FuelCategory implements NamedEnum
{
    GASOLINE, RACING, ETHANOL, TWO_STROKE_MIX, DIESEL;

    public static final Codec<FuelCategory> CODEC = StringRepresentable.fromEnum(FuelCategory::values);

    /** True for every category except diesel. */
    public boolean isGasolineFamily() { return this != DIESEL; }

    @Override public String group() { return "fuel_category"; }
}
