package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * <p>{@link #NATURAL} is the naturally aspirated spec with every figure zero: {@link #isForced()}
 * is false for it and it contributes no boost and no parasitic load.
 */
public record AspirationSpec(
        AspirationType type,
        /** Peak boost at full throttle. */
        double maxBoost,
        double spoolRpm,
        double fullBoostRpm,
        /** Turbo spool lag. */
        double lag,
        /** Torque gained from boost. */
        double torqueGain,
        /** Fraction of peak torque a supercharger consumes at redline. */
        double parasiticLoss,
        boolean intercooled
) {
    /**
     * Every figure is zero and the type is NATURAL, so isForced() is false, steadyBoost returns 0
     * and parasiticTorque returns 0.
     */
    public static final AspirationSpec NATURAL =
            new AspirationSpec(AspirationType.NATURAL, 0, 0, 0, 0, 0, 0, false);

    /**
     * max_boost defaults to 0, so a TURBO or SUPERCHARGER entry that omits it decodes but builds
     * no boost. parasitic_loss must stay within 0 … 1.
     */
    public static final Codec<AspirationSpec> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            AspirationType.CODEC.fieldOf("type").forGetter(AspirationSpec::type),
            DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("max_boost", 0.0).forGetter(AspirationSpec::maxBoost),
            DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("spool_rpm", 2_000.0).forGetter(AspirationSpec::spoolRpm),
            DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("full_boost_rpm", 3_500.0).forGetter(AspirationSpec::fullBoostRpm),
            DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("lag", 0.6).forGetter(AspirationSpec::lag),
            DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("torque_gain", 0.8).forGetter(AspirationSpec::torqueGain),
            DefinitionCodecs.UNIT.optionalFieldOf("parasitic_loss", 0.0).forGetter(AspirationSpec::parasiticLoss),
            Codec.BOOL.optionalFieldOf("intercooled", true).forGetter(AspirationSpec::intercooled)
    ).apply(instance, AspirationSpec::new));

    /** True when this induction actually builds boost. */
    public boolean isForced() {
        // Both conditions must hold: a turbo declared with zero max_boost does not count as
        // forced.
        return type != AspirationType.NATURAL && maxBoost > 0;
    }

    /**
     * Steady-state boost target at an RPM and throttle. A pure function of the config, the RPM,
     * the throttle and the redline.
     *
     * @param redline the redline RPM, used for superchargers
     */
    public double steadyBoost(double rpm, double throttle, double redline) {
        // Throttle scales every branch linearly and is not clamped here. For a supercharger at
        // half redline, boost is about 0.66 of maxBoost (0.5^0.6). At or above redline it caps at
        // maxBoost.
        return switch (type) {
            case NATURAL -> 0.0;
            case TURBO, TWIN_TURBO -> {
                // The floor of 1 keeps the divisor positive when full_boost_rpm is at or below
                // spool_rpm. Boost then jumps almost straight to full at spool_rpm.
                double span = Math.max(1.0, fullBoostRpm - spoolRpm);
                // With spool 2000 and full boost 3500, 2750 RPM gives t = 0.5, and smoothstep(0.5)
                // = 0.5, so half of maxBoost.
                double t = Math.max(0.0, Math.min(1.0, (rpm - spoolRpm) / span));
                // smoothstep: boost follows an S-curve between spool and full-boost RPM.
                yield maxBoost * t * t * (3.0 - 2.0 * t) * throttle;
            }
            // A supercharger's boost rises with RPM towards the redline and scales with throttle.
            case SUPERCHARGER -> maxBoost
                    * Math.min(1.0, Math.pow(Math.max(0.0, rpm) / Math.max(1.0, redline), 0.6))
                    * throttle;
        };
    }

    /**
     * Torque a supercharger consumes taking power off the shaft at the given RPM.
     * Zero for every other aspiration.
     */
    public double parasiticTorque(double rpm, double redline, double peakTorque) {
        if (type != AspirationType.SUPERCHARGER) {
            return 0.0;
        }
        // This is linear in RPM and not capped at redline. With loss 0.1, peak torque 400, 3000
        // RPM and a 6000 redline, it takes 20. Past redline it exceeds loss × peak.
        return parasiticLoss * peakTorque * Math.max(0.0, rpm) / Math.max(1.0, redline);
    }
}
