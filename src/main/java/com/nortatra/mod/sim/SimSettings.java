/*
 * Holds the simulation tuning values. The effective accessors return zero when wear or damage is
 * disabled, and damage is also scaled by the physics mode's multiplier.
 */
package com.nortatra.mod.sim;

/// Simulation settings.
public record SimSettings(
        PhysicsMode mode,
        double fuelConsumption,
        double wear,
        double damage,
        boolean wearEnabled,
        boolean damageEnabled,
        double topSpeedCap,
        double thermalTimeScale) {

    /**
     * Realistic mode, with 4.0 for fuel consumption, wear and thermal time scale, and 1.0 damage.
     */
    public static final SimSettings DEFAULT =
            new SimSettings(PhysicsMode.REALISTIC, 4.0, 4.0, 1.0, true, true, 0.0, 4.0);

    public double effectiveWear() {
        return wearEnabled ? wear : 0.0;
    }

    public double effectiveDamage() {
        return damageEnabled ? damage * this.mode.damageMultiplier() : 0.0;
    }
}
