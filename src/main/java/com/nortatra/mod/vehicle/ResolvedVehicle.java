package com.nortatra.mod.vehicle;

import com.nortatra.mod.data.DefinitionRegistry;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.sim.SimMath;
import com.nortatra.mod.vehicle.definition.BodyDefinition;
import com.nortatra.mod.vehicle.definition.BrakeDefinition;
import com.nortatra.mod.vehicle.definition.ChassisDefinition;
import com.nortatra.mod.vehicle.definition.DifferentialDefinition;
import com.nortatra.mod.vehicle.definition.Drivetrain;
import com.nortatra.mod.vehicle.definition.ElectronicsDefinition;
import com.nortatra.mod.vehicle.definition.EngineDefinition;
import com.nortatra.mod.vehicle.definition.ExhaustDefinition;
import com.nortatra.mod.vehicle.definition.SteeringDefinition;
import com.nortatra.mod.vehicle.definition.SuspensionDefinition;
import com.nortatra.mod.vehicle.definition.TireDefinition;
import com.nortatra.mod.vehicle.definition.TransmissionDefinition;
import com.nortatra.mod.vehicle.definition.WheelDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * A {@link VehicleConfiguration} resolved against the definition registry: every reference has
 * been looked up and the parts' data has been folded together with the body's geometry into the
 * numbers the physics consumes.
 */
public final class ResolvedVehicle {

    public final VehicleConfiguration config;
    public final ChassisDefinition chassis;
    public final BodyDefinition body;
    public final EngineDefinition engine;
    public final TransmissionDefinition transmission;
    public final DifferentialDefinition differential;
    public final SuspensionDefinition suspension;
    public final BrakeDefinition brakes;
    public final WheelDefinition wheels;
    public final TireDefinition tires;
    public final SteeringDefinition steering;
    public final ElectronicsDefinition electronics;
    public final ExhaustDefinition exhaust;

    /** Whether the vehicle has one wheel per axle, and how many wheels each axle carries. */
    public final boolean singleTrack;
    public final int wheelsPerAxle;

    /** Kerb mass without fuel or any occupants, in kilograms. */
    public final double dryMass;

    /** Wheelbase between the two axles, in metres (the bicycle model's length). */
    public final double wheelbase;

    /** Distance from the centre of mass to each axle, in metres. */
    public final double cgToFront;
    public final double cgToRear;

    /** Distance from the ground to the centre of mass, in metres. */
    public final double cgHeight;

    /** Axle track widths in metres (zero for a single-track vehicle). */
    public final double trackFront;
    public final double trackRear;

    /** Driven wheel radius in metres. */
    public final double wheelRadius;

    /** Rotational inertia at the wheels of one axle, in kg·m². */
    public final double axleInertiaFront;
    public final double axleInertiaRear;

    /** Engine rotating inertia in kg·m². */
    public final double engineInertia;

    /**
     * Body moments of inertia per kilogram of mass, in m², to be multiplied by the loaded mass.
     */
    public final double yawInertiaPerKg;
    public final double pitchInertiaPerKg;
    public final double rollInertiaPerKg;

    /** Total roll stiffness front and rear, already including the chassis. */
    public final double rollStiffnessFront;
    public final double rollStiffnessRear;

    /** Total roll damping. */
    public final double rollDamping;

    /** Pitch stiffness and damping about the centre of mass. */
    public final double pitchStiffness;
    public final double pitchDamping;

    /** Fraction of driveline torque reaching the front axle. */
    public final double driveShareFront;
    public final boolean drivesFront;
    public final boolean drivesRear;

    /** Step-up ability, from wheel size and how much the suspension can absorb. */
    public final double stepHeight;

    /** Radiator capacity scaled from peak power, and the engine's heat capacity. */
    public final double radiatorCapacity;
    public final double engineHeatCapacity;

    public final double maxSteerAngle;

    private ResolvedVehicle(VehicleConfiguration config, ChassisDefinition chassis, BodyDefinition body,
                            EngineDefinition engine, TransmissionDefinition transmission,
                            DifferentialDefinition differential, SuspensionDefinition suspension,
                            BrakeDefinition brakes, WheelDefinition wheels, TireDefinition tires,
                            SteeringDefinition steering, ElectronicsDefinition electronics,
                            ExhaustDefinition exhaust) {
        this.config = config;
        this.chassis = chassis;
        this.body = body;
        this.engine = engine;
        this.transmission = transmission;
        this.differential = differential;
        this.suspension = suspension;
        this.brakes = brakes;
        this.wheels = wheels;
        this.tires = tires;
        this.steering = steering;
        this.electronics = electronics;
        this.exhaust = exhaust;

        // Fields are derived in dependency order: wheelsPerAxle before the mass, cgToRear before
        // cgZ, the tracks before roll, and wheelRadius before the inertias.
        Drivetrain drivetrain = config.drivetrain();
        this.singleTrack = chassis.vehicleClass().isSingleTrack();
        this.wheelsPerAxle = singleTrack ? 1 : 2;
        this.drivesFront = drivetrain.drivesFront();
        this.drivesRear = drivetrain.drivesRear();
        // AWD sends 40% of torque to the front and 60% to the rear.
        this.driveShareFront = switch (drivetrain) {
            case FWD -> 1.0;
            case RWD -> 0.0;
            case AWD -> 0.40;
            case FOUR_WD -> 0.50;
        };

        // Mass: the parts you picked, with one differential per driven axle.
        int drivenAxles = (drivesFront ? 1 : 0) + (drivesRear ? 1 : 0);
        int wheelCount = wheelsPerAxle * 2;
        // One differential is counted per driven axle. Wheels and tires are counted twice on a
        // single-track vehicle and four times otherwise; for example, 4 × (10 + 9) kg adds 76 kg.
        this.dryMass = chassis.mass()
                + engine.mass()
                + transmission.mass()
                + differential.mass() * drivenAxles
                + suspension.mass()
                + brakes.mass()
                + (wheels.mass() + tires.mass()) * wheelCount
                + steering.mass()
                + electronics.mass()
                + exhaust.mass();

        BodyDefinition.Axles axles = body.axles();
        this.wheelbase = Math.max(0.5, axles.wheelbase());
        // The distribution is the front axle's share of the weight. At 2.6 m and 0.6, the centre
        // of mass sits 1.04 m behind the front axle and 1.56 m ahead of the rear.
        double distribution = chassis.weightDistribution();
        this.cgToFront = wheelbase * (1.0 - distribution);
        this.cgToRear = wheelbase * distribution;
        // This needs cgToRear, so it must stay after it.
        this.cgZ = axles.rear() + cgToRear;
        this.cgHeight = chassis.cgHeight() + suspension.rideHeight() * 0.5;
        // Zero track on a single-track vehicle removes the spring and damper terms from roll,
        // leaving only the anti-roll term.
        this.trackFront = singleTrack ? 0.0 : Math.max(0.6, axles.trackFront());
        this.trackRear = singleTrack ? 0.0 : Math.max(0.6, axles.trackRear());

        this.wheelRadius = tires.radius();
        // Wheel + tire + brake disc inertia about the axle; rim diameter is given in inches.
        double rimRadius = wheels.diameter() * 0.0254 * 0.5;
        double rim = wheels.mass() * rimRadius * rimRadius * 0.8;
        double tireInertia = tires.mass() * wheelRadius * wheelRadius * 0.9;
        // Brake mass is split evenly across the wheels and treated as sitting at 0.15 m from the
        // axle.
        double brakeRotor = brakes.mass() / wheelCount * 0.15 * 0.15;
        double wheelInertia = rim + tireInertia + brakeRotor;
        // Both axles get the same inertia because every wheel is built from the same parts.
        this.axleInertiaFront = wheelInertia * wheelsPerAxle;
        this.axleInertiaRear = wheelInertia * wheelsPerAxle;
        // The constant keeps engine inertia above zero even when the definition gives none.
        this.engineInertia = engine.character().inertia() + 0.015;

        BodyDefinition.Size size = body.size();
        double length = size.length();
        double width = size.width();
        double height = size.height();
        // Slab approximation from the body's dimensions.
        this.yawInertiaPerKg = singleTrack
                ? (length * length) / 12.0 * 0.8
                : (length * length + width * width) / 12.0 * 0.95;
        this.pitchInertiaPerKg = (length * length + height * height) / 12.0 * 0.8;
        this.rollInertiaPerKg = singleTrack
                ? (height * height) / 3.0
                : (width * width + height * height) / 12.0 * 0.9;

        SuspensionDefinition.Axle front = suspension.front();
        SuspensionDefinition.Axle rear = suspension.rear();
        // A stiffer chassis resists roll; a soft one flexes and leans more.
        double chassisRoll = 0.6 + 0.4 * chassis.rigidity();
        // A spring rate k at each side, t / 2 from the centre, gives k × t² / 2 in total.
        this.rollStiffnessFront = (front.spring() * trackFront * trackFront / 2.0 + front.antiRoll()) * chassisRoll;
        this.rollStiffnessRear = (rear.spring() * trackRear * trackRear / 2.0 + rear.antiRoll()) * chassisRoll;
        this.rollDamping = front.damper() * trackFront * trackFront / 2.0
                + rear.damper() * trackRear * trackRear / 2.0;

        // Pitch couples the two axles through their distance from the centre of mass.
        this.pitchStiffness = wheelsPerAxle * (front.spring() * cgToFront * cgToFront + rear.spring() * cgToRear * cgToRear);
        this.pitchDamping = wheelsPerAxle * (front.damper() * cgToFront * cgToFront + rear.damper() * cgToRear * cgToRear);

        // Bigger wheels and more absorbing suspension climb higher, within fixed bounds.
        this.stepHeight = SimMath.clamp(
                0.6 + wheelRadius * 0.55 + suspension.travel() * suspension.bumpAbsorption() * 1.8,
                1.05, 1.45);

        // For example, 100 kW gives 570.
        this.radiatorCapacity = engine.peakPowerKw() * 1000.0 * 0.0057;
        // For example, 150 kg gives 94000.
        this.engineHeatCapacity = engine.mass() * 460.0 + 25000.0;

        // Definitions give the angle in degrees.
        this.maxSteerAngle = Math.toRadians(steering.maxAngle());
    }

    /** Builds a vehicle from definitions that have already been resolved. */
    public static ResolvedVehicle of(VehicleConfiguration config, ChassisDefinition chassis, BodyDefinition body,
                                     EngineDefinition engine, TransmissionDefinition transmission,
                                     DifferentialDefinition differential, SuspensionDefinition suspension,
                                     BrakeDefinition brakes, WheelDefinition wheels, TireDefinition tires,
                                     SteeringDefinition steering, ElectronicsDefinition electronics,
                                     ExhaustDefinition exhaust) {
        // Skips the registry, so the caller must supply every part non-null.
        return new ResolvedVehicle(config, chassis, body, engine, transmission, differential, suspension,
                brakes, wheels, tires, steering, electronics, exhaust);
    }

    /** The result of resolving a configuration: the vehicle, or the references that are missing. */
    public record Result(Optional<ResolvedVehicle> vehicle, List<String> missing) {}

    /** Resolves a configuration, collecting every missing reference rather than the first one. */
    public static Result resolve(VehicleConfiguration config, DefinitionRegistry registry) {
        List<String> missing = new ArrayList<>();
        ChassisDefinition chassis = lookup(registry, DefinitionType.CHASSIS, config.chassis(), missing);
        // The body is only looked up when the chassis is found. A missing chassis therefore never
        // also reports its body.
        BodyDefinition body = chassis == null ? null : lookup(registry, DefinitionType.BODY, chassis.body(), missing);
        EngineDefinition engine = lookup(registry, DefinitionType.ENGINE, config.engine(), missing);
        TransmissionDefinition transmission = lookup(registry, DefinitionType.TRANSMISSION, config.transmission(), missing);
        DifferentialDefinition differential = lookup(registry, DefinitionType.DIFFERENTIAL, config.differential(), missing);
        SuspensionDefinition suspension = lookup(registry, DefinitionType.SUSPENSION, config.suspension(), missing);
        BrakeDefinition brakes = lookup(registry, DefinitionType.BRAKES, config.brakes(), missing);
        WheelDefinition wheels = lookup(registry, DefinitionType.WHEELS, config.wheels(), missing);
        TireDefinition tires = lookup(registry, DefinitionType.TIRES, config.tires(), missing);
        SteeringDefinition steering = lookup(registry, DefinitionType.STEERING, config.steering(), missing);
        ElectronicsDefinition electronics = lookup(registry, DefinitionType.ELECTRONICS, config.electronics(), missing);
        ExhaustDefinition exhaust = lookup(registry, DefinitionType.EXHAUST, config.exhaust(), missing);
        if (!missing.isEmpty()) {
            return new Result(Optional.empty(), missing);
        }
        return new Result(Optional.of(new ResolvedVehicle(config, chassis, body, engine, transmission,
                differential, suspension, brakes, wheels, tires, steering, electronics, exhaust)), List.of());
    }

    private static <T> T lookup(DefinitionRegistry registry, DefinitionType<T> type, ResourceLocation id, List<String> missing) {
        T definition = registry.get(type, id);
        // Returns null but records the miss; resolve builds nothing unless the list stays empty.
        if (definition == null) {
            missing.add(type.name() + " " + id);
        }
        return definition;
    }

    /** Dry mass plus fuel and any extra load. */
    public double totalMass(double fuelLiters, double fuelDensity, double occupantMass) {
        // For example, 1000 kg dry, 50 L at 0.75 and 75 kg gives 1112.5 kg.
        return dryMass + fuelLiters * fuelDensity + occupantMass;
    }

    /** The texture to render: the configuration's own choice, else the body's. */
    public ResourceLocation texture() {
        return config.texture().orElse(body.texture());
    }

    /**
     * Top speed at the redline in the highest gear, used to scale the dial. CVT ratios are
     * evaluated at their high-speed end.
     */
    public double dialTopSpeed() {
        // The last listed gear is taken as the highest. With no gears and no CVT, a ratio of 1.0
        // is used.
        double ratio = transmission.gears().isEmpty()
                ? transmission.cvt().map(TransmissionDefinition.Cvt::highRatio).orElse(1.0)
                : transmission.gears().get(transmission.gears().size() - 1);
        double overall = Math.max(0.1, ratio * transmission.finalDrive());
        // rpm -> rad/s, then through the overall ratio to speed at the wheel, ignoring slip.
        double omegaRedline = engine.rpm().redline() * Math.PI / 30.0;
        // For example, a 6000 rpm redline is 628.3 rad/s; through 2.8 overall that becomes 224.4
        // rad/s, which times 0.3 m is 67.3. The result never goes below 8.
        return Math.max(8.0, omegaRedline / overall * wheelRadius);
    }

    /** Position of the centre of mass along the body, from the rear axle's offset. */
    public final double cgZ;
}
