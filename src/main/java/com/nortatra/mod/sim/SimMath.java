package com.nortatra.mod.sim;

/** Small numeric helpers shared by the simulation. */
public final class SimMath {
    private static final double TWO_PI = Math.PI * 2.0;

    private SimMath() {
    }

    public static double clamp(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    /** Linear blend from a (t = 0) to b (t = 1); t is not clamped. */
    public static double lerp(double t, double a, double b) {
        return a + (b - a) * t;
    }

    /**
     * Smooth 0 to 1 ramp between the edges. Equal edges (a clutch that engages and locks at the
     * same rpm) give a hard step instead of dividing by zero.
     */
    public static double smoothstep(double edge0, double edge1, double x) {
        if (edge0 == edge1) {
            return x < edge0 ? 0.0 : 1.0;
        }
        double t = clamp((x - edge0) / (edge1 - edge0), 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    /** Steps current towards target by at most maxDelta, without overshooting. */
    public static double moveTowards(double current, double target, double maxDelta) {
        double delta = target - current;
        return Math.abs(delta) <= maxDelta ? target : current + Math.signum(delta) * maxDelta;
    }

    /** First-order lag: eases towards target with time constant tau seconds; tau <= 0 jumps. */
    public static double lag(double current, double target, double dt, double tau) {
        if (tau <= 0.0) {
            return target;
        }
        return current + (target - current) * (1.0 - Math.exp(-dt / tau));
    }

    /** Deterministic noise in [0, 1) from a seed, so the same tick always gives the same value. */
    public static double hashNoise(long seed) {
        long z = seed + 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= z >>> 31;
        return (z >>> 11) * 0x1.0p-53;
    }

    /** Wraps an angle in radians to [-pi, pi). */
    public static double wrapAngle(double rad) {
        return rad - TWO_PI * Math.floor((rad + Math.PI) / TWO_PI);
    }

    /** Angular speed in rad/s to revolutions per minute. */
    public static double radToRpm(double rad) {
        return rad * 60.0 / TWO_PI;
    }

    public static double rpmToRad(double rpm) {
        return rpm * TWO_PI / 60.0;
    }
}
