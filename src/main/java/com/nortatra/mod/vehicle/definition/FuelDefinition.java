/*
 * Holds one fuel's ratings, energy content, cost and display colour as read from data. Unlike the
 * vehicle part records, it implements no part interface and carries no mass or materials.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** The properties of a fuel as read from data. */
public record FuelDefinition(FuelCategory category,
                             int octane,
                             int cetane,
                             double energyDensity,
                             double density,
                             double oilRatio,
                             double efficiency,
                             double burnTemperature,
                             double cost,
                             int color)
{
    /**
     * Only category, energy_density and density are required. Octane and cetane both default to 0,
     * so a diesel may omit octane and a gasoline may omit cetane. Oil ratio defaults to 0.0,
     * efficiency, burn temperature and cost default to 1.0, and color falls back to a fixed
     * constant.
     */
    public static final Codec<FuelDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            FuelCategory.CODEC.fieldOf("category").forGetter(FuelDefinition::category),
            Codec.intRange(0, 130).optionalFieldOf("octane", 0).forGetter(FuelDefinition::octane),
            Codec.intRange(0, 100).optionalFieldOf("cetane", 0).forGetter(FuelDefinition::cetane),
            DefinitionCodecs.POSITIVE.fieldOf("energy_density").forGetter(FuelDefinition::energyDensity),
            DefinitionCodecs.POSITIVE.fieldOf("density").forGetter(FuelDefinition::density),
            DefinitionCodecs.UNIT.optionalFieldOf("oil_ratio", 0.0).forGetter(FuelDefinition::oilRatio),
            DefinitionCodecs.POSITIVE.optionalFieldOf("efficiency", 1.0).forGetter(FuelDefinition::efficiency),
            DefinitionCodecs.POSITIVE.optionalFieldOf("burn_temperature", 1.0).forGetter(FuelDefinition::burnTemperature),
            DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("cost", 1.0).forGetter(FuelDefinition::cost),
            DefinitionCodecs.COLOR.optionalFieldOf("color", 0xD9C36A).forGetter(FuelDefinition::color)
    ).apply(i, FuelDefinition::new));
}
