/*
 * Describes a complete vehicle preset decoded from data: a category, a full VehicleConfiguration,
 * a default fuel id, build time, sort order and extra crafting materials. configurationFor returns
 * a copy of the stored configuration tagged with a given preset id.
 */
package com.nortatra.mod.vehicle.definition;

import com.nortatra.mod.vehicle.VehicleConfiguration;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * An assembled vehicle preset — the full part configuration plus a default fuel.
 *
 * @param buildTime ticks to assemble (default 600)
 */
public record VehiclePreset(
    VehicleCategory category,
    VehicleConfiguration configuration,
    /** Default fuel id. */
    ResourceLocation fuel,
    int buildTime,
    int sortOrder,
    List<SizedIngredient> extraMaterials
) {
    /**
     * VehicleConfiguration.MAP_CODEC is added as a group entry, so its fields sit at the preset's
     * top level rather than under a key. build_time allows 0 to 72000 ticks, which is one hour at
     * 20 ticks per second.
     */
    public static final Codec<VehiclePreset> CODEC = RecordCodecBuilder.create(i -> i.group(
        VehicleCategory.CODEC.fieldOf("category").forGetter(VehiclePreset::category),
        VehicleConfiguration.MAP_CODEC.forGetter(VehiclePreset::configuration),
        ResourceLocation.CODEC.fieldOf("fuel").forGetter(VehiclePreset::fuel),
        Codec.intRange(0, 20 * 3600).optionalFieldOf("build_time", 600).forGetter(VehiclePreset::buildTime),
        Codec.INT.optionalFieldOf("sort_order", 0).forGetter(VehiclePreset::sortOrder),
        DefinitionCodecs.MATERIALS.optionalFieldOf("extra_materials", List.of()).forGetter(VehiclePreset::extraMaterials)
    ).apply(i, VehiclePreset::new));

    /** The preset's configuration, tagged with the given preset id. */
    public VehicleConfiguration configurationFor(ResourceLocation presetId) {
        VehicleConfiguration c = configuration;
        // Every component is passed through unchanged except the Optional slot, which receives
        // Optional.of(presetId). A new record is built, so the stored configuration keeps its own
        // value.
        return new VehicleConfiguration(c.chassis(), c.engine(), c.transmission(), c.drivetrain(),
            c.differential(), c.suspension(), c.brakes(), c.wheels(), c.tires(), c.steering(),
            c.electronics(), c.exhaust(), c.paint(), Optional.of(presetId), c.texture());
    }
}
