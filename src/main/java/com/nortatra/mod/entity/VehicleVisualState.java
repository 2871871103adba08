package com.nortatra.mod.entity;

import com.nortatra.mod.sim.SimMath;
import com.nortatra.mod.sim.VehicleSimulator;
import com.nortatra.mod.vehicle.ResolvedVehicle;

/**
 * All purely visual per-tick dynamics: heave/pitch/roll, suspension travel,
 * wheel spin, steering, gauge needles, and decaying position corrections.
 * Nothing here feeds back into the simulation.
 */
public final class VehicleVisualState {

    /** Accumulated wheel rotation in radians, front axle then rear axle. */
    public float wheelSpinFront;
    /**
     * The *O fields hold the previous tick's values for partial-tick interpolation.
     */
    public float wheelSpinFrontO;
    public float wheelSpinRear;
    public float wheelSpinRearO;
    /** Suspension offset per wheel: ground height relative to the hull, clamped to travel; -travel when airborne. */
    public final float[] suspension = new float[4];
    public final float[] suspensionO = new float[4];

    public float bodyPitch, bodyPitchO;
    public float bodyRoll, bodyRollO;
    public float bodyHeave, bodyHeaveO;
    public float steer, steerO;
    public float handlebar, handlebarO;
    public float speedNeedle, speedNeedleO;
    public float rpmNeedle, rpmNeedleO;

    /** Decaying position correction offsets. */
    public double correctionX;
    public double correctionY;
    public double correctionZ;

    /**
     * NaN until the first tick, so the spawn height is not taken as a step.
     */
    private double lastY = Double.NaN;

    /**
     * Linear blend: partialTick 0 gives the previous tick, and 1 gives the current one.
     */
    public float suspensionAt(int wheel, float partialTick) {
        return suspensionO[wheel] + (suspension[wheel] - suspensionO[wheel]) * partialTick;
    }

    /** One tick of visual smoothing. */
    void tick(VehicleEntity entity, ResolvedVehicle vehicle, double speed,
              double wheelOmegaFront, double wheelOmegaRear,
              float targetSteer, float targetHandlebar, float targetPitch, float targetRoll,
              float targetRpmNeedle) {
        // Wheel rotation from the wheel angular speeds, so tyres and ground agree.
        wheelSpinFrontO = wheelSpinFront;
        wheelSpinRearO = wheelSpinRear;
        // The modulo keeps the angle below one turn. Java's % keeps the sign, so reverse spin
        // stays between -2π and 0.
        wheelSpinFront = (float) ((wheelSpinFront + wheelOmegaFront * VehicleSimulator.TICK_SECONDS) % 6.283185307179586);
        wheelSpinRear = (float) ((wheelSpinRear + wheelOmegaRear * VehicleSimulator.TICK_SECONDS) % 6.283185307179586);
        // Keep the interpolated rotation from spinning backwards across the wrap.
        if (wheelSpinFrontO - wheelSpinFront > Math.PI) wheelSpinFrontO -= 6.2831855F;
        else if (wheelSpinFront - wheelSpinFrontO > Math.PI) wheelSpinFrontO += 6.2831855F;
        if (wheelSpinRearO - wheelSpinRear > Math.PI) wheelSpinRearO -= 6.2831855F;
        else if (wheelSpinRear - wheelSpinRearO > Math.PI) wheelSpinRearO += 6.2831855F;

        steerO = steer;
        steer = targetSteer;
        handlebarO = handlebar;
        handlebar = targetHandlebar;
        bodyPitchO = bodyPitch;
        bodyRollO = bodyRoll;
        bodyPitch = targetPitch;
        bodyRoll = targetRoll;

        bodyHeaveO = bodyHeave;
        double y = entity.getY();
        if (!Double.isNaN(lastY)) {
            double step = y - lastY;
            // Absorb moderate height jumps into the heave offset and let it settle back.
            if (Math.abs(step) > 0.05 && Math.abs(step) < 1.5) {
                bodyHeave -= (float) step;
            }
        }
        lastY = y;
        bodyHeave = (float) SimMath.lag(bodyHeave, 0, VehicleSimulator.TICK_SECONDS, 0.12);

        VehicleTerrain terrain = entity.terrain();
        double travel = vehicle.suspension.travel();
        for (int i = 0; i < 4; i++) {
            suspensionO[i] = suspension[i];
            double target = 0;
            if (terrain.groundFound[i]) {
                // Positive when the ground is higher than the hull base.
                target = SimMath.clamp(terrain.groundHeight[i] - y, -travel, travel);
            } else {
                target = -travel; // airborne → fully extended
            }
            suspension[i] = (float) SimMath.lag(suspension[i], target, VehicleSimulator.TICK_SECONDS, 0.06);
        }

        speedNeedleO = speedNeedle;
        rpmNeedleO = rpmNeedle;
        speedNeedle = (float) SimMath.lag(speedNeedle, Math.abs(speed), VehicleSimulator.TICK_SECONDS, 0.15);
        rpmNeedle = (float) SimMath.lag(rpmNeedle, targetRpmNeedle, VehicleSimulator.TICK_SECONDS, 0.08);

        // Corrections decay instead of snapping.
        correctionX *= 0.6;
        correctionY *= 0.6;
        correctionZ *= 0.6;
    }
}
