package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Engine torque (Nm) as a function of rpm, interpolated with a monotone cubic (Fritsch-Carlson)
 * spline so the curve is smooth yet never overshoots between points. */
public final class TorqueCurve {

    /** The torque map codec; decoding runs through {@link #create}, so malformed maps are rejected
     * at load. */
    public static final Codec<TorqueCurve> CODEC = DefinitionCodecs.PAIR.listOf()
        .comapFlatMap(TorqueCurve::create, TorqueCurve::points);

    private final double[] rpm;
    private final double[] torque;
    private final double[] tangents;
    private final double peakTorque;
    private final double peakTorqueRpm;
    private final double peakPowerKw;
    private final double peakPowerRpm;

    /**
     * Only create calls this, passing at least two points in strictly ascending rpm with
     * non-negative torque.
     */
    private TorqueCurve(double[] rpm, double[] torque) {
        this.rpm = rpm;
        this.torque = torque;
        // Must be assigned before the sampling loop below, because torqueAt reads the tangents.
        this.tangents = monotoneTangents(rpm, torque);

        // Both peaks are found by sampling the curve on a fine grid; power P = M·ω is nonlinear
        // between samples.
        double bestTorque = 0, bestTorqueRpm = rpm[0];
        double bestPower = 0, bestPowerRpm = rpm[0];
        double lo = rpm[0], hi = rpm[rpm.length - 1];
        // Takes 401 samples from the first to the last rpm, so a peak rpm is accurate to one step,
        // e.g. 15 rpm for a 1000–7000 map. Strict > keeps the lowest rpm among equal maxima. An
        // all-zero curve reports 0 at rpm[0].
        for (int step = 0; step <= 400; step++) {
            double r = lo + (hi - lo) * step / 400.0;
            double m = torqueAt(r);
            // Converts Nm and rpm to kW (60000/2π ≈ 9549.3). For example, 300 Nm at 6000 rpm ≈
            // 188.5 kW.
            double p = m * r / 9549.3;
            if (m > bestTorque) {
                bestTorque = m;
                bestTorqueRpm = r;
            }
            if (p > bestPower) {
                bestPower = p;
                bestPowerRpm = r;
            }
        }
        this.peakTorque = bestTorque;
        this.peakTorqueRpm = bestTorqueRpm;
        this.peakPowerKw = bestPower;
        this.peakPowerRpm = bestPowerRpm;
    }

    /** Checked constructor behind the codec — an error result, never a throw, on a bad map. */
    public static DataResult<TorqueCurve> create(List<double[]> entries) {
        if (entries.size() < 2) {
            return DataResult.error(() -> "A torque curve needs at least two points");
        }
        // Sorts a copy, so unordered input is accepted.
        List<double[]> sorted = new ArrayList<>(entries);
        sorted.sort(Comparator.comparingDouble(e -> e[0]));
        double[] rpm = new double[sorted.size()];
        double[] torque = new double[sorted.size()];
        for (int i = 0; i < sorted.size(); i++) {
            rpm[i] = sorted.get(i)[0];
            torque[i] = Math.max(0.0, sorted.get(i)[1]);
            // After sorting, equal neighbours mark a duplicate rpm.
            if (i > 0 && rpm[i] <= rpm[i - 1]) {
                double duplicate = rpm[i];
                return DataResult.error(
                    () -> "Duplicate rpm " + duplicate + " in torque curve");
            }
        }
        return DataResult.success(new TorqueCurve(rpm, torque));
    }

    /** Fail-fast convenience; throws on an invalid curve. */
    public static TorqueCurve of(double... rpmTorquePairs) {
        List<double[]> pairs = new ArrayList<>();
        // A trailing odd value is dropped. Fewer than two pairs makes getOrThrow throw.
        for (int i = 0; i + 1 < rpmTorquePairs.length; i += 2) {
            pairs.add(new double[]{rpmTorquePairs[i], rpmTorquePairs[i + 1]});
        }
        return create(pairs).getOrThrow();
    }

    /** The sample points, in ascending rpm order. */
    public List<double[]> points() {
        List<double[]> out = new ArrayList<>(rpm.length);
        for (int i = 0; i < rpm.length; i++) {
            out.add(new double[]{rpm[i], torque[i]});
        }
        return out;
    }

    public double torqueAt(double engineRpm) {
        if (engineRpm <= rpm[0]) {
            // Rises linearly from 0 Nm at 0 rpm to the first point.
            return engineRpm <= 0 ? 0 : torque[0] * engineRpm / rpm[0]; // taper to zero below the first point
        }
        int last = rpm.length - 1;
        if (engineRpm >= rpm[last]) {
            // Quick fall-off past the last point.
            double over = (engineRpm - rpm[last]) / Math.max(1.0, rpm[last] * 0.15);
            return torque[last] * Math.max(0.0, 1.0 - over);
        }
        // Here engineRpm lies strictly between rpm[0] and rpm[last], so the scan always stops with
        // k + 1 ≤ last.
        int k = 0;
        while (engineRpm > rpm[k + 1]) k++;
        double h = rpm[k + 1] - rpm[k];
        double t = (engineRpm - rpm[k]) / h;
        double t2 = t * t, t3 = t2 * t;
        // Cubic Hermite segment. The tangents are per rpm, hence the scaling by h. t = 0 and t = 1
        // return the data points exactly.
        return (2 * t3 - 3 * t2 + 1) * torque[k]
            + (t3 - 2 * t2 + t) * h * tangents[k]
            + (-2 * t3 + 3 * t2) * torque[k + 1]
            + (t3 - t2) * h * tangents[k + 1];
    }

    public double peakTorque() {
        return peakTorque;
    }

    public double peakTorqueRpm() {
        return peakTorqueRpm;
    }

    public double peakPowerKw() {
        return peakPowerKw;
    }

    public double peakPowerRpm() {
        return peakPowerRpm;
    }

    public double lastRpm() {
        return rpm[rpm.length - 1];
    }

    /** Fritsch-Carlson monotone tangents: follow the chords, but flatten where the data isn't. */
    private static double[] monotoneTangents(double[] x, double[] y) {
        int n = x.length;
        double[] secant = new double[n - 1];
        for (int i = 0; i < n - 1; i++) {
            secant[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]);
        }
        double[] m = new double[n];
        m[0] = secant[0];
        m[n - 1] = secant[n - 2];
        for (int i = 1; i < n - 1; i++) {
            // A sign change or a flat neighbour gives a zero tangent, so local extrema sit on data
            // points.
            m[i] = (secant[i - 1] * secant[i] <= 0) ? 0 : (secant[i - 1] + secant[i]) / 2.0;
        }
        for (int i = 0; i < n - 1; i++) {
            // A flat segment gets zero tangents at both ends, which keeps it exactly flat.
            if (secant[i] == 0) {
                m[i] = 0;
                m[i + 1] = 0;
                continue;
            }
            double a = m[i] / secant[i], b = m[i + 1] / secant[i];
            double tau = a * a + b * b;
            // Pulls (a, b) onto the radius-3 circle, the Fritsch-Carlson monotonicity bound. This
            // only ever shrinks tangents, so segments already handled stay within the bound.
            if (tau > 9) {
                double s = 3 / Math.sqrt(tau);
                m[i] = s * a * secant[i];
                m[i + 1] = s * b * secant[i];
            }
        }
        return m;
    }
}
