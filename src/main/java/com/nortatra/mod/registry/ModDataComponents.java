/*
 * Registers two item data component types, one holding a stored vehicle and one holding fuel
 * contents. Each is persistent through its class's CODEC, so it is saved with the item stack, and
 * network-synchronized through its STREAM_CODEC, so clients receive it.
 */
package com.nortatra.mod.registry;

import com.nortatra.mod.item.component.FuelContents;
import com.nortatra.mod.item.component.StoredVehicle;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDataComponents {

    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "nortatra");

    /**
     * Changing StoredVehicle.CODEC changes how stacks already saved with this component are read
     * back.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<StoredVehicle>> STORED_VEHICLE =
            COMPONENTS.registerComponentType("stored_vehicle", builder -> builder
                    .persistent(StoredVehicle.CODEC)
                    .networkSynchronized(StoredVehicle.STREAM_CODEC));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<FuelContents>> FUEL_CONTENTS =
            COMPONENTS.registerComponentType("fuel_contents", builder -> builder
                    .persistent(FuelContents.CODEC)
                    .networkSynchronized(FuelContents.STREAM_CODEC));

    private ModDataComponents() {
    }
}
