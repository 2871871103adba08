/*
 * Names which axles receive drive: FWD drives only the front, RWD only the rear, and AWD and
 * FOUR_WD drive both axles.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** Which axles drive. */
public enum Drivetrain implements NamedEnum {
    FWD, RWD, AWD, FOUR_WD;

    public static final Codec<Drivetrain> CODEC = StringRepresentable.fromEnum(Drivetrain::values);

    public boolean drivesFront() {
        return this != RWD;
    }

    public boolean drivesRear() {
        return this != FWD;
    }

    @Override
    public String group() {
        return "drivetrain";
    }
}
