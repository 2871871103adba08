/*
 * Builds display names: a vehicle shows its preset's translated name if one is set, and otherwise
 * a "custom" message that takes the chassis part name as its argument. Part and slot names both go
 * through part, which falls back to the id's path.
 */
package com.nortatra.mod.vehicle;

import com.nortatra.mod.data.DefinitionType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class VehicleNames {
    private VehicleNames() {}

    public static Component vehicle(VehicleConfiguration configuration) {
        // The preset name takes precedence over the parts, and withPart and withDrivetrain clear
        // the preset.
        if (configuration.preset().isPresent()) {
            return Component.translatable(DefinitionType.PRESET.translationKey(configuration.preset().get()));
        }
        return Component.translatable("nortatra.vehicle.custom", part(DefinitionType.CHASSIS, configuration.chassis()));
    }

    public static Component part(DefinitionType<?> type, ResourceLocation id) {
        // Falls back to the id's path when no translation exists.
        return Component.translatableWithFallback(type.translationKey(id), id.getPath());
    }

    /**
     * The slot's definition type selects the translation key, and the configuration supplies the
     * id for that slot.
     */
    public static Component slot(ComponentSlot slot, VehicleConfiguration configuration) {
        return part(slot.type(), configuration.part(slot));
    }
}
