package com.nortatra.mod.sim;

/**
 * Tyre model.  Normalised forces follow a smooth rise to peak slip and decay
 * towards the specified slide ratio beyond it; grip is further scaled by the
 * temperature window and the tyre's tread depth.
 */
public final class TireModel {
    /** Initial slope of the force curve below peak slip. */
    public static final double INITIAL_SLOPE = 2.0;

    private TireModel() {
    }

    /** Force (as a fraction of peak) for a normalised slip value slip/peakSlip. */
    public static double force(double normalisedSlip, double slideRatio) {
        if (normalisedSlip <= 1.0) {
            // Below peak the curve is x(2 - x): 0 at no slip and 1 at peak with zero slope there.
            // For example, 0.5 gives 0.75.
            return normalisedSlip * (INITIAL_SLOPE - normalisedSlip);
        }
        // Past peak the force decays from 1 towards slideRatio. With slip 2.0 and slideRatio 0.7:
        // 0.7 + 0.3 * e^-1.6 ≈ 0.76.
        return slideRatio + (1.0 - slideRatio) * Math.exp(-(normalisedSlip - 1.0) * 1.6);
    }

    /** Grip multiplier for tread temperature; 1.0 at the optimum, falling quadratically to at least 0.75. */
    public static double temperatureFactor(double actual, double optimal, double window) {
        // The window is floored at 1 so a zero or tiny window cannot divide by zero or explode the
        // error.
        double span = Math.max(1.0, window);
        double error = (actual - optimal) / span;
        // The 0.75 floor is reached once |error| ≥ about 1.44 windows.
        return Math.max(0.75, 1.0 - 0.12 * error * error);
    }

    /** Grip multiplier from tread depth: 1.0 new, 0.85 fully worn, with an extra 0.2 penalty below 5% tread. */
    public static double treadFactor(double tread) {
        double worn = 1.0 - SimMath.clamp(tread, 0.0, 1.0);
        // The wear term uses clamped tread, but the low-tread penalty tests the raw value. Fully
        // worn gives 1 - 0.15 - 0.20 = 0.65.
        return 1.0 - 0.15 * worn * worn - (tread < 0.05 ? 0.20 : 0);
    }
}
