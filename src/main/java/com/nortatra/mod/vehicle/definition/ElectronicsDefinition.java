/*
 * Describes a vehicle's electrical system as an immutable record. It holds the battery and
 * alternator figures, four driver-aid switches, the part mass and the crafting materials, all read
 * from data through CODEC.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** The electrical system: battery, alternator and the driver aids it can run. */
public record ElectronicsDefinition(double battery, double alternator, boolean abs, boolean tractionControl,
        boolean launchControl, boolean wheelieControl, double mass,
        List<SizedIngredient> materials) implements VehiclePart
{
    /**
     * Battery, alternator and mass are required keys checked by the POSITIVE codec. Each driver
     * aid defaults to off when its key is absent, and a missing materials key gives an empty list.
     * The getter order here must match the constructor's parameter order.
     */
    public static final Codec<ElectronicsDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            DefinitionCodecs.POSITIVE.fieldOf("battery").forGetter(ElectronicsDefinition::battery),
            DefinitionCodecs.POSITIVE.fieldOf("alternator").forGetter(ElectronicsDefinition::alternator),
            Codec.BOOL.optionalFieldOf("abs", false).forGetter(ElectronicsDefinition::abs),
            Codec.BOOL.optionalFieldOf("traction_control", false).forGetter(ElectronicsDefinition::tractionControl),
            Codec.BOOL.optionalFieldOf("launch_control", false).forGetter(ElectronicsDefinition::launchControl),
            Codec.BOOL.optionalFieldOf("wheelie_control", false).forGetter(ElectronicsDefinition::wheelieControl),
            DefinitionCodecs.POSITIVE.fieldOf("mass").forGetter(ElectronicsDefinition::mass),
            DefinitionCodecs.MATERIALS.optionalFieldOf("materials", List.of()).forGetter(ElectronicsDefinition::materials)
    ).apply(i, ElectronicsDefinition::new));
}
