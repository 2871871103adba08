/*
 * Lists the four induction types an aspiration spec can name, with a codec that reads each
 * constant by its serialized name and the group label "aspiration".
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum AspirationType implements NamedEnum {
    NATURAL, TURBO, TWIN_TURBO, SUPERCHARGER;

    public static final Codec<AspirationType> CODEC = StringRepresentable.fromEnum(AspirationType::values);

    /** True for exhaust-gas boost, whose pressure climbs with RPM. */
    public boolean isTurbo() {
        return this == TURBO || this == TWIN_TURBO;
    }

    @Override
    public String group() {
        return "aspiration";
    }
}
