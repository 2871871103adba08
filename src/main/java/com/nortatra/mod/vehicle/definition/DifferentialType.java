/*
 * Four differential kinds; effectiveLocking maps OPEN to 0, LOCKED to 1, LSD to its configured
 * fraction and LOCKABLE to the driver's switch.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum DifferentialType implements NamedEnum {
    OPEN, LSD, LOCKED, LOCKABLE;

    public static final Codec<DifferentialType> CODEC = StringRepresentable.fromEnum(DifferentialType::values);

    @Override
    public String group() {
        return "differential_type";
    }
}
