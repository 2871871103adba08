package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** The number of piston strokes for each full engine cycle. A four-stroke needs two crank
 *  revolutions for every power stroke of a cylinder; a two-stroke produces one per revolution. */
public enum EngineCycle implements NamedEnum
{
    /**
     * Each constant's lowercased name is its datapack value and its translation-key suffix, so
     * renaming a constant breaks both.
     */
    TWO_STROKE, FOUR_STROKE;

    public static final Codec<EngineCycle> CODEC = StringRepresentable.fromEnum(EngineCycle::values);

    /**
     * Crank revolutions per power stroke: 1 for TWO_STROKE, 2 for every other constant.
     */
    public int revolutionsPerCycle() { return this == TWO_STROKE ? 1 : 2; }
    @Override public String group() { return "engine_cycle"; }
}
