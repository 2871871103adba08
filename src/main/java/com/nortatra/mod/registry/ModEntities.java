/*
 * Registers the single vehicle entity type, built from VehicleEntity's constructor in the MISC
 * category.
 */
package com.nortatra.mod.registry;

import com.nortatra.mod.entity.VehicleEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "nortatra");

    /**
     * The hitbox is 1.8 blocks wide and 1.4 tall. clientTrackingRange is counted in chunks,
     * updateInterval 1 sends updates every tick, and fireImmune keeps fire from damaging the
     * vehicle.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VehicleEntity>> VEHICLE = ENTITIES.register(
            "vehicle",
            () -> EntityType.Builder.of(VehicleEntity::new, MobCategory.MISC)
                    .sized(1.8F, 1.4F)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .fireImmune()
                    .build("nortatra:vehicle"));

    private ModEntities() {
    }
}
