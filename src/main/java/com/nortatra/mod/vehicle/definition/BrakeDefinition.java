/*
 * Holds a brake setup read from data: the brake type on each axle, front, rear and handbrake
 * torque, thermal limits, cooling, wear rate, mass and crafting materials. Its codec carries all
 * of the part's validation.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.neoforged.neoforge.common.crafting.SizedIngredient;

public record BrakeDefinition(
        BrakeType front,
        BrakeType rear,
        double frontTorque,
        double rearTorque,
        double handbrakeTorque,
        double fadeTemperature,
        double maxTemperature,
        double cooling,
        double wearRate,
        double mass,
        List<SizedIngredient> materials
) implements VehiclePart {

    /**
     * Front torque, rear torque and mass have no default and must be positive, while handbrake
     * torque defaults to 0. Fade defaults to 400 and maximum temperature to 700, but each is
     * range-checked on its own, so the data alone decides whether fade sits below the maximum.
     */
    public static final Codec<BrakeDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BrakeType.CODEC.fieldOf("front").forGetter(BrakeDefinition::front),
            BrakeType.CODEC.fieldOf("rear").forGetter(BrakeDefinition::rear),
            DefinitionCodecs.POSITIVE.fieldOf("front_torque").forGetter(BrakeDefinition::frontTorque),
            DefinitionCodecs.POSITIVE.fieldOf("rear_torque").forGetter(BrakeDefinition::rearTorque),
            DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("handbrake_torque", 0.0).forGetter(BrakeDefinition::handbrakeTorque),
            DefinitionCodecs.POSITIVE.optionalFieldOf("fade_temperature", 400.0).forGetter(BrakeDefinition::fadeTemperature),
            DefinitionCodecs.POSITIVE.optionalFieldOf("max_temperature", 700.0).forGetter(BrakeDefinition::maxTemperature),
            DefinitionCodecs.POSITIVE.optionalFieldOf("cooling", 1.0).forGetter(BrakeDefinition::cooling),
            DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("wear_rate", 1.0).forGetter(BrakeDefinition::wearRate),
            DefinitionCodecs.POSITIVE.fieldOf("mass").forGetter(BrakeDefinition::mass),
            DefinitionCodecs.MATERIALS.optionalFieldOf("materials", List.of()).forGetter(BrakeDefinition::materials)
    ).apply(instance, BrakeDefinition::new));
}
