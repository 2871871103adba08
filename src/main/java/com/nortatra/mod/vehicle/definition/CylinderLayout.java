/*
 * Five cylinder arrangements, decoded by serialized name; a chassis engine bay lists the ones it
 * accepts, grouped as "cylinder_layout".
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum CylinderLayout implements NamedEnum {
    SINGLE, INLINE, V, BOXER, W;

    public static final Codec<CylinderLayout> CODEC = StringRepresentable.fromEnum(CylinderLayout::values);

    @Override
    public String group() {
        return "cylinder_layout";
    }
}
