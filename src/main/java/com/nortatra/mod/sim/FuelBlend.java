package com.nortatra.mod.sim;

/** The volume-weighted properties of a tank's mixed contents, as built by {@link FuelTank}. */
public record FuelBlend(
        double gasolineFraction,
        double dieselFraction,
        double octane,
        double cetane,
        double energyDensity,
        double density,
        double oilRatio,
        double efficiency,
        double burnTemperature) {

    /** An empty tank, or one whose fuels are all unknown. */
    public static final FuelBlend EMPTY = new FuelBlend(0, 0, 0, 0, 0, 0, 0, 0, 0);

    /** The two fractions sum to 1 for any real contents, so zero means nothing burnable. */
    public boolean isEmpty() {
        return gasolineFraction + dieselFraction <= 0.0;
    }
}
