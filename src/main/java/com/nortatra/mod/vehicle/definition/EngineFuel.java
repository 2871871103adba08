/*
 * Names the two combustion types; minimumOctane() in EngineDefinition gives DIESEL engines no
 * octane requirement.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** The combustion process an engine runs on. */
public enum EngineFuel implements NamedEnum
{
    GASOLINE, DIESEL;

    public static final Codec<EngineFuel> CODEC = StringRepresentable.fromEnum(EngineFuel::values);

    @Override public String group() { return "engine_fuel"; }
}
