package com.nortatra.mod.sim;

import com.nortatra.mod.vehicle.definition.Surface;

/**
 * Per-tick physical conditions read by the physics step.
 */
public final class Environment {

    /**
     * The defaults, grounded on dry tarmac, are what an axle reports until set() is called.
     */
    public static final class AxleContact {
        public boolean grounded = true;
        public Surface surface = Surface.TARMAC;
        public boolean wet;

        public void set(boolean grounded, Surface surface, boolean wet) {
            this.grounded = grounded;
            this.surface = surface;
            this.wet = wet;
        }
    }

    public final AxleContact front = new AxleContact();
    public final AxleContact rear = new AxleContact();

    public double slopePitch;

    public double ambientTemperature = ConditionState.AMBIENT_DEFAULT;
    public double extraMass;
    /** Submersion depth. */
    public double waterDepth;

    public long tick;

    /** True if at least one axle is touching the world. */
    public boolean anyGrounded() {
        // False only when both axles are airborne.
        return front.grounded || rear.grounded;
    }
}
