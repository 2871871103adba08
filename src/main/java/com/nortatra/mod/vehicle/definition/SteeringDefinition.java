/*
 * Holds a steering system's type, angle and feel as read from data, plus the vehicle classes it
 * lists.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** The steering subsystem, with the vehicle classes it is declared for. */
public record SteeringDefinition(SteeringType type, double maxAngle, double rate, double speedSensitivity,
        double progressive, double mass, List<VehicleClass> vehicleClasses,
        List<SizedIngredient> materials) implements VehiclePart
{
    /**
     * The maximum angle is required and must lie in 5–60 inclusive, and rate, mass and the
     * vehicle_classes list are required too, though an empty list still decodes. Speed sensitivity
     * defaults to 0.5 and progressive to 0.3 when omitted.
     */
    public static final Codec<SteeringDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            SteeringType.CODEC.fieldOf("type").forGetter(SteeringDefinition::type),
            Codec.doubleRange(5.0, 60.0).fieldOf("max_angle").forGetter(SteeringDefinition::maxAngle),
            DefinitionCodecs.POSITIVE.fieldOf("rate").forGetter(SteeringDefinition::rate),
            DefinitionCodecs.UNIT.optionalFieldOf("speed_sensitivity", 0.5).forGetter(SteeringDefinition::speedSensitivity),
            DefinitionCodecs.UNIT.optionalFieldOf("progressive", 0.3).forGetter(SteeringDefinition::progressive),
            DefinitionCodecs.POSITIVE.fieldOf("mass").forGetter(SteeringDefinition::mass),
            VehicleClass.CODEC.listOf().fieldOf("vehicle_classes").forGetter(SteeringDefinition::vehicleClasses),
            DefinitionCodecs.MATERIALS.optionalFieldOf("materials", List.of()).forGetter(SteeringDefinition::materials)
    ).apply(i, SteeringDefinition::new));
}
