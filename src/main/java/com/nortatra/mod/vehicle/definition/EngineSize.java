/*
 * Lists the engine size classes, smallest to largest, that EngineDefinition.size() picks between
 * or that data names through the "size" key.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** The engine scale classes. */
public enum EngineSize implements NamedEnum
{
    TINY, SMALL, MEDIUM, LARGE, HUGE;

    public static final Codec<EngineSize> CODEC = StringRepresentable.fromEnum(EngineSize::values);

    @Override public String group() { return "engine_size"; }
}
