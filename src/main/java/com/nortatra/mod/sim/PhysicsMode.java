package com.nortatra.mod.sim;

import com.nortatra.mod.vehicle.definition.NamedEnum;
import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** Global physics mode. */
public enum PhysicsMode implements NamedEnum {
    /**
     * Argument order: grip, damage, stalling, forceAssists, fuelMistakeSeverity, slipTolerance,
     * slideFloor, stability. The constructor assigns them in a different order, so match by name.
     */
    ARCADE(1.45D, 0.15D, false, true, 0.25D, 1.8D, 0.92D, 1.0D),
    /**
     * slideFloor and stability are 0 here and in SIMULATION: no grip floor while sliding and no
     * artificial yaw damping.
     */
    REALISTIC(1.0D, 1.0D, false, false, 1.0D, 1.0D, 0.0D, 0.0D),
    SIMULATION(1.0D, 1.25D, true, false, 1.5D, 0.95D, 0.0D, 0.0D);

    /**
     * Built from values(), so each constant is encoded and decoded by its serialized name.
     */
    public static final Codec<PhysicsMode> CODEC = StringRepresentable.fromEnum(PhysicsMode::values);

    private final double gripMultiplier;
    private final double damageMultiplier;
    private final boolean stalling;
    private final boolean forceAssists;
    /** Severity multiplier for fuel mistakes. */
    private final double fuelMistakeSeverity;
    /** Tyre slip under which the slide-grip floor applies. */
    private final double slipTolerance;
    /** Minimum grip factor (0..1) while sliding under {@link #slipTolerance}. */
    private final double slideFloor;
    /** Yaw-damp multiplier: 0 = no artificial stability, 1 = full assist. */
    private final double stability;

    PhysicsMode(double gripMultiplier, double damageMultiplier, boolean stalling,
            boolean forceAssists, double fuelMistakeSeverity, double slipTolerance, double slideFloor,
            double stability) {
        // Every field is assigned exactly once. Reordering these lines is harmless, but keep them
        // matched to the parameter names.
        this.stability = stability;
        this.gripMultiplier = gripMultiplier;
        this.damageMultiplier = damageMultiplier;
        this.stalling = stalling;
        this.forceAssists = forceAssists;
        this.fuelMistakeSeverity = fuelMistakeSeverity;
        this.slipTolerance = slipTolerance;
        this.slideFloor = slideFloor;
    }

    /** Tyre slip under which the grip floor applies — see {@link #slideFloor}. */
    public double slipTolerance() {
        return slipTolerance;
    }

    /** Minimum grip factor (0..1) in the tolerated slide band. */
    public double slideFloor() {
        return slideFloor;
    }

    /** Yaw-damp multiplier; 0 = no artificial stability. */
    public double stability() {
        return stability;
    }

    public double gripMultiplier() {
        return gripMultiplier;
    }

    public double damageMultiplier() {
        return damageMultiplier;
    }

    public boolean allowsStalling() {
        return stalling;
    }

    public boolean forcesAssists() {
        return forceAssists;
    }

    public double fuelMistakeSeverity() {
        return fuelMistakeSeverity;
    }

    @Override
    public String group() {
        return "physics_mode";
    }
}
