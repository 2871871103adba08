/*
 * Defines the fixed set of definition kinds, each pairing a name with the codec that parses its
 * JSON. Each constant adds itself to a shared list as it is created, so all() returns the kinds in
 * declaration order. That is also the order in which a reload scans, decodes and reports them. The
 * name is also used to derive the data-pack directory and the translation key prefix, and byName
 * looks types up by it.
 */
package com.nortatra.mod.data;

import com.nortatra.mod.vehicle.definition.BodyDefinition;
import com.nortatra.mod.vehicle.definition.BrakeDefinition;
import com.nortatra.mod.vehicle.definition.ChassisDefinition;
import com.nortatra.mod.vehicle.definition.DifferentialDefinition;
import com.nortatra.mod.vehicle.definition.ElectronicsDefinition;
import com.nortatra.mod.vehicle.definition.EngineDefinition;
import com.nortatra.mod.vehicle.definition.ExhaustDefinition;
import com.nortatra.mod.vehicle.definition.FuelDefinition;
import com.nortatra.mod.vehicle.definition.SteeringDefinition;
import com.nortatra.mod.vehicle.definition.SuspensionDefinition;
import com.nortatra.mod.vehicle.definition.TireDefinition;
import com.nortatra.mod.vehicle.definition.TransmissionDefinition;
import com.nortatra.mod.vehicle.definition.VehiclePreset;
import com.nortatra.mod.vehicle.definition.WheelDefinition;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Every kind of data-driven vehicle definition. Each type maps to a folder under
 * {@code data/<namespace>/nortatra/<name>/} inside a data pack.
 */
public final class DefinitionType<T> {
    /**
     * This list must be declared before the constants. Static fields initialize in source order,
     * and register would otherwise add to a null list and fail class initialization.
     */
    private static final List<DefinitionType<?>> ALL = new ArrayList<>();

    public static final DefinitionType<FuelDefinition> FUEL = register("fuel", FuelDefinition.CODEC);
    public static final DefinitionType<BodyDefinition> BODY = register("body", BodyDefinition.CODEC);
    public static final DefinitionType<ChassisDefinition> CHASSIS =
            register("chassis", ChassisDefinition.CODEC);
    public static final DefinitionType<EngineDefinition> ENGINE = register("engine", EngineDefinition.CODEC);
    public static final DefinitionType<TransmissionDefinition> TRANSMISSION =
            register("transmission", TransmissionDefinition.CODEC);
    public static final DefinitionType<DifferentialDefinition> DIFFERENTIAL =
            register("differential", DifferentialDefinition.CODEC);
    public static final DefinitionType<SuspensionDefinition> SUSPENSION =
            register("suspension", SuspensionDefinition.CODEC);
    public static final DefinitionType<BrakeDefinition> BRAKES = register("brakes", BrakeDefinition.CODEC);
    public static final DefinitionType<WheelDefinition> WHEELS = register("wheels", WheelDefinition.CODEC);
    public static final DefinitionType<TireDefinition> TIRES = register("tires", TireDefinition.CODEC);
    public static final DefinitionType<SteeringDefinition> STEERING =
            register("steering", SteeringDefinition.CODEC);
    public static final DefinitionType<ElectronicsDefinition> ELECTRONICS =
            register("electronics", ElectronicsDefinition.CODEC);
    public static final DefinitionType<ExhaustDefinition> EXHAUST = register("exhaust", ExhaustDefinition.CODEC);
    public static final DefinitionType<VehiclePreset> PRESET = register("preset", VehiclePreset.CODEC);

    /**
     * DefinitionType has no equals override, so map keys and lookups compare types by identity.
     * Because the constructor is private, the constants are the only instances.
     */
    private final String name;
    private final Codec<T> codec;

    private DefinitionType(String name, Codec<T> codec) {
        this.name = name;
        this.codec = codec;
    }

    /**
     * Appending here is what makes a type visible to the reload and validation loops. A constant
     * created without register would never be loaded.
     */
    private static <T> DefinitionType<T> register(String name, Codec<T> codec) {
        DefinitionType<T> type = new DefinitionType<>(name, codec);
        ALL.add(type);
        return type;
    }

    public static List<DefinitionType<?>> all() {
        // Returns a read-only view over the live list, so callers cannot add types.
        return Collections.unmodifiableList(ALL);
    }

    public static DefinitionType<?> byName(String name) {
        // Searches linearly in registration order and matches names exactly, including case.
        // Returns null when no type has that name.
        for (DefinitionType<?> type : ALL) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }

    public String name() {
        return name;
    }

    /**
     * decode runs this codec on each JSON file of this type. Its output is stored untyped and cast
     * back to T on lookup.
     */
    public Codec<T> codec() {
        return codec;
    }

    public String directory() {
        // Example: "engine" gives "nortatra/engine", so files come from
        // data/<namespace>/nortatra/engine/.
        return "nortatra/" + name;
    }

    public String translationKey(ResourceLocation id) {
        // Example: ENGINE with id example:sports/v8 gives "nortatra.engine.example.sports.v8".
        // Path slashes become dots.
        return "nortatra." + name + "." + id.getNamespace() + "."
                + id.getPath().replace('/', '.');
    }

    @Override
    public String toString() {
        return name;
    }
}
