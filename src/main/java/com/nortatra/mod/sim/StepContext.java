/*
 * Holds the working values for one simulator tick. Inputs and resolved limits are filled before
 * the substep loop, and the stages then read and write the per-substep chassis figures. The energy
 * and distance accumulators sum over the whole tick until beginTick zeroes them again.
 */
package com.nortatra.mod.sim;

/**
 * Mutable scratch shared by the physics stages: control inputs, environment,
 * resolved per-substep grip/drive figures and accumulated energies.
 */
final class StepContext {
    /**
     * Substep length in seconds; the simulator sets 0.05 / 10 = 0.005 at the start of every tick.
     */
    double dt;
    long tick;
    int substep;
    double mass;

    // resolved environment
    double gripFront;
    double gripRear;
    double peakSlipAngle;
    double peakSlipRatio;
    double slideRatio;
    double stability;
    double brakeCapacityFront;
    double brakeCapacityRear;
    double handbrakeTorque;
    double engineOutput;
    double coolingFactor;
    double shiftTimeFactor;
    double transmissionEfficiency;
    double clutchCapacityFactor;
    /**
     * Starts as NO_FUEL, so the field is never null before the first tick replaces it with the
     * evaluated blend.
     */
    FuelEffects fuel = FuelEffects.NO_FUEL;
    boolean fuelAvailable;
    boolean absAvailable;
    boolean tractionAvailable;
    boolean wheelieControl;
    boolean autoShift;
    boolean autoClutch;
    double throttleTarget;
    double brakeTarget;
    double steerInput;
    double clutchPedal;
    boolean handbrake;
    boolean diffLock;

    // chassis working state (per substep)
    double steerTarget;
    double leanTarget;
    double loadFront;
    double loadRear;
    double driveCapFront;
    double driveCapRear;
    double vxFront;
    double vxRear;
    double fxFront;
    double fxRear;
    double fyFront;
    double fyRear;
    double driveForce;
    double combustionTorque;
    double netEngineTorque;

    // energy accumulated during the current bookkeeping window
    double brakeEnergyFront;
    double brakeEnergyRear;
    double slipEnergyFront;
    double slipEnergyRear;
    double clutchEnergy;
    double fuelEnergy;
    double workEnergy;
    double peakLoad;
    double distance;

    /**
     * Clears only the accumulators, leaving inputs and chassis state as they were. Call it once
     * per tick, before the substeps, so the sums cover just that tick.
     */
    void beginTick() {
        brakeEnergyFront = brakeEnergyRear = 0;
        slipEnergyFront = slipEnergyRear = 0;
        clutchEnergy = fuelEnergy = workEnergy = 0;
        peakLoad = 0;
        distance = 0;
    }
}
