/*
 * Produces a VehicleStats summary by running three separate simulations, each on a fresh Run: a
 * full-throttle acceleration run, a braking run, and a speed-holding endurance run that measures
 * fuel use. The braking run reuses a snapshot of the acceleration state at 100 km/h when one
 * exists. Lateral grip is not simulated; it is computed directly from tire, suspension, mode and
 * aero values. Each Run owns its own simulator, state, input and telemetry, so the runs do not
 * share state beyond that copied snapshot.
 */
package com.nortatra.mod.vehicle;

import com.nortatra.mod.sim.ConditionState;
import com.nortatra.mod.sim.DriverInput;
import com.nortatra.mod.sim.DynamicState;
import com.nortatra.mod.sim.Environment;
import com.nortatra.mod.sim.SimMath;
import com.nortatra.mod.sim.SimSettings;
import com.nortatra.mod.sim.Telemetry;
import com.nortatra.mod.sim.VehicleSimulator;
import com.nortatra.mod.vehicle.definition.FuelDefinition;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public final class VehicleEstimator {
    /**
     * This mass is set as environment.extraMass in every Run.
     */
    private static final double DRIVER_MASS = 75.0;
    /**
     * 100 km/h expressed in m/s, about 27.78.
     */
    private static final double HUNDRED_KMH = 100.0 / 3.6;

    private VehicleEstimator() {}

    public static VehicleStats estimate(
        ResolvedVehicle vehicle,
        ResourceLocation fuelId,
        Function<ResourceLocation, FuelDefinition> fuels,
        SimSettings settings
    ) {
        FuelDefinition fuel = fuels.apply(fuelId);
        // If the fuel id has no definition, a density of 0.75 is used.
        double density = fuel != null ? fuel.density() : 0.75;
        double tank = vehicle.chassis.fuelTank();
        double mass = vehicle.totalMass(tank, density, 0.0);

        Run acceleration = new Run(vehicle, fuelId, fuels, settings);
        double zeroToHundred = Double.NaN;
        double speed = 0.0;
        double topSpeed = 0.0;
        double previousCheckSpeed = 0.0;
        DynamicState atHundred = null;
        acceleration.input.throttle = 1.0;
        // The run lasts at most 20 * 180 = 3600 ticks, and can stop earlier when speed plateaus.
        for (int tick = 0; tick < 20 * 180; tick++) {
            acceleration.step(false);
            speed = acceleration.telemetry.forwardSpeed;
            topSpeed = Math.max(topSpeed, speed);
            // Only the first crossing is recorded. The time uses tick + 1 because this tick's step
            // has already run. The state is copied here so braking can start from exactly this
            // point.
            if (Double.isNaN(zeroToHundred) && speed >= HUNDRED_KMH) {
                zeroToHundred = (tick + 1) * VehicleSimulator.TICK_SECONDS;
                atHundred = new DynamicState();
                atHundred.copyFrom(acceleration.state);
            }
            // At ticks 99, 199, 299 and so on, the current speed is compared with the previous
            // checkpoint. After tick 400, a gain under 0.08 m/s ends the run; for example, 49.98
            // to 50.03 m/s at tick 499 stops it, and topSpeed is the highest speed seen.
            if (tick % 100 == 99) {
                if (speed - previousCheckSpeed < 0.08 && tick > 400) {
                    break;
                }
                previousCheckSpeed = speed;
            }
        }

        // If 100 km/h was never reached, braking starts from 95% of top speed, with a minimum of 1
        // m/s. For example, a top speed of 20 m/s gives 19 m/s, reported as 68.4 km/h.
        double brakingFrom = atHundred != null ? HUNDRED_KMH : Math.max(1.0, topSpeed * 0.95);
        Run braking = new Run(vehicle, fuelId, fuels, settings);
        // Without a snapshot, the car is accelerated again until it reaches brakingFrom, for at
        // most 2400 ticks.
        if (atHundred != null) {
            braking.state.copyFrom(atHundred);
        } else {
            braking.input.throttle = 1.0;
            for (int tick = 0; tick < 20 * 120 && braking.telemetry.forwardSpeed < brakingFrom; tick++) {
                braking.step(false);
            }
        }
        braking.input.throttle = 0.0;
        braking.input.brake = 1.0;
        double distance = 0.0;
        // Distance is summed from each tick's horizontal displacement. The loop ends once speed
        // falls below 0.30 m/s, or after 600 ticks.
        for (int tick = 0; tick < 20 * 30; tick++) {
            braking.step(false);
            distance += Math.hypot(braking.telemetry.displacementX, braking.telemetry.displacementZ);
            if (braking.state.speed() < 0.30) {
                break;
            }
        }

        // The target is 80% of top speed, capped at 25 m/s (90 km/h).
        double cruise = Math.min(25.0, topSpeed * 0.80);
        // This copies settings with the second component set to 1.0. The original
        // settings.fuelConsumption() is applied separately in the range formula.
        SimSettings realConsumption = new SimSettings(
            settings.mode(), 1.0, settings.wear(), settings.damage(),
            settings.wearEnabled(), settings.damageEnabled(),
            settings.topSpeedCap(), settings.thermalTimeScale()
        );
        Run endurance = new Run(vehicle, fuelId, fuels, realConsumption);
        double fuelUsed = 0.0;
        double travelled = 0.0;
        for (int tick = 0; tick < 20 * 90; tick++) {
            // This is a proportional controller: throttle = 0.18 + 0.35 × error, clamped to [0,
            // 1]. At 2 m/s below target it gives 0.88; at 1 m/s above it gives -0.17, which clamps
            // to 0.
            double error = cruise - endurance.telemetry.forwardSpeed;
            endurance.input.throttle = SimMath.clamp(0.18 + error * 0.35, 0.0, 1.0);
            double before = endurance.condition.tank.total();
            // Only this run steps with authoritative set to true; the acceleration and braking
            // runs pass false.
            endurance.step(true);
            // The first 900 of the 1800 ticks are not measured; only the second half counts.
            if (tick >= 20 * 45) {
                fuelUsed += before - endurance.condition.tank.total();
                travelled += Math.hypot(endurance.telemetry.displacementX, endurance.telemetry.displacementZ);
            }
            // The tank is topped up by the amount just burned, so every tick starts with the same
            // fuel level.
            endurance.condition.tank.add(fuelId, before - endurance.condition.tank.total());
        }
        // Consumption is fuel per metre × 100000, i.e. per 100 km. For example, 0.06 used over
        // 1000 m gives 6.0. The result is NaN when 1 m or less was travelled.
        double consumption = travelled > 1.0 ? fuelUsed / travelled * 100000.0 : Double.NaN;
        // Range = tank / (consumption × multiplier) × 100, with the multiplier floored at 0.01.
        // For example, a tank of 50 at consumption 6 and multiplier 1 gives about 833.3. A NaN
        // consumption fails the > 0 test, so the range is NaN too.
        double range = consumption > 0.0 ? tank / (consumption * Math.max(0.01, settings.fuelConsumption())) * 100.0 : Double.NaN;

        double weight = mass * 9.81;
        // Dynamic pressure at 100 km/h
        double q = 472.608024691358;
        // Negative lift coefficients produce a positive downforce, scaled by dynamic pressure and
        // frontal area.
        double downforce = -q * vehicle.chassis.aero().frontalArea()
            * (vehicle.chassis.aero().liftFront() + vehicle.chassis.aero().liftRear());
        // The downforce-to-weight ratio is floored at -0.3, so net lift can cut grip by at most
        // 30%. Single-track vehicles get a 0.95 factor and all others 0.93.
        double grip = vehicle.tires.grip().dry()
            * (1.0 + vehicle.suspension.gripBonus())
            * settings.mode().gripMultiplier()
            * (1.0 + Math.max(-0.3, downforce / weight))
            * (vehicle.singleTrack ? 0.95 : 0.93);

        // Power and torque are scaled by the exhaust multiplier, and speeds are converted from m/s
        // to km/h by multiplying by 3.6.
        return new VehicleStats(
            vehicle.engine.peakPowerKw() * vehicle.exhaust.powerMultiplier(),
            vehicle.engine.peakTorque() * vehicle.exhaust.powerMultiplier(),
            mass, zeroToHundred, topSpeed * 3.6, distance, brakingFrom * 3.6,
            grip, consumption, cruise * 3.6, range, tank
        );
    }

    /**
     * One independent simulation: a simulator with its own mutable state, condition, input,
     * environment and telemetry, all reused across every step of that run.
     */
    private static final class Run {
        final VehicleSimulator simulator;
        final DynamicState state = new DynamicState();
        final ConditionState condition;
        final DriverInput input = new DriverInput();
        final Environment environment = new Environment();
        final Telemetry telemetry = new Telemetry();
        final SimSettings settings;

        /**
         * The run starts with a full tank of the requested fuel, the engine running at 90 and idle
         * rpm, and tires at their optimal temperature. Automatic shifting, automatic clutch and
         * traction control are all enabled.
         */
        Run(ResolvedVehicle vehicle, ResourceLocation fuel, Function<ResourceLocation, FuelDefinition> fuels, SimSettings settings) {
            this.settings = settings;
            this.simulator = new VehicleSimulator(vehicle, fuels);
            this.condition = new ConditionState(vehicle.chassis.fuelTank());
            condition.tank.add(fuel, vehicle.chassis.fuelTank());
            condition.running = true;
            condition.engineTemp = 90.0;
            condition.tireTempFront = condition.tireTempRear = vehicle.tires.thermal().optimal();
            simulator.initialise(state, 0.0F);
            state.omegaEngine = SimMath.rpmToRad(vehicle.engine.rpm().idle());
            environment.extraMass = DRIVER_MASS;
            input.autoShift = true;
            input.autoClutch = true;
            input.tractionControl = true;
        }

        /**
         * The environment tick counter advances before each simulator tick, and telemetry is
         * overwritten on every step.
         */
        void step(boolean authoritative) {
            environment.tick++;
            simulator.tick(state, condition, input, environment, settings, authoritative, telemetry);
        }
    }
}
