/*
 * Advances the engine, clutch or torque converter, gearbox and axles by one substep and handles
 * gear-change requests. Each substep updates boost, any shift in progress, the CVT ratio and
 * clutch engagement, then computes net engine torque and takes one of four paths: disconnected
 * (engine spins freely), torque-converter coupling, locked clutch, or slipping clutch. Every path
 * ends in solveDriven, which runs the shared WheelSolver and writes axle speeds into DynamicState
 * and forces into StepContext. requestShift and autoShift only set pendingGear and shiftTimer;
 * updateShift applies the gear partway through the shift on a later substep.
 */
package com.nortatra.mod.sim;

import static com.nortatra.mod.sim.SimMath.clamp;
import static com.nortatra.mod.sim.SimMath.hashNoise;
import static com.nortatra.mod.sim.SimMath.lag;
import static com.nortatra.mod.sim.SimMath.lerp;
import static com.nortatra.mod.sim.SimMath.moveTowards;
import static com.nortatra.mod.sim.SimMath.radToRpm;
import static com.nortatra.mod.sim.SimMath.rpmToRad;
import static com.nortatra.mod.sim.SimMath.smoothstep;

import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.definition.AspirationSpec;
import com.nortatra.mod.vehicle.definition.AspirationType;
import com.nortatra.mod.vehicle.definition.ClutchType;
import com.nortatra.mod.vehicle.definition.EngineCycle;
import com.nortatra.mod.vehicle.definition.EngineDefinition;
import com.nortatra.mod.vehicle.definition.EngineFuel;
import com.nortatra.mod.vehicle.definition.TransmissionDefinition;
import com.nortatra.mod.vehicle.definition.TransmissionType;

/** Engine → clutch/torque converter → gearbox → drivetrain axle solve. */
final class PowertrainModel {
    /**
     * Clutch engagement change per second: engaging from 0 to 1 takes 0.2 s, releasing takes about
     * 0.0625 s.
     */
    private static final double ENGAGE_RATE = 5.0;
    private static final double RELEASE_RATE = 16.0;
    private final ResolvedVehicle vehicle;
    private final EngineDefinition engine;
    private final TransmissionDefinition gearbox;
    /**
     * One solver instance is reused for every axle solve, so each sequence must call begin before
     * addAxle and solve.
     */
    private final WheelSolver solver = new WheelSolver();
    private final double torqueConverterGain;
    private final double crankTorque;

    PowertrainModel(ResolvedVehicle vehicle) {
        this.vehicle = vehicle;
        this.engine = vehicle.engine;
        this.gearbox = vehicle.transmission;
        // Converter stall speed is the clutch engage rpm when positive, otherwise 2200 rpm.
        double stall = gearbox.clutch().engageRpm() > 0.0 ? gearbox.clutch().engageRpm() : 2_200.0;
        double omegaStall = rpmToRad(stall);
        // Chosen so that the converter's quadratic coupling passes peak torque at stall slip: with
        // 2200 rpm (about 230.4 rad/s) and a 300 peak, the gain is about 300 / 53080 ≈ 0.00565.
        this.torqueConverterGain = engine.torqueCurve().peakTorque() / (omegaStall * omegaStall);
        // Starter torque grows with displacement, for example 2.0 gives 20.0.
        this.crankTorque = engine.displacement() * 9.0 + 2.0;
    }

    /**
     * Returns 0 in neutral and a negative ratio in reverse. Gears above the last listed one use
     * the last ratio, so gear 7 on a six-speed reads index 5.
     */
    double totalRatio(DynamicState state) {
        if (state.gear == 0) return 0.0;
        if (state.gear < 0) return -gearbox.reverse() * gearbox.finalDrive();
        if (gearbox.type() == TransmissionType.CVT) return state.cvtRatio * gearbox.finalDrive();
        int index = Math.min(state.gear, gearbox.gears().size()) - 1;
        return gearbox.gears().get(index) * gearbox.finalDrive();
    }

    /**
     * Unlike totalRatio, reverse comes back positive and CVT forward gears return 0; callers take
     * the absolute rpm, so only the magnitude matters.
     */
    double ratioForGear(int gear) {
        if (gear > 0 && gearbox.type() != TransmissionType.CVT) {
            return gearbox.gears().get(Math.min(gear, gearbox.gears().size()) - 1) * gearbox.finalDrive();
        }
        return gear < 0 ? gearbox.reverse() * gearbox.finalDrive() : 0.0;
    }

    /**
     * The rpm is captured before any update, and the shift and CVT updates run before totalRatio
     * so that the ratio reflects a gear change made in this substep.
     */
    void substep(DynamicState s, ConditionState cond, StepContext c, Telemetry t) {
        double dt = c.dt;
        double rpm = s.rpm();
        updateBoost(s, c, rpm, t);
        updateShift(s, c);
        if (gearbox.type() == TransmissionType.CVT) updateCvt(s, c);

        double r = totalRatio(s);
        double rw = vehicle.wheelRadius;
        double drivenSpeed = drivenSurfaceSpeed(s);
        // Engine rpm implied by the driven wheels through the current ratio; the automatic clutch
        // uses it to judge whether the car is rolling.
        double wheelRpm = Math.abs(radToRpm(drivenSpeed * r / rw));
        updateClutch(s, c, rpm, wheelRpm);

        double engineTorque = engineTorque(s, cond, c, rpm, t);
        c.netEngineTorque = engineTorque;
        ClutchType clutchType = gearbox.clutch().type();
        double transmissionEfficiency = gearbox.efficiency() * c.transmissionEfficiency;
        // A centrifugal clutch gains capacity with engine rpm between its engage and lock speeds.
        // Every other type scales with the engagement fraction s.clutch.
        double clutchCapacity = clutchType == ClutchType.CENTRIFUGAL
                ? gearbox.clutch().maxTorque()
                * smoothstep(gearbox.clutch().engageRpm(), gearbox.clutch().lockRpm(), rpm)
                : gearbox.clutch().maxTorque() * s.clutch;
        clutchCapacity *= c.clutchCapacityFactor;

        // In neutral, or with a friction clutch carrying under 0.5 torque, the engine accelerates
        // on its own torque (never below zero) and the axles are solved with no drive.
        if (r == 0.0 || (clutchType != ClutchType.TORQUE_CONVERTER && clutchCapacity < 0.5)) {
            s.clutchLocked = false;
            s.omegaEngine = Math.max(0.0, s.omegaEngine + engineTorque / vehicle.engineInertia * dt);
            solveAxles(s, c, 0.0, 0.0);
            return;
        }

        // The converter couples through fluid slip until its lock-up clutch engages.
        boolean converter = clutchType == ClutchType.TORQUE_CONVERTER && !s.clutchLocked;
        if (converter) {
            stepTorqueConverter(s, c, engineTorque, r, rw, transmissionEfficiency);
            return;
        }

        // Engine inertia reflected to the wheel surface as a mass: inertia 0.2, ratio 12 and
        // radius 0.3 give 0.2 × 1600 = 320.
        double inertiaAtWheel = vehicle.engineInertia * (r / rw) * (r / rw);
        if (s.clutchLocked) {
            double engineSurfaceSpeed = s.omegaEngine * rw / r;
            double equivalentMass = drivenEquivalentMass();
            // Momentum-weighted speed that the engine and driven wheels share once they are
            // rigidly joined.
            double commonSpeed = (equivalentMass * drivenSpeed + inertiaAtWheel * engineSurfaceSpeed)
                    / (equivalentMass + inertiaAtWheel);
            double drive = engineTorque * r * transmissionEfficiency / rw;
            double oldOmega = s.omegaEngine;
            double oldFront = s.omegaFront;
            double oldRear = s.omegaRear;
            double solved = solveDriven(s, c, commonSpeed, inertiaAtWheel, drive, 0.0);
            double newOmega = solved * r / rw;
            // Torque the clutch must carry to keep the lock: engine torque minus the part that
            // changes the engine's own speed.
            double requiredTorque = engineTorque
                    - vehicle.engineInertia * (newOmega - oldOmega) / dt;
            double lockCapacity = clutchType == ClutchType.TORQUE_CONVERTER
                    ? gearbox.clutch().maxTorque() * c.clutchCapacityFactor : clutchCapacity;
            // The lock holds only when that torque fits within capacity and the engine is not
            // driven backward. Otherwise the trial result is discarded and the step continues as
            // slip.
            if (Math.abs(requiredTorque) <= lockCapacity && newOmega >= 0.0) {
                s.omegaEngine = newOmega;
                c.driveForce = drive;
                return;
            }
            s.clutchLocked = false;
            // The trial solveDriven already overwrote the axle speeds, so they are restored.
            // omegaEngine needs no restore because it is assigned only on success.
            s.omegaFront = oldFront;
            s.omegaRear = oldRear;
            if (clutchType == ClutchType.TORQUE_CONVERTER) {
                stepTorqueConverter(s, c, engineTorque, r, rw, transmissionEfficiency);
                return;
            }
        }

        // Slip in engine rad/s between the crank and the speed the wheels imply.
        double slip = s.omegaEngine - drivenSpeed * r / rw;
        // At zero slip the clutch passes engine torque up to its capacity. With slip it transmits
        // its full capacity in the direction of the slip, as dry friction does.
        double clutchTorque = slip == 0.0
                ? Math.copySign(Math.min(clutchCapacity, Math.abs(engineTorque)), engineTorque)
                : Math.copySign(clutchCapacity, slip);
        double engineOmega = Math.max(0.0, s.omegaEngine
                + (engineTorque - clutchTorque) / vehicle.engineInertia * dt);
        double drive = clutchTorque * r * transmissionEfficiency / rw;
        double solved = solveDriven(s, c, drivenSpeed, 0.0, drive, 0.0);
        double newSlip = engineOmega - solved * r / rw;
        // Heat is |torque × slip| × dt.
        c.clutchEnergy += Math.abs(clutchTorque * slip) * dt;
        c.driveForce = drive;
        // The clutch locks when slip changes sign or drops below 1.5 rad/s, and the engine snaps
        // to the wheel-implied speed so it does not chatter across zero slip.
        if (newSlip * slip <= 0.0 || Math.abs(newSlip) < 1.5) {
            s.clutchLocked = true;
            engineOmega = Math.max(0.0, solved * r / rw);
        }
        s.omegaEngine = engineOmega;
    }

    /**
     * Fluid coupling: transferred torque is gain × slip × |slip|, clamped to ±3 × peak torque. It
     * is multiplied by a factor that starts at 2.0 at stall, falls linearly to 1.0 at a 0.85 speed
     * ratio, and stays at 1.0 above that; a 0.425 ratio gives 1.5.
     */
    private void stepTorqueConverter(DynamicState s, StepContext c, double engineTorque,
            double r, double rw, double transmissionEfficiency) {
        double dt = c.dt;
        double vTurbine = drivenSurfaceSpeed(s);
        double impellerOmega = s.omegaEngine;
        double turbineOmega = vTurbine * r / rw;
        double slip = impellerOmega - turbineOmega;
        double maxTransfer = engine.torqueCurve().peakTorque() * 3.0;
        double transferred = clamp(torqueConverterGain * slip * Math.abs(slip), -maxTransfer, maxTransfer);
        double ratio = impellerOmega > 1.0 ? clamp(turbineOmega / impellerOmega, 0.0, 1.0) : 0.0;
        double multiplication = 1.0 + 1.0 * Math.max(0.0, 1.0 - ratio / 0.85);
        double drive = transferred * multiplication * r * transmissionEfficiency * 0.96 / rw;
        // Derivative of transferred torque with respect to slip, 2 × gain × |slip|, scaled to the
        // wheel surface so the solver can treat the coupling as damping.
        double equivalentGain = 2.0 * torqueConverterGain * Math.abs(slip)
                * multiplication * (r / rw) * (r / rw);
        double engineOmega = Math.max(0.0, s.omegaEngine
                + (engineTorque - transferred) / vehicle.engineInertia * dt);
        solveDriven(s, c, vTurbine, 0.0, drive, equivalentGain);
        c.driveForce = drive;
        // Only 20 % of the converter's slip loss is added to clutch energy.
        c.clutchEnergy += Math.abs(transferred * slip) * dt * 0.2;
        s.omegaEngine = engineOmega;
        // Lock-up engages from second gear up when the speed ratio exceeds 0.9, slip is under 25
        // rad/s and no shift is running.
        if (s.gear >= 2 && ratio > 0.90 && Math.abs(slip) < 25.0 && s.shiftTimer <= 0.0) {
            s.clutchLocked = true;
        }
    }

    /**
     * For all-wheel drive, takes the inertia-weighted mean of the axle speeds: front 10 and rear
     * 12 rad/s with inertias 1 and 3 give 11.5 rad/s, times the radius.
     */
    private double drivenSurfaceSpeed(DynamicState s) {
        double r = vehicle.wheelRadius;
        if (vehicle.drivesFront && vehicle.drivesRear) {
            double inertia = vehicle.axleInertiaFront + vehicle.axleInertiaRear;
            return (s.omegaFront * vehicle.axleInertiaFront + s.omegaRear * vehicle.axleInertiaRear)
                    / inertia * r;
        }
        return (vehicle.drivesFront ? s.omegaFront : s.omegaRear) * r;
    }

    /**
     * Driven axle inertia converted to a linear mass, I / r².
     */
    private double drivenEquivalentMass() {
        double r2 = vehicle.wheelRadius * vehicle.wheelRadius;
        return ((vehicle.drivesFront ? vehicle.axleInertiaFront : 0.0)
                + (vehicle.drivesRear ? vehicle.axleInertiaRear : 0.0)) / r2;
    }

    private void solveAxles(DynamicState s, StepContext c, double drive, double equivalentGain) {
        double speed = drivenSurfaceSpeed(s);
        solveDriven(s, c, speed, 0.0, drive, equivalentGain);
        c.driveForce = drive;
    }

    /**
     * Solves the driven axles as one body at a common surface speed, with any extra mass, drive
     * force and coupling gain, and gives them identical angular speeds. Each undriven axle is then
     * solved on its own with no drive. Forces are indexed in the order the axles were added, front
     * first. Returns the common speed.
     */
    private double solveDriven(DynamicState s, StepContext c, double commonSurfaceSpeed,
            double extraEquivalentMass, double drive, double equivalentGain) {
        double r = vehicle.wheelRadius;
        double r2 = r * r;
        solver.begin(c.dt, drivenEquivalentMass() + extraEquivalentMass, commonSurfaceSpeed,
                drive, equivalentGain);
        if (vehicle.drivesFront) addAxle(c, true, s);
        if (vehicle.drivesRear) addAxle(c, false, s);
        double solved = solver.solve();
        int index = 0;
        if (vehicle.drivesFront) {
            c.fxFront = solver.force(index++);
            s.omegaFront = solved / r;
        }
        if (vehicle.drivesRear) {
            c.fxRear = solver.force(index);
            s.omegaRear = solved / r;
        }
        if (!vehicle.drivesFront) {
            solver.begin(c.dt, vehicle.axleInertiaFront / r2,
                    s.omegaFront * r, 0.0, 0.0);
            addAxle(c, true, s);
            s.omegaFront = solver.solve() / r;
            c.fxFront = solver.force(0);
        }
        if (!vehicle.drivesRear) {
            solver.begin(c.dt, vehicle.axleInertiaRear / r2, s.omegaRear * r, 0.0, 0.0);
            addAxle(c, false, s);
            s.omegaRear = solver.solve() / r;
            c.fxRear = solver.force(0);
        }
        return solved;
    }

    /**
     * Tire capacity is reduced through the tire curve once the previous slip estimate exceeds 1.0.
     * The slip stiffness divides by speed with a 2 floor so it stays finite near standstill. Brake
     * torque becomes force by dividing by the wheel radius, and the handbrake adds to the rear
     * only.
     */
    private void addAxle(StepContext c, boolean front, DynamicState s) {
        double normal = front ? c.loadFront : c.loadRear;
        double grip = front ? c.gripFront : c.gripRear;
        double speed = front ? c.vxFront : c.vxRear;
        double estimatedSlip = front ? s.slipFront : s.slipRear;
        double rawCapacity = grip * normal;
        double capacity = estimatedSlip > 1.0
                ? rawCapacity * TireModel.force(estimatedSlip, c.slideRatio)
                : rawCapacity;
        double tractionCap = front ? c.driveCapFront : c.driveCapRear;
        double gain = rawCapacity * TireModel.INITIAL_SLOPE / c.peakSlipRatio / Math.max(Math.abs(speed), 2.0);
        double brake = front
                ? c.brakeCapacityFront * s.brake * s.absFront
                : c.brakeCapacityRear * s.brake * s.absRear
                        + (c.handbrake ? c.handbrakeTorque : 0.0);
        solver.addAxle(speed, gain, capacity, Math.min(capacity, tractionCap),
                brake / vehicle.wheelRadius, vehicle.wheelRadius);
    }

    /**
     * Friction rises quadratically with k = rpm / 1000, and a cold engine adds up to 35 %: 0.175
     * at 50 degrees, none from 80.
     */
    private double engineTorque(DynamicState s, ConditionState cond, StepContext c,
            double rpm, Telemetry t) {
        double displacement = engine.displacement();
        double k = rpm / 1_000.0;
        boolean twoStroke = engine.cycle() == EngineCycle.TWO_STROKE;
        double warmup = 0.35 * clamp(1.0 - (cond.engineTemp - 20.0) / 60.0, 0.0, 1.0);
        double friction = displacement * (3.2 + 0.9 * k + 0.10 * k * k)
                * engine.character().friction()
                * (twoStroke ? 0.75 : 1.0) * (1.0 + warmup);
        // Pumping loss is linear in rpm, scaled by 0.75 for diesel and 0.35 for two-stroke.
        double pumpingLoss = displacement * 1.6 * k * engine.character().engineBraking()
                * (engine.fuel() == EngineFuel.DIESEL ? 0.75 : 1.0) * (twoStroke ? 0.35 : 1.0);
        // Losses fade to zero as the crank slows below 5 rad/s.
        double lossFade = clamp(s.omegaEngine / 5.0, 0.0, 1.0);
        double indicated = 0.0;
        double effectiveThrottle = 0.0;

        if (cond.running && c.fuelAvailable) {
            effectiveThrottle = s.throttle * s.tractionCut;
            double idle = engine.rpm().idle();
            // Idle governor: below 1.3 × idle, throttle is raised to cover losses plus a
            // proportional term, capped at 0.5. With idle 800 at 600 rpm, the term adds 0.2.
            if (rpm < idle * 1.3) {
                double throttleZeroTorque = Math.max(1.0,
                        engine.torqueCurve().torqueAt(Math.max(rpm, idle * 0.5)) * c.engineOutput
                                + friction);
                double idleThrottle = (friction + pumpingLoss) / throttleZeroTorque;
                double target = clamp(idleThrottle * 1.05 + (idle - rpm) / idle * 0.8, 0.0, 0.5);
                effectiveThrottle = Math.max(effectiveThrottle, target);
            }
            if (s.shiftTimer > 0.0 && !gearbox.type().needsClutchToShift()) {
                effectiveThrottle *= 0.15; // torque interruption during clutchless shift
            }
            // Diesel torque follows throttle linearly; other engines use throttle^0.9, or ^0.7 for
            // two-stroke, so 0.5 gives about 0.616.
            double airControl = engine.fuel() == EngineFuel.DIESEL
                    ? effectiveThrottle : Math.pow(effectiveThrottle, twoStroke ? 0.7 : 0.9);
            // Friction is included so that full throttle still delivers the curve torque after
            // losses are subtracted.
            double maxTorque = engine.torqueCurve().torqueAt(rpm)
                    * (1.0 + s.boost * engine.aspiration().torqueGain())
                    * c.engineOutput + friction;
            indicated = maxTorque * airControl;
            if (c.fuel.misfire() > 0.0) {
                // The noise is keyed by tick and substep. A higher misfire level lowers the
                // threshold, and each misfire cuts torque to 20 %.
                double noise = hashNoise(c.tick * 16L + c.substep);
                if (noise > 1.0 - c.fuel.misfire() * 1.2) { indicated *= 0.20; t.misfire = true; }
            }
            double redline = engine.rpm().redline();
            // Hysteresis: the limiter cuts in above redline and releases below redline minus
            // max(150, 3 %). A 7000 redline releases below 6790.
            if (rpm > redline) s.limiter = true;
            else if (rpm < redline - Math.max(150.0, redline * 0.03)) s.limiter = false;
            if (s.limiter) { indicated = 0.0; t.limiter = true; }
            indicated -= engine.aspiration().parasiticTorque(rpm, redline, engine.torqueCurve().peakTorque());
        }

        // Engine braking grows as the throttle closes.
        double compressionBraking = pumpingLoss * (1.0 - effectiveThrottle);
        // Starter torque falls linearly to zero at 450 rpm and is left out of the telemetry value.
        double starter = cond.cranking ? crankTorque * Math.max(0.0, 1.0 - rpm / 450.0) : 0.0;
        c.combustionTorque = indicated;
        double capacity = engine.torqueCurve().torqueAt(rpm)
                * (1.0 + s.boost * engine.aspiration().torqueGain()) * Math.max(0.01, c.engineOutput) + friction;
        // Records the highest load fraction seen across substeps.
        c.peakLoad = Math.max(c.peakLoad, clamp(indicated / Math.max(1.0, capacity), 0.0, 1.0));
        double indicatedPower = Math.max(0.0, indicated) * s.omegaEngine;
        c.fuelEnergy += indicatedPower * c.dt;
        c.workEnergy += Math.max(0.0, indicated) * s.omegaEngine * c.dt;
        t.engineTorque = indicated - (friction + compressionBraking) * lossFade;
        return indicated - (friction + compressionBraking) * lossFade + starter;
    }

    /**
     * An engine without forced induction always has zero boost. A supercharger follows at a fixed
     * rate; a turbo spools at its lag rate (0.65 × for twin-turbo) and bleeds off at 0.3 × lag,
     * with a 0.05 minimum.
     */
    private void updateBoost(DynamicState s, StepContext c, double rpm, Telemetry t) {
        AspirationSpec spec = engine.aspiration();
        if (!spec.isForced()) { s.boost = 0.0; return; }
        double demand = s.throttle * s.tractionCut;
        double target = spec.steadyBoost(rpm, demand, engine.rpm().redline());
        double rate;
        if (spec.type() == AspirationType.SUPERCHARGER) rate = 0.05;
        else if (target > s.boost) rate = spec.lag() * (spec.type() == AspirationType.TWIN_TURBO ? 0.65 : 1.0);
        else rate = Math.max(0.05, spec.lag() * 0.3);
        // Blow-off is flagged on lift-off: boost above 0.35, throttle target under 0.15 while
        // actual throttle is still above 0.4.
        if (spec.type().isTurbo() && s.boost > 0.35 && c.throttleTarget < 0.15
                && s.throttle > 0.4) t.blowOff = true;
        s.boost = lag(s.boost, target, c.dt, rate);
    }

    /**
     * Returns whether the shift was accepted. A CVT in a forward gear refuses further upshifts,
     * and the target must lie between -1 and the top gear.
     */
    boolean requestShift(DynamicState s, ConditionState cond, int requested, StepContext c,
            PhysicsMode mode, Telemetry t) {
        if (requested == 0 || s.shiftTimer > 0.0) return false;
        if (gearbox.type() == TransmissionType.CVT && s.gear > 0 && requested > 0) return false;
        int maxForward = gearbox.forwardGears();
        int next = s.gear + requested;
        if (next > maxForward) return false;
        if (next < 0 && !gearbox.hasReverse()) return false;
        if (next < -1) return false;

        double vSigned = s.forwardSpeed();
        // Reverse cannot engage above 1 forward speed, and reverse cannot be left while moving
        // backward faster than 1.
        if ((next < 0 && vSigned > 1.0) || (s.gear < 0 && next >= 0 && vSigned < -1.0)) return false;

        if (next > 0 && gearbox.type() != TransmissionType.CVT) {
            // Predicts engine rpm in the target gear; over-rev is refused unless the mode allows
            // stalling, in which case it is only flagged.
            double wheelEngineRpm = Math.abs(radToRpm(
                    drivenSurfaceSpeed(s) * ratioForGear(next) / vehicle.wheelRadius));
            if (wheelEngineRpm > engine.rpm().max() && !mode.allowsStalling()) return false;
            if (wheelEngineRpm > engine.rpm().max()) t.overRev = true;
        }

        // With a manual box, no automatic clutch and the pedal under 60 % down, a gear-to-gear
        // shift grinds, damaging the transmission by 0.010, and is refused.
        if (gearbox.type().needsClutchToShift() && !c.autoClutch && c.clutchPedal < 0.60
                && s.gear != 0 && next != 0) {
            cond.damage(VehicleComponent.TRANSMISSION, 0.010);
            t.grind = true;
            return false;
        }

        s.pendingGear = next;
        // A 0.3 s shift at factor 1 gives timer 0.3 and cooldown 0.65; the cooldown is never below
        // 0.6 s.
        s.shiftTimer = gearbox.shiftTime() * c.shiftTimeFactor;
        s.shiftCooldown = Math.max(0.60, s.shiftTimer + 0.35);
        if (s.shiftTimer <= 0.0) s.gear = next;
        // Converter and clutchless boxes drop lock-up so the new gear starts from a slipping
        // state.
        if (gearbox.clutch().type() == ClutchType.TORQUE_CONVERTER
                || !gearbox.type().needsClutchToShift()) {
            s.clutchLocked = false;
        }
        t.shifted = true;
        return true;
    }

    /**
     * The pending gear engages when the timer crosses half the shift time or reaches zero; with a
     * 0.4 s total it happens on the step that passes 0.2.
     */
    private void updateShift(DynamicState s, StepContext c) {
        if (s.shiftCooldown > 0.0) s.shiftCooldown = Math.max(0.0, s.shiftCooldown - c.dt);
        if (s.shiftTimer <= 0.0) return;
        double total = Math.max(0.001, gearbox.shiftTime() * c.shiftTimeFactor);
        double before = s.shiftTimer;
        s.shiftTimer = Math.max(0.0, s.shiftTimer - c.dt);
        if ((before > total * 0.5 && s.shiftTimer <= total * 0.5 || s.shiftTimer == 0.0)
                && s.gear != s.pendingGear) {
            s.gear = s.pendingGear;
            s.clutchLocked = false;
        }
    }

    /**
     * Only shifts between forward gears of a stepped box, and never during a shift or its
     * cooldown.
     */
    void autoShift(DynamicState s, ConditionState cond, StepContext c, PhysicsMode mode, Telemetry t) {
        if (s.shiftTimer > 0.0 || s.shiftCooldown > 0.0 || s.gear <= 0
                || gearbox.type() == TransmissionType.CVT) return;
        // With the driver working the clutch, only a shift made with the pedal down, which
        // requestShift would not refuse as a grind, is attempted.
        if (gearbox.type().needsClutchToShift() && !c.autoClutch && c.clutchPedal < 0.60) return;
        double rpm = s.rpm();
        double redline = engine.rpm().redline();
        double idle = engine.rpm().idle();
        double load = c.throttleTarget;
        boolean diesel = engine.fuel() == EngineFuel.DIESEL;
        // Upshift rpm rises with load^1.2 from 30 % of the idle-to-redline band (25 % diesel) to
        // 96 % of redline (90 %). With idle 800 and redline 7000, that is 2660 at no load and 6720
        // at full load.
        double upshift = lerp(Math.pow(load, 1.2),
                idle + (redline - idle) * (diesel ? 0.25 : 0.30),
                redline * (diesel ? 0.90 : 0.96));
        // Downshift rpm rises with load from 1.5 × idle to 55 % of redline (45 % diesel).
        double downshift = lerp(load, idle * 1.5, redline * (diesel ? 0.45 : 0.55));
        boolean spinning = t.wheelspin > 1.5;
        boolean braking = c.brakeTarget > 0.1;
        // Upshifts wait for the wheels to grip, the brakes to be off and the clutch to be above 90
        // % engaged.
        if (s.gear < gearbox.forwardGears() && rpm > upshift && !spinning && !braking
                && s.clutch > 0.9) {
            requestShift(s, cond, 1, c, mode, t);
        } else if (s.gear > 1 && rpm < downshift) {
            double targetRpm = Math.abs(radToRpm(
                    drivenSurfaceSpeed(s) * ratioForGear(s.gear - 1) / vehicle.wheelRadius));
            // A downshift is skipped if it would put the engine above 90 % of redline.
            if (targetRpm < redline * 0.9) requestShift(s, cond, -1, c, mode, t);
        }
    }

    /**
     * Converter and centrifugal types stay at full engagement because their capacity is set
     * elsewhere. The automatic clutch opens fully to avoid a stall when both engine and wheels are
     * under 75 % of idle.
     */
    private void updateClutch(DynamicState s, StepContext c, double rpm, double wheelRpm) {
        ClutchType type = gearbox.clutch().type();
        if (type == ClutchType.TORQUE_CONVERTER || type == ClutchType.CENTRIFUGAL) { s.clutch = 1.0; return; }
        double idle = engine.rpm().idle();
        double target;
        if (c.autoClutch && s.gear != 0 && rpm < idle * 0.75 && wheelRpm < idle * 0.75) {
            s.clutch = 0.0; s.clutchLocked = false; return;
        }
        if (s.gear == 0) target = 1.0;
        else if (s.shiftTimer > 0.0 && gearbox.type().needsClutchToShift()) target = 0.0;
        else if (!c.autoClutch) {
            target = 1.0 - c.clutchPedal;
            // Below 60 % of idle, pedal engagement is limited by a smoothstep from 30 % to 60 % of
            // idle, easing the engine away from a stall.
            if (rpm < idle * 0.6) target = Math.min(target, smoothstep(idle * 0.30, idle * 0.60, rpm));
        } else if (wheelRpm >= idle * 1.15) target = 1.0;
        else {
            double bite = idle * 1.02;
            // Launch: the clutch bites at 1.02 × idle and is fully in at a point set by throttle.
            // With idle 800, peak-torque rpm 4000 and half throttle, full = lerp(0.5, 1280, 3600)
            // = 2440.
            double full = Math.max(idle * 1.6, engine.torqueCurve().peakTorqueRpm() * 0.9);
            full = lerp(s.throttle, idle * 1.6, full);
            target = s.throttle > 0.03 || wheelRpm > idle * 0.4
                    ? smoothstep(bite, full, rpm) : 0.0;
        }
        double rate = target > s.clutch ? ENGAGE_RATE : RELEASE_RATE;
        s.clutch = moveTowards(s.clutch, target, rate * c.dt);
        // A nearly open clutch cannot stay locked.
        if (target < 0.999 && s.clutch < 0.999 && s.clutch < 0.05) s.clutchLocked = false;
    }

    /**
     * orElseThrow requires a CVT spec. Target engine rpm goes from 1.4 × idle to peak-power rpm as
     * demand^0.8 rises; the required ratio is that speed divided by wheel rad/s × final drive. For
     * example, 3000 rpm (about 314.2 rad/s) with 50 rad/s and final drive 4 gives about 1.571.
     */
    private void updateCvt(DynamicState s, StepContext c) {
        var cvt = gearbox.cvt().orElseThrow();
        // Neutral and reverse leave the ratio as it is, so the driver can hold neutral; the
        // simulator's controls select first when the driver pulls away from neutral.
        if (s.gear <= 0) return;
        double demand = Math.max(c.throttleTarget, s.throttle);
        double desiredEngineRpm = lerp(Math.pow(demand, 0.8), engine.rpm().idle() * 1.4,
                engine.torqueCurve().peakPowerRpm());
        double wheelRadPerSecond = Math.abs(drivenSurfaceSpeed(s)) / vehicle.wheelRadius;
        // Near standstill the low ratio is used, which also avoids dividing by almost zero.
        double requiredRatio = wheelRadPerSecond < 0.5 ? cvt.lowRatio()
                : rpmToRad(desiredEngineRpm) / (wheelRadPerSecond * gearbox.finalDrive());
        requiredRatio = clamp(requiredRatio,
                Math.min(cvt.lowRatio(), cvt.highRatio()),
                Math.max(cvt.lowRatio(), cvt.highRatio()));
        // An unset ratio of zero or below starts from the low ratio.
        if (s.cvtRatio <= 0.0) s.cvtRatio = cvt.lowRatio();
        s.cvtRatio = moveTowards(s.cvtRatio, requiredRatio, cvt.rate() * c.dt);
    }

    double crankTorque() { return crankTorque; }
}
