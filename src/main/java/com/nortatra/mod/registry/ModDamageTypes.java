/*
 * Defines resource keys for two damage types and builds DamageSource instances from them. Both
 * factories look the key up through the entity's level registry access, so the damage type must
 * exist in that registry, or getHolderOrThrow throws.
 */
package com.nortatra.mod.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Keys and source factories for the mod's damage types.
 */
public final class ModDamageTypes {

    public static final ResourceKey<DamageType> VEHICLE =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("nortatra", "vehicle"));
    public static final ResourceKey<DamageType> CRASH =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("nortatra", "crash"));

    private ModDamageTypes() {
    }

    /** Damage caused by a vehicle entity, attributed to its driver if any. */
    public static DamageSource vehicle(Entity vehicle, @Nullable Entity driver) {
        // The vehicle is passed as the direct entity and the driver, which may be null, as the
        // causing entity.
        return new DamageSource(vehicle.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(VEHICLE), vehicle, driver);
    }

    /**
     * Crash damage takes only the vehicle, so there is no separate causing entity to credit.
     */
    public static DamageSource crash(Entity vehicle) {
        return new DamageSource(vehicle.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(CRASH), vehicle);
    }
}
