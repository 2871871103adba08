/*
 * Five clutch kinds, read and written by serialized name through StringRepresentable, with the
 * group label "clutch_type".
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum ClutchType implements NamedEnum {
    DRY_SINGLE, WET_MULTIPLATE, CENTRIFUGAL, TORQUE_CONVERTER, DUAL;

    public static final Codec<ClutchType> CODEC = StringRepresentable.fromEnum(ClutchType::values);

    @Override
    public String group() {
        return "clutch_type";
    }
}
