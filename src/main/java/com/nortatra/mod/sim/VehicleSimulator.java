/*
 * Steps one vehicle through a world tick. The constructor builds the powertrain, chassis and
 * condition models from the resolved vehicle. Each tick evaluates the fuel blend and the total
 * mass, lets the condition model set the limits, and maps the driver's pedals and gears. It then
 * runs the substeps and publishes telemetry, and it updates wear and fuel only when the call is
 * authoritative.
 */
package com.nortatra.mod.sim;

import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.definition.ClutchType;
import com.nortatra.mod.vehicle.definition.FuelDefinition;
import com.nortatra.mod.vehicle.definition.TransmissionType;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/**
 * Fixed-step vehicle simulator.  A world tick runs as a fixed sequence of
 * substeps; each substep updates the actuators, prepares the chassis, steps
 * the powertrain and integrates the chassis.  Tick scratch lives in a shared
 * {@link StepContext} field, so only one {@link #tick} call may be in flight
 * at a time.
 */
public final class VehicleSimulator {
    /**
     * Together these split each 0.05 s tick into 10 substeps of 0.005 s.
     */
    public static final double TICK_SECONDS = 0.05;
    public static final int SUBSTEPS = 10;

    /**
     * Seconds a pedal must be held near standstill before auto-shift swaps between reverse and
     * first; at 0.05 s per tick that is 10 consecutive ticks.
     */
    private static final double REVERSE_HOLD = 0.5;

    private final ResolvedVehicle vehicle;
    private final Function<ResourceLocation, FuelDefinition> fuels;
    // per-tick scratch shared by all stages, reused every call
    private final StepContext ctx = new StepContext();

    private final PowertrainModel powertrain;
    private final ChassisDynamics chassis;
    private final ConditionModel condition;

    public VehicleSimulator(ResolvedVehicle vehicle, Function<ResourceLocation, FuelDefinition> fuels) {
        this.vehicle = vehicle;
        this.fuels = fuels;
        this.powertrain = new PowertrainModel(vehicle);
        this.chassis = new ChassisDynamics(vehicle);
        this.condition = new ConditionModel(vehicle);
    }

    public ResolvedVehicle vehicle() { return vehicle; }

    /** Advances the simulation by one world tick. */
    public void tick(DynamicState s, ConditionState c, DriverInput input, Environment env,
                     SimSettings settings, boolean authoritative, Telemetry t) {
        t.resetEvents();
        t.displacementX = 0;
        t.displacementZ = 0;
        ctx.beginTick();
        ctx.dt = TICK_SECONDS / SUBSTEPS;
        ctx.tick = env.tick;

        FuelBlend blend = c.tank.blend(fuels);
        ctx.fuel = FuelEffects.evaluate(vehicle.engine, blend, settings.mode());
        ctx.fuelAvailable = !c.tank.isEmpty() && ctx.fuel.power() > 0.01;
        // When the blend reports no positive density, 0.75 is used so the tank contents still add
        // mass.
        double fuelDensity = blend.density() > 0 ? blend.density() : 0.75;
        ctx.mass = vehicle.totalMass(c.tank.total(), fuelDensity, env.extraMass);

        condition.applyToContext(c, ctx, env, settings);
        // mapControls only narrows ctx.tractionAvailable with an AND, so the value it starts from
        // must already have been set by the call above.
        mapControls(s, c, input, settings.mode(), t);

        // player-requested shift fires immediately
        if (input.shift != 0) {
            powertrain.requestShift(s, c, input.shift, ctx, settings.mode(), t);
        }
        // Shifts are decided once per tick, before any substep runs.
        if (ctx.autoShift) powertrain.autoShift(s, c, ctx, settings.mode(), t);

        // Grip is captured once and restored at the start of each substep, so a reduction a stage
        // makes in one substep does not carry into the next.
        double frozenFront = ctx.gripFront;
        double frozenRear = ctx.gripRear;

        for (int i = 0; i < SUBSTEPS; i++) {
            ctx.substep = i;
            ctx.gripFront = frozenFront;
            ctx.gripRear = frozenRear;
            updateActuators(s);
            chassis.prepare(s, ctx, env);
            if (vehicle.singleTrack) chassis.steerSingleTrack(s, ctx);
            powertrain.substep(s, c, ctx, t);
            chassis.integrate(s, ctx, env, settings, t);
        }

        s.yaw = SimMath.wrapAngle(s.yaw);
        t.forwardSpeed = chassis.forwardSpeed();
        t.rpm = s.rpm();
        t.boost = s.boost;
        t.load = ctx.peakLoad;
        // On single-track vehicles the handlebar reading leans against roll: a steer angle of 0.1
        // with a roll rate of 0.4 reports 0.1 - 0.02 = 0.08.
        t.handlebar = vehicle.singleTrack ? s.steerAngle - 0.05 * s.rollRate : s.steerAngle;

        // Non-authoritative calls still move the vehicle but leave the condition untouched, so
        // fuelFlow below repeats the previous value.
        if (authoritative) {
            condition.update(s, c, ctx, env, settings, blend, t);
        }
        t.fuelFlow = c.fuelFlow;
    }

    private void mapControls(DynamicState s, ConditionState c, DriverInput input, PhysicsMode mode, Telemetry t) {
        TransmissionType type = vehicle.transmission.type();
        var clutchType = vehicle.transmission.clutch().type();
        boolean forcedAssists = mode.forcesAssists();
        ctx.autoShift = forcedAssists || type.shiftsAutomatically() || input.autoShift;
        ctx.autoClutch = forcedAssists || input.autoClutch
            || clutchType == ClutchType.TORQUE_CONVERTER || clutchType == ClutchType.CENTRIFUGAL;
        ctx.tractionAvailable = ctx.tractionAvailable && (forcedAssists || input.tractionControl);
        ctx.clutchPedal = input.clutchPedal;
        ctx.handbrake = input.handbrake;
        ctx.steerInput = input.steer;

        double throttle = input.throttle;
        double brake = input.brake;
        double fwd = s.forwardSpeed();

        // Reverse selection waits while a shift is still timing out.
        if (ctx.autoShift && s.shiftTimer <= 0) {
            boolean nearStop = Math.abs(fwd) < 0.3;
            if (s.gear < 0) {
                // in reverse the pedals swap: brake drives backwards, throttle brakes
                throttle = input.brake;
                brake = input.throttle;
                s.reverseTimer = (nearStop && input.throttle > 0.2 && input.brake < 0.05)
                    ? s.reverseTimer + TICK_SECONDS : 0;
                // In reverse, pressing the throttle pedal at a standstill counts as the hold that
                // returns to first.
                if (s.reverseTimer >= REVERSE_HOLD) { selectGear(s, 1, t); s.reverseTimer = 0; }
            } else {
                // The timer gains 0.05 s on each tick the condition holds and drops to 0 on any
                // tick it fails, so a brief release restarts the count.
                s.reverseTimer = (nearStop && input.brake > 0.2 && input.throttle < 0.05)
                    ? s.reverseTimer + TICK_SECONDS : 0;
                if (vehicle.transmission.hasReverse() && s.reverseTimer >= REVERSE_HOLD) {
                    selectGear(s, -1, t); s.reverseTimer = 0;
                } else if (s.gear == 0 && input.throttle > 0.05) {
                    selectGear(s, 1, t); // pull away from neutral
                }
            }
        }

        // Only in first gear, almost stopped, with both pedals pressed hard.
        if (vehicle.electronics.launchControl() && input.throttle > 0.9 && input.brake > 0.5
            && Math.abs(fwd) < 0.5 && s.gear == 1) {
            // Launch control holds the car on the brakes and keeps the engine
            // near its peak torque rpm with the clutch open.
            double peakRpm = vehicle.engine.torqueCurve().peakTorqueRpm();
            brake = 1.0;
            // Throttle tracks the rpm gap: with a peak of 4500 rpm and the engine at 4100, 0.25 +
            // 400/800 = 0.75; at 4700 it is clamped to 0.
            throttle = SimMath.clamp(0.25 + (peakRpm - s.rpm()) / 800.0, 0.0, 1.0);
            s.clutch = 0;
            s.clutchLocked = false;
        }
        // Applied after every remap, including launch control, so a wrecked vehicle never gets
        // drive throttle.
        if (c.isWrecked()) throttle = 0;
        ctx.throttleTarget = throttle;
        ctx.brakeTarget = brake;
    }

    /** Engages a gear directly; with auto clutch the clutch opens when nearly stopped. */
    private void selectGear(DynamicState s, int gear, Telemetry t) {
        // Reselecting the current gear returns early, without resetting the cooldown or raising
        // the shifted flag.
        if (s.gear == gear) return;
        s.gear = gear;
        s.pendingGear = gear;
        s.clutchLocked = false;
        s.shiftCooldown = 0.8;
        // Below 2.0 forward speed the auto clutch opens, so engaging first or reverse from rest
        // starts disengaged.
        if (ctx.autoClutch && Math.abs(s.forwardSpeed()) < 2.0) {
            s.clutch = 0.0;
        }
        t.shifted = true;
    }

    private void updateActuators(DynamicState s) {
        double dt = ctx.dt;
        // The response is floored at 0.01, so a zero or negative setting never reaches the lag.
        s.throttle = SimMath.lag(s.throttle, ctx.throttleTarget, dt,
            Math.max(0.01, vehicle.engine.character().throttleResponse()));
        // The brake moves at most 8 per second, which is 0.04 per substep, so going from 0 to full
        // takes 25 substeps, about 2.5 ticks.
        s.brake = SimMath.moveTowards(s.brake, ctx.brakeTarget, dt * 8.0);
        if (vehicle.singleTrack) return; // single-track steering is handled by the chassis

        double speed = Math.abs(s.forwardSpeed());
        // Reaches 1 at a speed of 27.8, and any faster speed adds no further reduction.
        double norm = SimMath.clamp(speed / 27.8, 0.0, 1.0);
        double reduction = vehicle.steering.speedSensitivity() * norm * (1.0 + 0.45 * ctx.stability);
        // The reduction is capped at 0.85, so at least 15% of the lock remains. For example, a
        // sensitivity of 0.5 at full speed and stability 1 gives 0.725, leaving 27.5%.
        double maxSteer = vehicle.maxSteerAngle * (1.0 - Math.min(0.85, reduction));
        double target = shapeSteer(ctx.steerInput, vehicle.steering.progressive()) * maxSteer;
        double rate = Math.toRadians(vehicle.steering.rate());
        // The configured rate is in degrees per second and is applied per substep.
        s.steerAngle = SimMath.moveTowards(s.steerAngle, target, rate * dt);
    }

    private static double shapeSteer(double in, double curve) {
        // Blends a linear and a cubic response by the curve value, then restores the sign. An
        // input of 0.5 with a curve of 0.5 gives 0.25 + 0.0625 = 0.3125.
        return Math.signum(in) * (Math.abs(in) * (1 - curve) + Math.abs(in * in * in) * curve);
    }

    /** Resets spawn state: yaw, neutral gear, open clutch, lowest CVT ratio, full traction and ABS. */
    public void initialise(DynamicState s, float yawDegrees) {
        s.yaw = Math.toRadians(yawDegrees);
        s.gear = 0;
        s.pendingGear = 0;
        s.clutch = 0;
        // Vehicles without a CVT get a ratio of 0.
        s.cvtRatio = vehicle.transmission.cvt().map(cvt -> cvt.lowRatio()).orElse(0.0);
        s.tractionCut = 1.0;
        s.absRear = 1.0;
        s.absFront = 1.0;
    }
}
