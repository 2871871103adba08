/*
 * Holds an exhaust system's ratings, its mass and its crafting materials as read from data through
 * CODEC.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** The exhaust system: a relative power multiplier, sound volume, backfire tendency and
 *  whether a catalytic converter is fitted. */
public record ExhaustDefinition(double powerMultiplier, double volume, double backfire,
                                boolean catalytic, double mass,
                                List<SizedIngredient> materials) implements VehiclePart
{
    /**
     * Only mass is required. The power multiplier is bounded to 0.5–1.5 and volume to 0.1–3.0,
     * both defaulting to 1.0. Backfire defaults to 0.0, and unlike the electronics driver aids,
     * catalytic defaults to true when omitted.
     */
    public static final Codec<ExhaustDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.doubleRange(0.5, 1.5).optionalFieldOf("power_multiplier", 1.0).forGetter(ExhaustDefinition::powerMultiplier),
            Codec.doubleRange(0.1, 3.0).optionalFieldOf("volume", 1.0).forGetter(ExhaustDefinition::volume),
            DefinitionCodecs.UNIT.optionalFieldOf("backfire", 0.0).forGetter(ExhaustDefinition::backfire),
            Codec.BOOL.optionalFieldOf("catalytic", true).forGetter(ExhaustDefinition::catalytic),
            DefinitionCodecs.POSITIVE.fieldOf("mass").forGetter(ExhaustDefinition::mass),
            DefinitionCodecs.MATERIALS.optionalFieldOf("materials", List.of()).forGetter(ExhaustDefinition::materials)
    ).apply(i, ExhaustDefinition::new));
}
