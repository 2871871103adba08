package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** The surface family of the block a wheel contacts: carries rolling resistance and
 *  whether the surface is loose. */
public enum Surface implements NamedEnum
{
    /**
     * Any constant added later counts as loose unless isLoose excludes it.
     */
    TARMAC, GRAVEL, DIRT, GRASS, SAND, MUD, SNOW, ICE;

    public static final Codec<Surface> CODEC = StringRepresentable.fromEnum(Surface::values);

    /** Rolling resistance coefficient (dimensionless). */
    public double rollingResistance() { return switch (this)
    {
        // Tarmac and ice both add no rolling resistance. The switch has no default, so a new
        // constant will not compile until it is given a case.
        case TARMAC -> 0.0;
        case ICE -> 0.0;
        case GRAVEL -> 0.012;
        case DIRT -> 0.020;
        case GRASS -> 0.020;
        case SAND -> 0.080;
        case MUD -> 0.100;
        case SNOW -> 0.030;
    };}

    /** Every surface except tarmac and ice is loose. */
    public boolean isLoose() { return this != TARMAC && this != ICE; }

    @Override public String group() { return "surface"; }
}
