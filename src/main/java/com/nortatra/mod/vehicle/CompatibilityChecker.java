package com.nortatra.mod.vehicle;

import com.nortatra.mod.data.DefinitionRegistry;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.vehicle.definition.ChassisDefinition;
import com.nortatra.mod.vehicle.definition.ClutchType;
import com.nortatra.mod.vehicle.definition.EngineCycle;
import com.nortatra.mod.vehicle.definition.EngineDefinition;
import com.nortatra.mod.vehicle.definition.EngineFuel;
import com.nortatra.mod.vehicle.definition.FuelCategory;
import com.nortatra.mod.vehicle.definition.FuelDefinition;
import com.nortatra.mod.vehicle.definition.TireDefinition;
import com.nortatra.mod.vehicle.definition.VehicleClass;
import com.nortatra.mod.vehicle.definition.WheelDefinition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Build-time validation: which combinations of parts may go together, and why not. Blocking
 * errors are reserved for combinations that cannot work, and everything merely odd-but-possible
 * is a warning.
 *
 * <p>All messages are translation components, so the player sees the problem in their own
 * language; the checker itself is language-independent.</p>
 */
public final class CompatibilityChecker {

    /**
     * Static checks only; never instantiated.
     */
    private CompatibilityChecker() {}

    /** The severity of one issue. */
    public enum Severity {
        /** Blocks building. */
        ERROR,
        /** Allowed, but the vehicle will not behave as asked. */
        WARNING
    }

    /** One human-readable issue tied to the slot responsible for it. */
    public record Issue(Severity severity, ComponentSlot slot, Component message) {}

    /**
     * Checks a full configuration. References that do not resolve are reported before anything
     * else is attempted.
     */
    public static List<Issue> check(VehicleConfiguration config, ResourceLocation fuelId, DefinitionRegistry registry) {
        List<Issue> issues = new ArrayList<>();
        ResolvedVehicle.Result resolved = ResolvedVehicle.resolve(config, registry);
        // Nothing past this point is checked when a reference is unresolved, because the resolved
        // parts would be null. Every missing reference is filed under the chassis slot, since no
        // part exists to blame.
        if (resolved.vehicle().isEmpty()) {
            for (String miss : resolved.missing()) {
                issues.add(new Issue(Severity.ERROR, ComponentSlot.CHASSIS,
                        Component.translatable("nortatra.compat.missing", miss)));
            }
            return issues;
        }
        ResolvedVehicle v = resolved.vehicle().get();
        ChassisDefinition chassis = v.chassis;
        VehicleClass vehicleClass = chassis.vehicleClass();

        // Parts written for other vehicle classes do not fit.
        requireClass(issues, ComponentSlot.TRANSMISSION, v.transmission.vehicleClasses(), vehicleClass);
        requireClass(issues, ComponentSlot.SUSPENSION, v.suspension.vehicleClasses(), vehicleClass);
        requireClass(issues, ComponentSlot.WHEELS, v.wheels.vehicleClasses(), vehicleClass);
        requireClass(issues, ComponentSlot.TIRES, v.tires.vehicleClasses(), vehicleClass);
        requireClass(issues, ComponentSlot.STEERING, v.steering.vehicleClasses(), vehicleClass);

        if (!chassis.drivetrains().contains(config.drivetrain())) {
            issues.add(error(ComponentSlot.CHASSIS, "nortatra.compat.drivetrain", config.drivetrain().displayName()));
        }

        EngineDefinition engine = v.engine;
        ChassisDefinition.EngineBay bay = chassis.engineBay();
        // Size is compared by enum declaration order, so the size constants must stay ordered from
        // smallest to largest; reordering them changes which engines fit.
        if (engine.size().ordinal() > bay.maxSize().ordinal()) {
            issues.add(error(ComponentSlot.ENGINE, "nortatra.compat.engine_size",
                    engine.size().displayName(), bay.maxSize().displayName()));
        }
        if (engine.cylinders() > bay.maxCylinders()) {
            issues.add(error(ComponentSlot.ENGINE, "nortatra.compat.engine_cylinders",
                    engine.cylinders(), bay.maxCylinders()));
        }
        if (!bay.layouts().contains(engine.layout())) {
            issues.add(error(ComponentSlot.ENGINE, "nortatra.compat.engine_layout", engine.layout().displayName()));
        }
        if (!bay.cycles().contains(engine.cycle())) {
            issues.add(error(ComponentSlot.ENGINE, "nortatra.compat.engine_cycle", engine.cycle().displayName()));
        }

        double torque = engine.peakTorque();
        // The chassis tolerates 30% over its rating before blocking. With a 400 Nm chassis, 401 to
        // 520 Nm is a warning and anything above 520 Nm is an error.
        if (torque > chassis.maxEngineTorque() * 1.3) {
            issues.add(error(ComponentSlot.ENGINE, "nortatra.compat.chassis_torque",
                    Math.round(torque), Math.round(chassis.maxEngineTorque())));
        } else if (torque > chassis.maxEngineTorque()) {
            issues.add(warning(ComponentSlot.ENGINE, "nortatra.compat.chassis_torque_warning",
                    Math.round(torque), Math.round(chassis.maxEngineTorque())));
        }
        // The gearbox only gets 15% headroom: at 300 Nm rated, more than 345 Nm blocks the build.
        if (torque > v.transmission.maxInputTorque() * 1.15) {
            issues.add(error(ComponentSlot.TRANSMISSION, "nortatra.compat.gearbox_torque",
                    Math.round(torque), Math.round(v.transmission.maxInputTorque())));
        } else if (torque > v.transmission.maxInputTorque()) {
            issues.add(warning(ComponentSlot.TRANSMISSION, "nortatra.compat.gearbox_torque_warning",
                    Math.round(torque), Math.round(v.transmission.maxInputTorque())));
        }
        // A torque converter is never reported as slipping; only a rated clutch can be overtaxed.
        ClutchType clutch = v.transmission.clutch().type();
        if (clutch != ClutchType.TORQUE_CONVERTER && torque > v.transmission.clutch().maxTorque()) {
            issues.add(warning(ComponentSlot.TRANSMISSION, "nortatra.compat.clutch_slip",
                    Math.round(v.transmission.clutch().maxTorque())));
        }

        // Single-track vehicles need rear drive; any drivetrain that also drives the rear passes.
        if (vehicleClass.isSingleTrack() && !config.drivetrain().drivesRear()) {
            issues.add(error(ComponentSlot.CHASSIS, "nortatra.compat.single_track_drive"));
        }

        // Wheel and tire must agree on the wheel itself.
        WheelDefinition wheels = v.wheels;
        TireDefinition tires = v.tires;
        // Rims and tires more than 0.1 apart in diameter cannot mount, so the width check runs
        // only once the diameters agree.
        if (Math.abs(wheels.diameter() - tires.diameter()) > 0.1) {
            issues.add(error(ComponentSlot.TIRES, "nortatra.compat.tire_diameter",
                    tires.sizeLabel(), wheels.diameter()));
        } else {
            // A tire is meant for a rim width range; outside it the fit is poor.
            double tireWidthInch = tires.width() / 25.4;
            // A 205 mm tire is about 8.07 in wide, so rims from about 4.04 in to 8.47 in pass
            // without a warning.
            if (wheels.width() < tireWidthInch * 0.5 || wheels.width() > tireWidthInch * 1.05) {
                issues.add(warning(ComponentSlot.TIRES, "nortatra.compat.tire_width",
                        tires.sizeLabel(), wheels.width()));
            }
        }

        // Brake adequacy: total brake force at the tire against 0.75 g at full tank plus a driver.
        double mass = v.totalMass(chassis.fuelTank(), 0.75, 75.0);
        double brakeForce = (v.brakes.frontTorque() + v.brakes.rearTorque()) / v.wheelRadius;
        // Brake torque is turned into force at the tire through the wheel radius. For example,
        // (3000 + 1500) Nm over 0.3 m gives 15000 N, which clears the 11036 N needed for 1500 kg
        // at 0.75 g.
        if (brakeForce < mass * 9.81 * 0.75) {
            issues.add(warning(ComponentSlot.BRAKES, "nortatra.compat.weak_brakes"));
        }

        // Fuel is looked up apart from the vehicle, so a missing fuel is reported alongside all
        // the part checks instead of stopping them.
        FuelDefinition fuel = registry.get(DefinitionType.FUEL, fuelId);
        if (fuel == null) {
            issues.add(error(ComponentSlot.ENGINE, "nortatra.compat.missing", "fuel " + fuelId));
        } else {
            boolean dieselFuel = fuel.category() == FuelCategory.DIESEL;
            // Fuel and engine must be either both diesel or both not diesel; a mismatch in either
            // direction is an error.
            if (dieselFuel != (engine.fuel() == EngineFuel.DIESEL)) {
                issues.add(error(ComponentSlot.ENGINE, "nortatra.compat.fuel_type"));
            } else if (engine.fuel() == EngineFuel.GASOLINE) {
                // Two-stroke engines must be lubricated from the fuel itself.
                boolean twoStroke = engine.cycle() == EngineCycle.TWO_STROKE;
                if (twoStroke && fuel.oilRatio() <= 0.0) {
                    issues.add(error(ComponentSlot.ENGINE, "nortatra.compat.two_stroke_oil"));
                } else if (!twoStroke && fuel.oilRatio() > 0.005) {
                    issues.add(warning(ComponentSlot.ENGINE, "nortatra.compat.oil_in_four_stroke"));
                }
                if (fuel.octane() < engine.minimumOctane()) {
                    issues.add(warning(ComponentSlot.ENGINE, "nortatra.compat.octane",
                            engine.minimumOctane(), fuel.octane()));
                }
            }
        }
        return issues;
    }

    /** Whether no issue blocks building. */
    public static boolean canBuild(List<Issue> issues) {
        // Warnings never block building, and an empty list allows it.
        return issues.stream().noneMatch(issue -> issue.severity() == Severity.ERROR);
    }

    private static void requireClass(List<Issue> issues, ComponentSlot slot, List<VehicleClass> allowed,
                                     VehicleClass vehicleClass) {
        // An empty allowed list rejects every vehicle class.
        if (!allowed.contains(vehicleClass)) {
            issues.add(error(slot, "nortatra.compat.vehicle_class", slot.displayName(), vehicleClass.displayName()));
        }
    }

    private static Issue error(ComponentSlot slot, String key, Object... args) {
        return new Issue(Severity.ERROR, slot, Component.translatable(key, args));
    }

    private static Issue warning(ComponentSlot slot, String key, Object... args) {
        return new Issue(Severity.WARNING, slot, Component.translatable(key, args));
    }
}
