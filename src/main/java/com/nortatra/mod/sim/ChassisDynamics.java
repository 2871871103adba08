/*
 * Computes one simulation step of vehicle body motion: axle loads, grip, drive capacity and wheel
 * speeds, then the integration of velocity, yaw, roll, pitch and wheelie, plus slip and brake
 * energy, ABS and traction control. prepare must run before integrate in each step, because
 * integrate reuses the body-frame speeds it caches and the loads, grip and contact speeds it
 * writes into StepContext. integrate in turn stores the inertial acceleration that the next
 * prepare turns into load transfer, so longitudinal transfer lags by one step. steerSingleTrack
 * also reads the forward speed cached by prepare.
 */
package com.nortatra.mod.sim;

import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.definition.ChassisDefinition;
import com.nortatra.mod.vehicle.definition.Surface;

/**
 * Rigid-body dynamics of the vehicle body: velocity and orientation, roll,
 * pitch, dynamic wheel loads and slip state.
 *
 * <p>{@link #prepare} computes loads and reference speeds from the state, then
 * {@link #integrate} advances the state.</p>
 */
final class ChassisDynamics {
    /**
     * Sea-level air density in kg/m³, used for both lift and drag.
     */
    private static final double AIR_DENSITY = 1.225;
    /**
     * Largest fractional grip loss from lateral load transfer; because the ratio in
     * loadSensitivity is capped at 1, grip never drops below 0.82 of its value.
     */
    private static final double LOAD_SENSITIVITY = 0.18;
    /**
     * Weight of the instantaneous acceleration transfer when it is blended with the
     * suspension-spring transfer on two-track vehicles.
     */
    private static final double INSTANT_TRANSFER = 0.35;

    private final ResolvedVehicle vehicle;
    /**
     * Set from the tyre definition at construction and overwritten from the step context on every
     * prepare; the slip angle is in radians.
     */
    private double peakSlipAngle;
    private double peakSlipRatio;
    private double slideRatio;
    /**
     * Body-frame speeds from the last prepare; integrate uses these rather than recomputing them
     * after it changes the velocity.
     */
    private double forward;
    private double lateral;
    /**
     * Longitudinal acceleration without gravity from the last integrate; it starts at zero and is
     * read by the next prepare and by the pitch and wheelie updates.
     */
    private double inertialLongitudinal;
    /**
     * Per-axle load shifted between the left and right wheels by body roll; always non-negative
     * because the roll moment is taken as an absolute value.
     */
    private double lateralTransferFront;
    private double lateralTransferRear;
    private double downforceFront;
    private double downforceRear;

    ChassisDynamics(ResolvedVehicle vehicle) {
        this.vehicle = vehicle;
        peakSlipAngle = Math.toRadians(vehicle.tires.grip().peakSlipAngle());
        peakSlipRatio = vehicle.tires.grip().peakSlipRatio();
        slideRatio = vehicle.tires.grip().slideRatio();
    }

    void prepare(DynamicState s, StepContext ctx, Environment env) {
        peakSlipAngle = ctx.peakSlipAngle;
        peakSlipRatio = ctx.peakSlipRatio;
        slideRatio = ctx.slideRatio;
        double sin = Math.sin(s.yaw);
        double cos = Math.cos(s.yaw);
        // Projects world velocity onto the body axes: forward is (-sin, cos) and right is (-cos,
        // -sin) in x/z, matching the basis used in integrate; at yaw 0 with velocityZ 10, forward
        // is 10 and lateral 0.
        forward = -sin * s.velocityX + cos * s.velocityZ;
        lateral = -cos * s.velocityX - sin * s.velocityZ;

        // Aerodynamic lift per axle, added to the axle loads below.
        ChassisDefinition.Aero aero = vehicle.chassis.aero();
        // Dynamic pressure; at 20 m/s it is 0.5 × 1.225 × 400 = 245 Pa. A negative lift
        // coefficient gives positive downforce.
        double q = 0.5 * AIR_DENSITY * forward * forward;
        downforceFront = -q * aero.frontalArea() * aero.liftFront();
        downforceRear = -q * aero.frontalArea() * aero.liftRear();

        // Only the weight component normal to the slope loads the tyres.
        double weight = ctx.mass * 9.81 * Math.cos(env.slopePitch);
        double wheelbase = vehicle.wheelbase;
        // Static split by lever arms: with a 2.5 m wheelbase and the CG 1.0 m ahead of the rear
        // axle, the front carries 40% of the weight.
        double staticFront = weight * vehicle.cgToRear / wheelbase;
        double staticRear = weight * vehicle.cgToFront / wheelbase;
        double springTransfer =
                (vehicle.pitchStiffness * s.pitch + vehicle.pitchDamping * s.pitchRate) / wheelbase;
        // Uses the acceleration from the previous step, since the current one is only known after
        // integrate.
        double instantTransfer =
                ctx.mass * inertialLongitudinal * vehicle.cgHeight / wheelbase;
        // Example: 1000 N of instantaneous transfer and 600 N of spring transfer give 350 + 390 =
        // 740 N.
        double transfer =
                INSTANT_TRANSFER * instantTransfer + (1.0 - INSTANT_TRANSFER) * springTransfer;
        if (vehicle.singleTrack) {
            // Single-track vehicles use only the instantaneous acceleration
            // transfer, which also drives the wheelie kinematics.
            transfer = instantTransfer;
        }
        // Positive transfer moves load from the front to the rear axle.
        double front = staticFront - transfer + downforceFront;
        double rear = staticRear + transfer + downforceRear;
        // While a wheel is lifted, its load goes to the other axle; only positive load is moved,
        // so a negative value is not subtracted from the axle still on the ground.
        if (vehicle.singleTrack && s.wheelie > 0.01) {
            rear += Math.max(0.0, front);
            front = 0.0;
        } else if (vehicle.singleTrack && s.wheelie < -0.01) {
            front += Math.max(0.0, rear);
            rear = 0.0;
        }
        // Axles not in contact carry no load, and negative loads are clamped to zero.
        ctx.loadFront = env.front.grounded ? Math.max(0.0, front) : 0.0;
        ctx.loadRear = env.rear.grounded ? Math.max(0.0, rear) : 0.0;

        if (!vehicle.singleTrack) {
            double rollStiffness = vehicle.rollStiffnessFront + vehicle.rollStiffnessRear;
            double moment = Math.abs(rollStiffness * s.roll + vehicle.rollDamping * s.rollRate);
            // The divisor is at least 1, so zero total stiffness gives a front share of 0 instead
            // of a division by zero.
            double shareFront = vehicle.rollStiffnessFront / Math.max(1.0, rollStiffness);
            lateralTransferFront =
                    moment * shareFront / vehicle.trackFront;
            lateralTransferRear =
                    moment * (1.0 - shareFront) / vehicle.trackRear;
        } else {
            lateralTransferFront = 0.0;
            lateralTransferRear = 0.0;
        }

        // Kinematic longitudinal speeds at the wheel contact points.
        double steer = s.steerAngle;
        double cosSteer = Math.cos(steer);
        double sinSteer = Math.sin(steer);
        // Adds the yaw-rate contribution at the front axle, then projects onto the steered wheel
        // heading.
        double frontLateral = lateral + vehicle.cgToFront * s.yawRate;
        ctx.vxFront = forward * cosSteer + frontLateral * sinSteer;
        // The unsteered rear wheel rolls at the body forward speed, because yaw rate adds only
        // lateral speed at the rear axle.
        ctx.vxRear = forward;

        // A non-driven axle uses full locking, so its capacity is simply grip times load plus
        // preload.
        double lockFront = vehicle.drivesFront
                ? vehicle.differential.effectiveLocking(ctx.diffLock) : 1.0;
        double lockRear = vehicle.drivesRear
                ? vehicle.differential.effectiveLocking(ctx.diffLock) : 1.0;
        // Capacity is computed from grip before load sensitivity is applied below; swapping these
        // steps would reduce drive capacity twice.
        ctx.driveCapFront = driveCapacity(
                ctx.gripFront, ctx.loadFront, lateralTransferFront, lockFront);
        ctx.driveCapRear = driveCapacity(
                ctx.gripRear, ctx.loadRear, lateralTransferRear, lockRear);

        // Scales the context grip in place, so integrate, stability assist and locking yaw moment
        // all see the reduced value.
        ctx.gripFront *= loadSensitivity(ctx.loadFront, lateralTransferFront);
        ctx.gripRear *= loadSensitivity(ctx.loadRear, lateralTransferRear);
    }

    /** Empirical load sensitivity, bounded so it becomes a taper, not a sign flip. */
    private double loadSensitivity(double axleLoad, double transfer) {
        // Single-track vehicles and nearly unloaded axles have no lateral transfer taper.
        if (vehicle.singleTrack || axleLoad <= 1.0) {
            return 1.0;
        }
        // Example: a 4000 N axle with 1000 N of transfer gives a ratio of 0.5 and a factor of 1 −
        // 0.18 × 0.25 = 0.955.
        double ratio = Math.min(1.0, 2.0 * transfer / axleLoad);
        return 1.0 - LOAD_SENSITIVITY * ratio * ratio;
    }

    /**
     * Weakest-wheel contribution plus the share added by differential locking,
     * with the differential preload on top.
     */
    private double driveCapacity(double grip, double load, double transfer, double locking) {
        if (vehicle.singleTrack) {
            return grip * load;
        }
        // Each wheel carries load/2 ± transfer, so load − 2·transfer is twice the lighter wheel's
        // load, which is the limit with no locking. Example: grip 1, load 4000, transfer 1000 and
        // locking 0.5 give 2000 + 2000 × 0.5 = 3000 N, plus preload torque divided by wheel
        // radius.
        double lighterWheels = grip * Math.max(0.0, load - 2.0 * transfer);
        double full = grip * load;
        return lighterWheels + (full - lighterWheels) * locking
                + vehicle.differential.preload() / vehicle.wheelRadius;
    }

    /** Integrates body motion and accumulates tyre slip and brake energy. */
    void integrate(
            DynamicState s, StepContext ctx, Environment env,
            SimSettings settings, Telemetry t) {
        double dt = ctx.dt;
        double steer = s.steerAngle;
        double cosSteer = Math.cos(steer);
        double sinSteer = Math.sin(steer);
        // Lateral speeds at each axle; the front one is rotated into the steered wheel's frame.
        double frontLateral = lateral + vehicle.cgToFront * s.yawRate;
        double vyFront = -forward * sinSteer + frontLateral * cosSteer;
        double vyRear = lateral - vehicle.cgToRear * s.yawRate;

        double radius = vehicle.wheelRadius;
        // Slip ratio with a 2 m/s floor on the denominator so it stays finite near standstill; a
        // wheel surface speed of 11 m/s over the ground at 10 m/s gives 0.1.
        double kappaFront = (s.omegaFront * radius - ctx.vxFront)
                / Math.max(Math.abs(ctx.vxFront), 2.0);
        double kappaRear = (s.omegaRear * radius - ctx.vxRear)
                / Math.max(Math.abs(ctx.vxRear), 2.0);
        // A 3 m/s floor keeps slip angles from swinging to ±90° at crawling speeds.
        double alphaFront = Math.atan2(vyFront, Math.max(Math.abs(ctx.vxFront), 3.0));
        double alphaRear = Math.atan2(vyRear, Math.max(Math.abs(ctx.vxRear), 3.0));

        // Peak lateral force is grip times load; lateralForce also stores the combined slip in the
        // state.
        ctx.fyFront = lateralForce(
                ctx.gripFront * ctx.loadFront, alphaFront, kappaFront, true, s);
        ctx.fyRear = lateralForce(
                ctx.gripRear * ctx.loadRear, alphaRear, kappaRear, false, s);

        double sin = Math.sin(s.yaw);
        double cos = Math.cos(s.yaw);
        ChassisDefinition.Aero aero = vehicle.chassis.aero();
        // forward·|forward| keeps drag opposing motion in either direction.
        double drag = 0.5 * AIR_DENSITY * forward * Math.abs(forward)
                * aero.drag() * aero.frontalArea();
        double rollingCoefficient = vehicle.tires.rollingResistance()
                + averageSurfaceResistance(env);
        // The sign factor ramps over ±0.3 m/s, so rolling resistance fades to zero at standstill
        // instead of flipping sign; at 0.15 m/s half the force applies.
        double rolling = rollingCoefficient * (ctx.loadFront + ctx.loadRear)
                * SimMath.clamp(forward / 0.3, -1.0, 1.0);
        double gravity = -ctx.mass * 9.81 * Math.sin(env.slopePitch);

        // Rotates front tyre forces from the wheel frame into the body frame.
        double frontForward = ctx.fxFront * cosSteer - ctx.fyFront * sinSteer;
        double frontRight = ctx.fxFront * sinSteer + ctx.fyFront * cosSteer;
        double tyreForward = frontForward + ctx.fxRear;
        // Gravity enters the total force; it is subtracted again below to
        // obtain the inertial (felt) acceleration.
        double totalForward = tyreForward - drag - rolling + gravity;
        double totalRight = frontRight + ctx.fyRear;
        double yawMoment = vehicle.cgToFront * frontRight - vehicle.cgToRear * ctx.fyRear
                + lockingYawMoment(s, ctx);

        double accelForward = totalForward / ctx.mass;
        double accelRight = totalRight / ctx.mass;
        // The gravity-free acceleration drives load transfer, pitch, wheelie and the reported
        // longitudinal G.
        inertialLongitudinal =
                (totalForward - gravity) / ctx.mass;

        double fx = -sin;
        double fz = cos;
        double rx = -cos;
        double rz = -sin;
        // Converts body-frame acceleration back to world x/z using the same axes as prepare.
        s.velocityX += (accelForward * fx + accelRight * rx) * dt;
        s.velocityZ += (accelForward * fz + accelRight * rz) * dt;

        double yawInertia = vehicle.yawInertiaPerKg * ctx.mass;
        boolean grounded = env.anyGrounded();
        if (grounded) {
            // Yaw inertia scales with mass through a per-kilogram factor.
            s.yawRate += yawMoment / yawInertia * dt;
        } else {
            // No tyre is in contact: the yaw rate only decays slowly.
            s.yawRate *= Math.exp(-dt * 0.5);
        }
        // These corrections run before yaw is integrated, so the heading uses the corrected yaw
        // rate.
        applyStabilityAssist(s, ctx, grounded, dt);
        stabiliseLowSpeed(s, ctx, grounded);
        applySpeedCap(s, settings);
        s.yaw += s.yawRate * dt;

        // Displacement uses the updated velocity, while distance uses the forward speed cached by
        // prepare.
        t.displacementX += s.velocityX * dt;
        t.displacementZ += s.velocityZ * dt;
        ctx.distance += Math.abs(forward) * dt;

        if (vehicle.singleTrack) {
            integrateLean(s, ctx, dt);
            integrateWheelie(s, ctx, env, dt, t);
        } else {
            double rollInertia = vehicle.rollInertiaPerKg * ctx.mass;
            // Lateral acceleration times CG height rolls the body against the combined roll
            // springs and damper.
            double rollAccel =
                    (-ctx.mass * accelRight * vehicle.cgHeight
                            - (vehicle.rollStiffnessFront + vehicle.rollStiffnessRear) * s.roll
                            - vehicle.rollDamping * s.rollRate) / rollInertia;
            s.rollRate += rollAccel * dt;
            s.roll += s.rollRate * dt;
        }

        double pitchInertia = vehicle.pitchInertiaPerKg * ctx.mass;
        // For single-track vehicles only a quarter of the inertial pitching moment acts on the
        // body pitch.
        double pitchAccel =
                (ctx.mass * inertialLongitudinal * vehicle.cgHeight
                        * (vehicle.singleTrack ? 0.25 : 1.0)
                        - vehicle.pitchStiffness * s.pitch
                        - vehicle.pitchDamping * s.pitchRate) / pitchInertia;
        s.pitchRate += pitchAccel * dt;
        s.pitch += s.pitchRate * dt;

        double slipSpeedFront = Math.abs(s.omegaFront * radius - ctx.vxFront);
        double slipSpeedRear = Math.abs(s.omegaRear * radius - ctx.vxRear);
        // Slip energy is force times sliding speed: the longitudinal force times
        // wheel-versus-ground speed, plus the lateral force times the axle's lateral speed.
        ctx.slipEnergyFront +=
                (Math.abs(ctx.fxFront) * slipSpeedFront
                        + Math.abs(ctx.fyFront * vyFront)) * dt;
        ctx.slipEnergyRear +=
                (Math.abs(ctx.fxRear) * slipSpeedRear
                        + Math.abs(ctx.fyRear * vyRear)) * dt;
        // Brake energy is wheel speed times applied brake torque, reduced by the ABS factor; the
        // rear also adds handbrake torque.
        ctx.brakeEnergyFront +=
                Math.abs(s.omegaFront) * ctx.brakeCapacityFront * s.brake
                        * s.absFront * dt;
        ctx.brakeEnergyRear +=
                Math.abs(s.omegaRear)
                        * (ctx.brakeCapacityRear * s.brake * s.absRear
                                + (ctx.handbrake ? ctx.handbrakeTorque : 0.0)) * dt;

        // The aids use the slip ratios from the start of the step.
        updateAids(s, ctx, kappaFront, kappaRear, t);

        t.slipFront = s.slipFront;
        t.slipRear = s.slipRear;
        // A value of 1 means the larger slip angle has reached the peak slip angle.
        t.sliding = Math.max(Math.abs(alphaFront), Math.abs(alphaRear)) / peakSlipAngle;
        // The rear is used if it is driven, otherwise the front; all-wheel drive takes the larger.
        double drivenKappa = vehicle.drivesRear ? kappaRear : kappaFront;
        if (vehicle.drivesFront && vehicle.drivesRear) {
            drivenKappa = Math.max(kappaFront, kappaRear);
        }
        // Counts only slip in the direction of travel, treating zero speed as forward; a slip
        // ratio of 0.2 with a peak of 0.1 reports 2.
        t.wheelspin =
                Math.max(0.0, drivenKappa * Math.signum(forward == 0.0 ? 1.0 : forward))
                        / peakSlipRatio;
        t.longitudinalG = inertialLongitudinal / 9.81;
        t.lateralG = accelRight / 9.81;
        t.frontLoad = ctx.loadFront;
        t.rearLoad = ctx.loadRear;
    }

    private double lateralForce(
            double peak, double alpha, double kappa, boolean front, DynamicState s) {
        // Slip angle and slip ratio are normalised to their peaks and combined as a vector; the
        // lateral share of the force is normalisedAlpha/combined. Example: both at 0.5 of peak
        // give a combined value of 0.707, of which 0.707 acts laterally.
        double normalisedAlpha = alpha / peakSlipAngle;
        double normalisedKappa = kappa / peakSlipRatio;
        double combined = Math.sqrt(
                normalisedAlpha * normalisedAlpha + normalisedKappa * normalisedKappa);
        if (front) {
            // Slip is stored even when no force results below.
            s.slipFront = combined;
        } else {
            s.slipRear = combined;
        }
        if (combined < 1e-6 || peak <= 0.0) {
            return 0.0;
        }
        // The negative sign makes the force oppose the slip angle.
        return -peak * TireModel.force(combined, slideRatio)
                * normalisedAlpha / combined;
    }

    /** Blends the yaw rate towards the grip-limited kinematic target. */
    private void applyStabilityAssist(
            DynamicState s, StepContext ctx, boolean grounded, double dt) {
        double strength = ctx.stability;
        if (strength <= 0.0 || !grounded || vehicle.singleTrack) {
            return;
        }
        double speed = Math.abs(forward);
        if (speed < 3.0) {
            // Low speeds are handled by stabiliseLowSpeed.
            return;
        }
        // Kinematic bicycle yaw rate v·tan(δ)/L, capped at the grip-limited rate μg/v; at 20 m/s
        // with grip 1 the cap is about 0.49 rad/s.
        double kinematic = forward * Math.tan(s.steerAngle) / vehicle.wheelbase;
        double sustainable =
                Math.min(ctx.gripFront, ctx.gripRear) * 9.81 / speed;
        double target = SimMath.clamp(kinematic, -sustainable, sustainable);
        // Blend factor 1 − exp(−2.5·strength·dt); strength 1 at dt 0.02 moves about 4.9% of the
        // way towards the target per step.
        s.yawRate = SimMath.lerp(
                1.0 - Math.exp(-dt * strength * 2.5), s.yawRate, target);
    }

    private double averageSurfaceResistance(Environment env) {
        Surface frontSurface = env.front.surface;
        Surface rearSurface = env.rear.surface;
        // Mean of the two contact surfaces, added to the tyre coefficient whether or not the
        // wheels are grounded.
        return (frontSurface.rollingResistance() + rearSurface.rollingResistance()) * 0.5;
    }

    /** Approximate yaw moment resisting rotation from differential locking. */
    private double lockingYawMoment(DynamicState s, StepContext ctx) {
        if (vehicle.singleTrack) {
            return 0.0;
        }
        double locking = vehicle.differential.effectiveLocking(ctx.diffLock);
        // Share of centre-coupling resistance by drivetrain; other layouts get none.
        double centre = switch (vehicle.config.drivetrain()) {
            case FOUR_WD -> 0.5;
            case AWD -> 0.15;
            default -> 0.0;
        };
        double moment = 0.0;
        double speed = Math.max(Math.abs(forward), 2.0);
        if (vehicle.drivesRear && locking > 0.0) {
            double track = vehicle.trackRear;
            // yawRate·track/2 is each wheel's speed difference from the axle centre; dividing by
            // speed·peakSlipRatio makes tanh saturate once that difference reaches about peak
            // slip, and the resulting moment opposes the yaw rate.
            double scrub = Math.tanh(s.yawRate * track / (2.0 * speed * peakSlipRatio));
            moment -= locking * ctx.gripRear * ctx.loadRear * track * 0.5 * scrub;
        }
        if (vehicle.drivesFront && locking > 0.0) {
            double track = vehicle.trackFront;
            double scrub = Math.tanh(s.yawRate * track / (2.0 * speed * peakSlipRatio));
            moment -= locking * ctx.gripFront * ctx.loadFront * track * 0.5 * scrub;
        }
        if (centre > 0.0) {
            // Centre coupling uses the speed difference between the axles along the wheelbase and
            // is limited by the weaker axle's grip force.
            double scrub =
                    Math.tanh(s.yawRate * vehicle.wheelbase / (4.0 * speed * peakSlipRatio));
            moment -= centre * Math.min(ctx.gripFront * ctx.loadFront,
                    ctx.gripRear * ctx.loadRear) * vehicle.trackFront * 0.25 * scrub;
        }
        return moment;
    }

    /** Blends towards kinematic motion at low speed and holds the vehicle at rest. */
    private void stabiliseLowSpeed(DynamicState s, StepContext ctx, boolean grounded) {
        if (!grounded) {
            return;
        }
        double sin = Math.sin(s.yaw);
        double cos = Math.cos(s.yaw);
        // Recomputed from the velocity just integrated, unlike the cached forward and lateral
        // speeds.
        double u = -sin * s.velocityX + cos * s.velocityZ;
        double w = -cos * s.velocityX - sin * s.velocityZ;
        double speed = Math.sqrt(u * u + w * w);
        if (speed < 3.0) {
            // A smoothstep weight between 0.3 and 3 m/s mixes the kinematic yaw rate and a damped
            // lateral speed (scaled by 0.2 at the low end) with the dynamic values.
            double blend = SimMath.smoothstep(0.3, 3.0, speed);
            double kinematicYaw = u * Math.tan(s.steerAngle) / vehicle.wheelbase;
            s.yawRate = SimMath.lerp(blend, kinematicYaw, s.yawRate);
            w *= SimMath.lerp(blend, 0.2, 1.0);
            s.velocityX = -sin * u - cos * w;
            s.velocityZ = cos * u - sin * w;
        }

        // Total brake and handbrake torque expressed as a holding force at the tyre.
        double brakeHold =
                (ctx.brakeCapacityFront * s.brake + ctx.brakeCapacityRear * s.brake
                        + (ctx.handbrake ? ctx.handbrakeTorque : 0.0)) / vehicle.wheelRadius;
        // The vehicle is pinned, wheels included, only when it is nearly still and the brakes can
        // hold more than the drive force.
        if (speed < 0.12 && Math.abs(ctx.driveForce) < brakeHold + 40.0
                && brakeHold > Math.abs(ctx.driveForce)) {
            s.velocityZ = 0.0;
            s.velocityX = 0.0;
            s.yawRate = 0.0;
            s.omegaRear = 0.0;
            s.omegaFront = 0.0;
        } else if (speed < 0.04 && Math.abs(ctx.driveForce) < 30.0) {
            // Remove residual creep near standstill.
            s.velocityZ = 0.0;
            s.velocityX = 0.0;
            s.yawRate = 0.0;
        }
    }

    private void applySpeedCap(DynamicState s, SimSettings settings) {
        // A non-positive cap disables the limit.
        if (settings.topSpeedCap() <= 0.0) {
            return;
        }
        double speed = s.speed();
        if (speed > settings.topSpeedCap()) {
            // Scales the velocity while keeping its direction: a cap of 50 at a speed of 60
            // multiplies it by 0.833.
            double scale = settings.topSpeedCap() / speed;
            s.velocityX *= scale;
            s.velocityZ *= scale;
        }
    }

    /** Single-track steering angle, blending direct steer with lean-derived steer. */
    void steerSingleTrack(DynamicState s, StepContext ctx) {
        double speed = Math.abs(forward);
        // Lean steering fades in between 1.5 and 6 m/s; below that the rider steers directly.
        double availability = SimMath.smoothstep(1.5, 6.0, speed);
        // The lean whose tangent is 95% of grip, with grip floored at 0.2; grip 1 gives about 0.76
        // rad.
        double gripLimit = Math.atan(Math.max(0.2,
                Math.min(ctx.gripFront, ctx.gripRear)) * 0.95);
        // The chassis limit is at least 5° and never above the grip limit.
        double maxLean = Math.min(Math.toRadians(Math.max(5.0, vehicle.chassis.maxLean())),
                gripLimit);
        double leanTarget = ctx.steerInput * maxLean * availability;
        ctx.leanTarget = leanTarget;

        // A lean angle sustains a turn rate of g·tan(roll)/v, signed by direction of travel; the
        // geometric steer that produces that rate is then derived from the wheelbase.
        double turnRate = 9.81 * Math.tan(s.roll)
                / Math.max(speed, 2.0)
                * Math.signum(forward == 0.0 ? 1.0 : forward);
        double leanSteer =
                Math.atan(turnRate * vehicle.wheelbase / Math.max(speed, 0.5));
        double directSteer = ctx.steerInput * vehicle.maxSteerAngle;
        double target = SimMath.lerp(availability, directSteer, leanSteer);
        // The steering angle moves towards the clamped target at the steering rate, converted from
        // degrees per second.
        s.steerAngle = SimMath.moveTowards(
                s.steerAngle,
                SimMath.clamp(target, -vehicle.maxSteerAngle, vehicle.maxSteerAngle),
                Math.toRadians(vehicle.steering.rate()) * ctx.dt);
    }

    /** Second-order damped lean dynamics towards the lean target. */
    private void integrateLean(DynamicState s, StepContext ctx, double dt) {
        double speed = Math.abs(forward);
        // Natural frequency of 7 rad/s at 160 kg, with mass floored at 60 kg and scaled by a speed
        // factor clamped to 0.5–1.4; at 160 kg and 12.5 m/s it is exactly 7.
        double naturalFrequency = 7.0 * Math.sqrt(160.0 / Math.max(60.0, ctx.mass))
                * SimMath.clamp(0.5 + speed / 25.0, 0.5, 1.4);
        double damping = 0.85;
        // Critically damped-style spring and damper with damping ratio 0.85 pulling roll towards
        // the lean target.
        double accel = naturalFrequency * naturalFrequency * (ctx.leanTarget - s.roll)
                - 2.0 * damping * naturalFrequency * s.rollRate;
        s.rollRate += accel * dt;
        s.roll += s.rollRate * dt;
        // Near standstill, lean is lagged towards upright and lean rate decays by 10% per call.
        if (speed < 1.0) {
            s.roll = SimMath.lag(s.roll, 0.0, dt, 0.25);
            s.rollRate *= 0.9;
        }
    }

    /** Wheelie and stoppie rotation about the rear or front contact patch. */
    private void integrateWheelie(
            DynamicState s, StepContext ctx, Environment env, double dt, Telemetry t) {
        double staticFront = ctx.mass * 9.81 * vehicle.cgToRear / vehicle.wheelbase;
        double staticRear = ctx.mass * 9.81 * vehicle.cgToFront / vehicle.wheelbase;
        double transfer =
                ctx.mass * inertialLongitudinal * vehicle.cgHeight / vehicle.wheelbase;
        double h = vehicle.cgHeight;
        // Rotation about the rear contact starts once inertial transfer would lift the front while
        // the rear is grounded, and continues while the angle is positive.
        if (s.wheelie > 0.0 || (staticFront - transfer < 0.0 && env.rear.grounded)) {
            double arm = vehicle.cgToRear;
            // Point-mass inertia about the contact patch at distance √(h² + arm²), increased by
            // 10%.
            double inertia = ctx.mass * (h * h + arm * arm) * 1.1;
            double angle = s.wheelie;
            // The inertial moment lifts the front while gravity pulls it down; the gravity lever
            // arm shrinks as the angle grows and reaches zero at atan(arm/h).
            double torque = ctx.mass * inertialLongitudinal * h * Math.cos(angle)
                    - ctx.mass * 9.81
                    * (arm * Math.cos(angle) - h * Math.sin(angle));
            s.wheelieRate += torque / inertia * dt;
            s.wheelie += s.wheelieRate * dt;
            // On landing the angle and rate reset; a descent faster than 2.5 rad/s flags a hard
            // landing.
            if (s.wheelie <= 0.0) {
                if (s.wheelieRate < -2.5) {
                    t.bottomedOut = true;
                }
                s.wheelie = 0.0;
                s.wheelieRate = 0.0;
            }
            // At the 1.25 rad limit, any further upward rate is removed.
            if (s.wheelie > 1.25) {
                s.wheelie = 1.25;
                s.wheelieRate = Math.min(0.0, s.wheelieRate);
            }
        } else if (s.wheelie < 0.0
                || (staticRear + transfer < 0.0 && env.front.grounded)) {
            double arm = vehicle.cgToFront;
            double inertia = ctx.mass * (h * h + arm * arm) * 1.1;
            double angle = -s.wheelie;
            double torque = -ctx.mass * inertialLongitudinal * h * Math.cos(angle)
                    - ctx.mass * 9.81
                    * (arm * Math.cos(angle) - h * Math.sin(angle));
            s.wheelieRate -= torque / inertia * dt;
            s.wheelie += s.wheelieRate * dt;
            if (s.wheelie >= 0.0) {
                s.wheelie = 0.0;
                s.wheelieRate = 0.0;
            }
            if (s.wheelie < -0.9) {
                s.wheelie = -0.9;
                s.wheelieRate = Math.max(0.0, s.wheelieRate);
            }
        }
    }

    /** Rate-limited slip-ratio ABS and slip-triggered traction control. */
    private void updateAids(
            DynamicState s, StepContext ctx, double kappaFront, double kappaRear, Telemetry t) {
        double dt = ctx.dt;
        if (ctx.absAvailable && s.brake > 0.05) {
            // ABS releases at 14 per second down to 0.1 when braking slip exceeds 1.2 times peak
            // above 1.5 m/s, and reapplies at 7 per second; at dt 0.01 that is −0.14 or +0.07 per
            // step.
            s.absFront = kappaFront < -peakSlipRatio * 1.2 && Math.abs(ctx.vxFront) > 1.5
                    ? Math.max(0.1, s.absFront - dt * 14.0)
                    : Math.min(1.0, s.absFront + dt * 7.0);
            s.absRear = kappaRear < -peakSlipRatio * 1.2 && Math.abs(ctx.vxRear) > 1.5
                    ? Math.max(0.1, s.absRear - dt * 14.0)
                    : Math.min(1.0, s.absRear + dt * 7.0);
            if (s.absFront < 0.97 || s.absRear < 0.97) {
                t.absActive = true;
            }
        } else {
            // Without braking or ABS, full brake pressure is restored immediately.
            s.absRear = 1.0;
            s.absFront = 1.0;
        }

        // Non-driven axles count as −1, so they never trigger traction control.
        double drivenKappa = Math.max(
                vehicle.drivesFront ? kappaFront : -1.0, vehicle.drivesRear ? kappaRear : -1.0);
        // Near standstill the floored denominators inflate slip ratios, so the threshold rises
        // from 1.5 to 4 times peak.
        boolean spinning = Math.abs(forward) > 0.5
                ? drivenKappa > peakSlipRatio * 1.5
                : drivenKappa > peakSlipRatio * 4.0;
        boolean wheelieLimit = ctx.wheelieControl && s.wheelie > 0.18;
        if ((ctx.tractionAvailable && spinning) || wheelieLimit) {
            // The drive cut falls at 4 per second to a floor of 0.25 and recovers at the same
            // rate.
            s.tractionCut = Math.max(0.25, s.tractionCut - dt * 4.0);
            t.tractionActive = true;
        } else {
            s.tractionCut = Math.min(1.0, s.tractionCut + dt * 4.0);
        }
    }

    /** Signed local forward speed computed in the last {@link #prepare}. */
    double forwardSpeed() {
        // Not updated by integrate, so it reflects the velocity before the step's integration.
        return forward;
    }
}
