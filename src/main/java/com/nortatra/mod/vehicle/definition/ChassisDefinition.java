package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * The chassis part: the mass, handling, structure and aerodynamics a machine is built around.
 *
 * <p>Every field that changes how the car <em>drives</em> beyond the core figures is optional
 * with a default.
 *
 * @param vehicleClass           the class this chassis belongs to
 * @param body                   the default body mounted on it
 * @param mass                   unladen mass
 * @param weightDistribution     static load share, 0.2 … 0.8
 * @param cgHeight               height of the centre of gravity
 * @param rigidity               0 (soft) … 1 (stiff)
 * @param durability             crash-damage modifier
 * @param maxEngineTorque        the most engine torque this chassis accepts
 * @param engineBay              which engines will physically fit
 * @param fuelTank               tank capacity
 * @param maxLean                maximum lean angle, 0 … 70
 * @param materials              materials used to craft the chassis
 */
public record ChassisDefinition(
        VehicleClass vehicleClass,
        ResourceLocation body,
        double mass,
        double weightDistribution,
        double cgHeight,
        Aero aero,
        double rigidity,
        double durability,
        double maxEngineTorque,
        EngineBay engineBay,
        List<Drivetrain> drivetrains,
        double fuelTank,
        double maxLean,
        List<SizedIngredient> materials
) implements VehiclePart {

    /** Aerodynamics: drag, frontal area and lift per axle. */
    public record Aero(double drag, double frontalArea, double liftFront, double liftRear) {

        /**
         * Drag and frontal area are required and positive. Lift is limited to -5 … 1, so downforce
         * can reach five times the largest positive lift. Both default to 0.
         */
        public static final Codec<Aero> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                DefinitionCodecs.POSITIVE.fieldOf("drag").forGetter(Aero::drag),
                DefinitionCodecs.POSITIVE.fieldOf("frontal_area").forGetter(Aero::frontalArea),
                // Negative lift is downforce.
                Codec.doubleRange(-5.0, 1.0).optionalFieldOf("lift_front", 0.0).forGetter(Aero::liftFront),
                Codec.doubleRange(-5.0, 1.0).optionalFieldOf("lift_rear", 0.0).forGetter(Aero::liftRear)
        ).apply(instance, Aero::new));
    }

    /** What fits under the bonnet: the largest size, the cylinder ceiling, the allowed layouts and cycles. */
    public record EngineBay(
            EngineSize maxSize,
            int maxCylinders,
            List<CylinderLayout> layouts,
            List<EngineCycle> cycles
    ) {
        /**
         * max_cylinders must be 1 … 24. layouts is required, but an empty list still decodes.
         * Omitted cycles allow every EngineCycle value.
         */
        public static final Codec<EngineBay> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                EngineSize.CODEC.fieldOf("max_size").forGetter(EngineBay::maxSize),
                Codec.intRange(1, 24).fieldOf("max_cylinders").forGetter(EngineBay::maxCylinders),
                CylinderLayout.CODEC.listOf().fieldOf("layouts").forGetter(EngineBay::layouts),
                // Defaults to every engine cycle.
                EngineCycle.CODEC.listOf().optionalFieldOf("cycles", List.of(EngineCycle.values()))
                        .forGetter(EngineBay::cycles)
        ).apply(instance, EngineBay::new));
    }

    /**
     * Required: vehicle_class, body, mass, weight_distribution (0.2 … 0.8), cg_height, aero,
     * max_engine_torque, engine_bay, drivetrains and fuel_tank. Defaults apply to the rest:
     * rigidity 0.7, durability 1.0, max_lean 0, no materials. An empty drivetrains list still
     * decodes.
     */
    public static final Codec<ChassisDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            VehicleClass.CODEC.fieldOf("vehicle_class").forGetter(ChassisDefinition::vehicleClass),
            ResourceLocation.CODEC.fieldOf("body").forGetter(ChassisDefinition::body),
            DefinitionCodecs.POSITIVE.fieldOf("mass").forGetter(ChassisDefinition::mass),
            Codec.doubleRange(0.2, 0.8).fieldOf("weight_distribution").forGetter(ChassisDefinition::weightDistribution),
            DefinitionCodecs.POSITIVE.fieldOf("cg_height").forGetter(ChassisDefinition::cgHeight),
            Aero.CODEC.fieldOf("aero").forGetter(ChassisDefinition::aero),
            DefinitionCodecs.UNIT.optionalFieldOf("rigidity", 0.7).forGetter(ChassisDefinition::rigidity),
            DefinitionCodecs.POSITIVE.optionalFieldOf("durability", 1.0).forGetter(ChassisDefinition::durability),
            DefinitionCodecs.POSITIVE.fieldOf("max_engine_torque").forGetter(ChassisDefinition::maxEngineTorque),
            EngineBay.CODEC.fieldOf("engine_bay").forGetter(ChassisDefinition::engineBay),
            // Required: the drivetrain layouts this chassis supports.
            Drivetrain.CODEC.listOf().fieldOf("drivetrains").forGetter(ChassisDefinition::drivetrains),
            DefinitionCodecs.POSITIVE.fieldOf("fuel_tank").forGetter(ChassisDefinition::fuelTank),
            Codec.doubleRange(0.0, 70.0).optionalFieldOf("max_lean", 0.0).forGetter(ChassisDefinition::maxLean),
            DefinitionCodecs.MATERIALS.optionalFieldOf("materials", List.of()).forGetter(ChassisDefinition::materials)
    ).apply(instance, ChassisDefinition::new));
}
