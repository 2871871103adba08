/*
 * Four brake constructions that a brake definition names per axle, decoded by serialized name and
 * grouped under "brake_type".
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum BrakeType implements NamedEnum {
    DRUM, DISC, VENTED_DISC, CARBON_CERAMIC;

    public static final Codec<BrakeType> CODEC = StringRepresentable.fromEnum(BrakeType::values);

    @Override
    public String group() {
        return "brake_type";
    }
}
