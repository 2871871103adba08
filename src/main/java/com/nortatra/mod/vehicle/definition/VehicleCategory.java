/*
 * Enumerates the categories a vehicle preset can belong to. They are decoded by serialized name
 * through StringRepresentable.fromEnum, and group returns the fixed label "category".
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** Vehicle category of a preset. */
public enum VehicleCategory implements NamedEnum {
    URBAN, COMPACT, HATCHBACK, SEDAN, COUPE, SUV, PICKUP, VAN, TRUCK, BUS,
    SPORTS, SUPERCAR, HYPERCAR, CLASSIC,
    OFFROAD, RALLY,
    RACING, FORMULA,
    MOTORCYCLE, SPORTBIKE, MOTOCROSS, ENDURO,
    MOPED, SCOOTER,
    UTILITY;

    public static final Codec<VehicleCategory> CODEC = StringRepresentable.fromEnum(VehicleCategory::values);

    @Override
    public String group() {
        return "category";
    }
}
