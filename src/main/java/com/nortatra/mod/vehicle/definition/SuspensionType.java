package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** The suspension geometry family. */
public enum SuspensionType implements NamedEnum
{
    /**
     * Names serialize lowercased; for example, OFFROAD_LONG_TRAVEL becomes "offroad_long_travel",
     * with the key "nortatra.suspension_type.offroad_long_travel".
     */
    MACPHERSON, DOUBLE_WISHBONE, MULTILINK, TORSION_BEAM, SOLID_AXLE, LEAF_SPRING,
    MOTORCYCLE_FORK, RACING_PUSHROD, OFFROAD_LONG_TRAVEL;

    public static final Codec<SuspensionType> CODEC = StringRepresentable.fromEnum(SuspensionType::values);

    @Override public String group() { return "suspension_type"; }
}
