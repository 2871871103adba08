/*
 * Immutable result of VehicleEstimator, with helper methods for power conversion and
 * power-to-weight ratios.
 */
package com.nortatra.mod.vehicle;

public record VehicleStats(
    double powerKw,
    double torqueNm,
    double massKg,
    double zeroToHundred,
    double topSpeedKmh,
    double brakingDistance,
    double brakingFromKmh,
    double lateralGrip,
    double consumption,
    double cruiseKmh,
    double rangeKm,
    double tankLiters
) {
    /**
     * 1 kW is about 1.341 hp, so 100 kW gives 134.1 hp.
     */
    public double powerHp() { return powerKw * 1.341; }
    /**
     * Horsepower is floored at 1, so a powerless vehicle returns its mass rather than dividing by
     * zero.
     */
    public double kgPerHp() { return massKg / Math.max(1.0, powerHp()); }
    /**
     * Mass is floored at 0.05 tonnes (50 kg) to keep the ratio finite.
     */
    public double kwPerTonne() { return powerKw / Math.max(0.05, massKg / 1000.0); }
}
