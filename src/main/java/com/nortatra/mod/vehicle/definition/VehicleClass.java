/*
 * Enumerates the coarse vehicle families that part definitions list as fits; CODEC decodes them by
 * serialized name.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** Coarse vehicle family. Data-defined parts list which classes they fit. */
public enum VehicleClass implements NamedEnum {
    CAR,
    VAN,
    TRUCK,
    BUS,
    FORMULA,
    MOTORCYCLE,
    MOPED;

    public static final Codec<VehicleClass> CODEC = StringRepresentable.fromEnum(VehicleClass::values);

    public boolean isSingleTrack() {
        // Only MOTORCYCLE and MOPED count as single-track; every other class returns false.
        return this == MOTORCYCLE || this == MOPED;
    }

    @Override
    public String group() {
        return "vehicle_class";
    }
}
