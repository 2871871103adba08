/*
 * Enumerates wheel construction materials, decoded by serialized name through
 * StringRepresentable.fromEnum, with group returning "wheel_material".
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** Wheel construction material. */
public enum WheelMaterial implements NamedEnum {
    STEEL,
    ALLOY,
    FORGED,
    MAGNESIUM,
    CARBON,
    SPOKED;

    public static final Codec<WheelMaterial> CODEC = StringRepresentable.fromEnum(WheelMaterial::values);

    @Override
    public String group() {
        return "wheel_material";
    }
}
