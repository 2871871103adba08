package com.nortatra.mod.vehicle.definition;

import java.util.List;

import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** Shared surface of data-defined parts: a mass and a crafting cost. */
public interface VehiclePart {

    /** Mass of the part. */
    double mass();

    /** Materials needed to craft the part. */
    List<SizedIngredient> materials();
}
