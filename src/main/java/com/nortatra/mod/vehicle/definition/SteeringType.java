package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** The steering mechanism. */
public enum SteeringType implements NamedEnum
{
    /**
     * RECIRCULATING_BALL serializes as "recirculating_ball", and its key is
     * "nortatra.steering_type.recirculating_ball".
     */
    RACK_AND_PINION, RECIRCULATING_BALL, MOTORCYCLE;

    public static final Codec<SteeringType> CODEC = StringRepresentable.fromEnum(SteeringType::values);

    @Override public String group() { return "steering_type"; }
}
