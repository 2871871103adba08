/*
 * Holds a suspension system as read from data: one Axle of spring, damper and anti-roll settings
 * for each end, shared travel and ride figures, and the vehicle classes it lists. Axle has its own
 * codec, which CODEC uses for both front and rear.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** The suspension subsystem, with the vehicle classes it is declared for. */
public record SuspensionDefinition(SuspensionType type, Axle front, Axle rear, double travel,
        double rideHeight, double gripBonus, double bumpAbsorption, double mass,
        List<VehicleClass> vehicleClasses, List<SizedIngredient> materials) implements VehiclePart
{
    /** Per-axle spring, damper and anti-roll settings. */
    public record Axle(double spring, double damper, double antiRoll)
    {
        /**
         * Spring and damper are required for each axle, while anti-roll defaults to 0.0 when
         * omitted.
         */
        public static final Codec<Axle> CODEC = RecordCodecBuilder.create(i -> i.group(
                DefinitionCodecs.POSITIVE.fieldOf("spring").forGetter(Axle::spring),
                DefinitionCodecs.POSITIVE.fieldOf("damper").forGetter(Axle::damper),
                DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("anti_roll", 0.0).forGetter(Axle::antiRoll)
        ).apply(i, Axle::new));
    }

    /**
     * Front and rear are both required, and neither is copied from the other when one is missing.
     * Grip bonus may be negative, from -0.5 to 0.5, and defaults to 0.0. Bump absorption defaults
     * to 0.3 and ride height to 0.0, while travel, mass and vehicle_classes must be present.
     */
    public static final Codec<SuspensionDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            SuspensionType.CODEC.fieldOf("type").forGetter(SuspensionDefinition::type),
            Axle.CODEC.fieldOf("front").forGetter(SuspensionDefinition::front),
            Axle.CODEC.fieldOf("rear").forGetter(SuspensionDefinition::rear),
            DefinitionCodecs.POSITIVE.fieldOf("travel").forGetter(SuspensionDefinition::travel),
            DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("ride_height", 0.0).forGetter(SuspensionDefinition::rideHeight),
            Codec.doubleRange(-0.5, 0.5).optionalFieldOf("grip_bonus", 0.0).forGetter(SuspensionDefinition::gripBonus),
            DefinitionCodecs.UNIT.optionalFieldOf("bump_absorption", 0.3).forGetter(SuspensionDefinition::bumpAbsorption),
            DefinitionCodecs.POSITIVE.fieldOf("mass").forGetter(SuspensionDefinition::mass),
            VehicleClass.CODEC.listOf().fieldOf("vehicle_classes").forGetter(SuspensionDefinition::vehicleClasses),
            DefinitionCodecs.MATERIALS.optionalFieldOf("materials", List.of()).forGetter(SuspensionDefinition::materials)
    ).apply(i, SuspensionDefinition::new));
}
