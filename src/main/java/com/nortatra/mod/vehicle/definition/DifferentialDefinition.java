/*
 * Describes a differential part: its type, an LSD lock fraction, preload, mass and materials, with
 * type and mass required. effectiveLocking combines the type and the driver's lock switch into a
 * single lock fraction from 0 to 1.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.neoforged.neoforge.common.crafting.SizedIngredient;

public record DifferentialDefinition(
        DifferentialType type,
        /** Lock fraction of an LSD, 0…1. Other types ignore it. */
        double locking,
        double preload,
        double mass,
        List<SizedIngredient> materials
) implements VehiclePart {

    /**
     * UNIT keeps locking within 0…1 and defaults it to 0, so an LSD with no locking value behaves
     * like an open unit.
     */
    public static final Codec<DifferentialDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            DifferentialType.CODEC.fieldOf("type").forGetter(DifferentialDefinition::type),
            DefinitionCodecs.UNIT.optionalFieldOf("locking", 0.0).forGetter(DifferentialDefinition::locking),
            DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("preload", 0.0).forGetter(DifferentialDefinition::preload),
            DefinitionCodecs.POSITIVE.fieldOf("mass").forGetter(DifferentialDefinition::mass),
            DefinitionCodecs.MATERIALS.optionalFieldOf("materials", List.of()).forGetter(DifferentialDefinition::materials)
    ).apply(instance, DifferentialDefinition::new));

    /** The lock fraction actually in force, given the driver's lock state for lockable units. */
    public double effectiveLocking(boolean lockEngaged) {
        // The switch covers all four types with no default branch, so a new type won't compile
        // until it gets a case; lockEngaged matters only for LOCKABLE.
        return switch (type) {
            case OPEN -> 0.0;
            case LSD -> locking;
            case LOCKED -> 1.0;
            case LOCKABLE -> lockEngaged ? 1.0 : 0.0;
        };
    }
}
