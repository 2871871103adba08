/*
 * Describes a wheel decoded from data through CODEC, carrying its size, construction material,
 * mass, visual style, the vehicle classes it fits and its crafting materials.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** Data-defined wheel. */
public record WheelDefinition(
    double diameter,
    double width,
    WheelMaterial material,
    double mass,
    /** Visual style key. */
    String style,
    List<VehicleClass> vehicleClasses,
    List<SizedIngredient> materials
) implements VehiclePart {

    /**
     * Only style and materials are optional, defaulting to "default" and an empty list. A missing
     * diameter, width, material, mass or vehicle_classes fails decoding.
     */
    public static final Codec<WheelDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
        DefinitionCodecs.POSITIVE.fieldOf("diameter").forGetter(WheelDefinition::diameter),
        DefinitionCodecs.POSITIVE.fieldOf("width").forGetter(WheelDefinition::width),
        WheelMaterial.CODEC.fieldOf("material").forGetter(WheelDefinition::material),
        DefinitionCodecs.POSITIVE.fieldOf("mass").forGetter(WheelDefinition::mass),
        Codec.STRING.optionalFieldOf("style", "default").forGetter(WheelDefinition::style),
        VehicleClass.CODEC.listOf().fieldOf("vehicle_classes").forGetter(WheelDefinition::vehicleClasses),
        DefinitionCodecs.MATERIALS.optionalFieldOf("materials", List.of()).forGetter(WheelDefinition::materials)
    ).apply(i, WheelDefinition::new));
}
