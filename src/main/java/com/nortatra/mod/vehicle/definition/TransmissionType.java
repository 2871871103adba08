package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** Transmission family. */
public enum TransmissionType implements NamedEnum {
    MANUAL,      // H-pattern, driver-operated clutch
    AUTOMATIC,   // torque converter + planetary gearsets
    SEQUENTIAL,  // race-style sequential/paddle shift
    DCT,         // dual-clutch
    CVT;         // continuously variable (belt/toroidal)

    public static final Codec<TransmissionType> CODEC = StringRepresentable.fromEnum(TransmissionType::values);

    /** Shifts itself, without driver gear changes. */
    public boolean shiftsAutomatically() {
        // SEQUENTIAL and DCT are excluded because they still need driver gear changes. Of all the
        // types, only MANUAL needs the clutch to shift.
        return this == AUTOMATIC || this == CVT;
    }

    /** Requires the player to disengage the clutch to shift. */
    public boolean needsClutchToShift() {
        return this == MANUAL;
    }

    @Override
    public String group() {
        return "transmission_type";
    }
}
