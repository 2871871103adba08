/*
 * Lists the vehicle parts that condition damage and repair can target, serialised by name.
 */
package com.nortatra.mod.sim;

import com.nortatra.mod.vehicle.definition.NamedEnum;
import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** Major groups addressable for condition damage and repair. */
public enum VehicleComponent implements NamedEnum {
    ENGINE, TRANSMISSION, SUSPENSION, TIRES, BRAKES, CHASSIS, RADIATOR, ELECTRICAL, EXHAUST, FUEL_SYSTEM;

    /**
     * fromEnum needs a StringRepresentable enum, so each constant encodes and decodes by the name
     * NamedEnum supplies.
     */
    public static final Codec<VehicleComponent> CODEC = StringRepresentable.fromEnum(VehicleComponent::values);
    @Override public String group() { return "component"; }
}
