/*
 * Carries the readings that one simulator tick produces. The caller owns the instance and passes
 * it into tick, which clears the event flags and displacement first and then refills the values.
 */
package com.nortatra.mod.sim;

/**
 * Snapshot of the simulation produced each tick.
 */
public final class Telemetry {
    public double forwardSpeed;
    public double rpm;
    public double load;
    public double boost;
    public double longitudinalG;
    public double lateralG;
    public double slipFront;
    public double slipRear;
    public double wheelspin;
    public double sliding;
    public boolean absActive;
    public boolean tractionActive;
    public boolean limiter;
    public boolean blowOff;
    public boolean stalled;
    public boolean shifted;
    public boolean overRev;
    public boolean bottomedOut;
    public boolean misfire;
    public boolean grind;
    public double fuelFlow;
    public double handlebar;
    public double displacementX;
    public double displacementZ;
    public double frontLoad;
    public double rearLoad;
    public double engineTorque;

    /** Resets per-tick event flags; called at the start of every simulation step. */
    public void resetEvents() {
        // The limiter flag and all numeric readings are not touched here; they keep their last
        // values until a stage writes them again.
        grind = stalled = shifted = overRev = bottomedOut = false;
        blowOff = misfire = absActive = tractionActive = false;
    }
}
