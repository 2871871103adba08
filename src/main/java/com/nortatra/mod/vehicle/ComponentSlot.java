package com.nortatra.mod.vehicle;

import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.vehicle.definition.VehiclePart;
import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * A point on the build screen where one definition is plugged in.
 */
public enum ComponentSlot implements StringRepresentable {
    CHASSIS,
    ENGINE,
    TRANSMISSION,
    DIFFERENTIAL,
    SUSPENSION,
    BRAKES,
    WHEELS,
    TIRES,
    STEERING,
    ELECTRONICS,
    EXHAUST;

    /** Codec keyed by the serialized name. */
    public static final Codec<ComponentSlot> CODEC = StringRepresentable.fromEnum(ComponentSlot::values);

    /** Which definition type may be plugged into this slot. */
    public DefinitionType<? extends VehiclePart> type() {
        // Deliberately has no default case, so adding a slot fails to compile until it is mapped
        // to a definition type here.
        return switch (this) {
            case CHASSIS -> DefinitionType.CHASSIS;
            case ENGINE -> DefinitionType.ENGINE;
            case TRANSMISSION -> DefinitionType.TRANSMISSION;
            case DIFFERENTIAL -> DefinitionType.DIFFERENTIAL;
            case SUSPENSION -> DefinitionType.SUSPENSION;
            case BRAKES -> DefinitionType.BRAKES;
            case WHEELS -> DefinitionType.WHEELS;
            case TIRES -> DefinitionType.TIRES;
            case STEERING -> DefinitionType.STEERING;
            case ELECTRONICS -> DefinitionType.ELECTRONICS;
            case EXHAUST -> DefinitionType.EXHAUST;
        };
    }

    @Override
    public String getSerializedName() {
        // Locale.ROOT keeps the name the same under every system locale.
        return name().toLowerCase(Locale.ROOT);
    }

    /** Translatable component name shown on the build screen. */
    public Component displayName() {
        // For example, TIRES looks up "nortatra.slot.tires".
        return Component.translatable("nortatra.slot." + getSerializedName());
    }
}
