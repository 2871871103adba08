/*
 * Holds one engine as read from data and derives its ratings from that data on each call, with no
 * cached or shared state. The nested records Bore, Rpm and Character carry their own codecs and
 * fallbacks, which CODEC plugs in when a key is absent. size() and minimumOctane() honour an
 * explicit override before falling back to a formula. fullLoadTorque() combines the torque curve
 * with the aspiration's boost and drag, and peakPowerKw() and peakTorque() both sample it up to
 * the redline.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** A complete engine, built around a torque curve. */
public record EngineDefinition(
        EngineCycle cycle,
        EngineFuel fuel,
        int cylinders,
        CylinderLayout layout,
        double displacement,
        Bore bore,
        double compressionRatio,
        Optional<Integer> requiredOctane,
        Rpm rpm,
        TorqueCurve torqueCurve,
        AspirationSpec aspiration,
        Character character,
        double mass,
        Optional<EngineSize> sizeOverride,
        ResourceLocation sound,
        List<SizedIngredient> materials) implements VehiclePart
{
    /** The shape of the cylinder, when the item declares it. */
    public record Bore(double bore, double stroke)
    {
        /**
         * Fallback used when the "geometry" key is absent, with both dimensions set to zero.
         */
        public static final Bore UNKNOWN = new Bore(0.0, 0.0);

        public static final Codec<Bore> CODEC = RecordCodecBuilder.create(i -> i.group(
                DefinitionCodecs.NON_NEGATIVE.fieldOf("bore").forGetter(Bore::bore),
                DefinitionCodecs.NON_NEGATIVE.fieldOf("stroke").forGetter(Bore::stroke)
        ).apply(i, Bore::new));
    }

    /** @param max the hard rev limit */
    public record Rpm(double idle, double redline, double max)
    {
        /**
         * All three keys are required and each is validated on its own. Of the three, only redline
         * feeds the torque and peak calculations in this record.
         */
        public static final Codec<Rpm> CODEC = RecordCodecBuilder.create(i -> i.group(
                DefinitionCodecs.POSITIVE.fieldOf("idle").forGetter(Rpm::idle),
                DefinitionCodecs.POSITIVE.fieldOf("redline").forGetter(Rpm::redline),
                DefinitionCodecs.POSITIVE.fieldOf("max").forGetter(Rpm::max)
        ).apply(i, Rpm::new));
    }

    /** The feel of the engine to drive, with defaults for every term. */
    public record Character(double inertia, double friction, double engineBraking,
                            double throttleResponse, double thermalEfficiency, double smoke)
    {
        /**
         * Must stay declared above CODEC. Static fields initialise in textual order and
         * RecordCodecBuilder.create runs its builder at once, so the DEFAULT reads below would
         * otherwise hit a null DEFAULT during class initialisation.
         */
        public static final Character DEFAULT = new Character(0.2, 1.0, 1.0, 0.08, 0.3, 1.0);

        /**
         * Each absent key falls back to the matching DEFAULT term, so editing DEFAULT changes both
         * partial and missing character blocks. Thermal efficiency is also bounded to 0.05–0.6
         * inclusive.
         */
        public static final Codec<Character> CODEC = RecordCodecBuilder.create(i -> i.group(
                DefinitionCodecs.POSITIVE.optionalFieldOf("inertia", DEFAULT.inertia).forGetter(Character::inertia),
                DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("friction", DEFAULT.friction).forGetter(Character::friction),
                DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("engine_braking", DEFAULT.engineBraking).forGetter(Character::engineBraking),
                DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("throttle_response", DEFAULT.throttleResponse).forGetter(Character::throttleResponse),
                Codec.doubleRange(0.05, 0.6).optionalFieldOf("thermal_efficiency", DEFAULT.thermalEfficiency).forGetter(Character::thermalEfficiency),
                DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("smoke", DEFAULT.smoke).forGetter(Character::smoke)
        ).apply(i, Character::new));
    }

    /** The declared size if present, otherwise derived from displacement and cylinder count. */
    public EngineSize size()
    {
        // An explicit "size" key wins; otherwise the first threshold that fits, checked from the
        // smallest upward, picks the class.
        if (this.sizeOverride.isPresent()) return this.sizeOverride.get();
        if (this.displacement <= 0.15) return EngineSize.TINY;
        // Both limits must hold, so 1.5 with six cylinders falls through to MEDIUM, and TINY above
        // ignores cylinders entirely.
        if (this.displacement <= 1.8 && this.cylinders <= 4) return EngineSize.SMALL;
        if (this.displacement <= 3.8 && this.cylinders <= 6) return EngineSize.MEDIUM;
        if (this.displacement <= 7.0 && this.cylinders <= 12) return EngineSize.LARGE;
        // Reached when displacement exceeds 7.0 or cylinders exceed 12, for example 5.0 with
        // sixteen cylinders.
        return EngineSize.HUGE;
    }

    /** The lowest pump octane this engine can run cleanly. Diesels have no octane requirement;
     *  gasoline engines are scored from their compression ratio, squeezed higher by boost. */
    public int minimumOctane()
    {
        // A declared requirement is returned as is, without the 85–104 clamp that the formula
        // below gets, and diesel's zero comes next, even when the engine is boosted.
        if (this.requiredOctane.isPresent()) return this.requiredOctane.get();
        if (this.fuel == EngineFuel.DIESEL) return 0;
        // Starts from 88 at a compression ratio of 8.5, then adds 3.5 per unit of ratio and 4 per
        // unit of maximum boost. For example, ratio 10 and max boost 0.5 give 88 + 5.25 + 2 =
        // 95.25.
        final double octane = 88.0 + (this.compressionRatio - 8.5) * 3.5
                + this.aspiration.maxBoost() * 4.0;
        // Clamped to 85–104 before rounding, so 95.25 yields 95; Math.round returns a long, hence
        // the int cast.
        return (int) Math.round(Math.max(85, Math.min(104, octane)));
    }

    /** The torque delivered at the given speed under full load: the curve's intrinsic
     *  figure, increased by boost, less the parasitic drag of the aspiration. */
    public double fullLoadTorque(double engineRpm)
    {
        final double boost = this.aspiration.steadyBoost(engineRpm, 1.0, this.rpm.redline());
        // Boost scales the curve's torque through torqueGain, with full load passed as 1.0. For
        // example, 200 N·m with boost 0.8 and gain 0.5 becomes 200 × 1.4 = 280 N·m.
        final double torque = this.torqueCurve.torqueAt(engineRpm) * (1.0 + boost * this.aspiration.torqueGain());
        // Parasitic loss is subtracted after boosting, so a 10 N·m loss turns the example above
        // into 270 N·m; the loss is given the speed, the redline and the curve's peak torque.
        return torque - this.aspiration.parasiticTorque(engineRpm, this.rpm.redline(),
                this.torqueCurve.peakTorque());
    }

    /** Peak brake power in kW, scanned along the full-load curve. */
    public double peakPowerKw() { return this.scanPeak(true); }

    /** Peak torque in N·m, scanned along the full-load curve. */
    public double peakTorque() { return this.scanPeak(false); }

    /**
     * Samples 200 evenly spaced speeds from redline/200 up to the redline itself, never zero and
     * never past redline, and keeps the largest value. Because best starts at zero, the result is
     * never negative. Each call runs fullLoadTorque 200 times with nothing cached.
     */
    private double scanPeak(boolean power)
    {
        double best = 0;
        for (int step = 1; step <= 200; step++)
        {
            final double r = this.rpm.redline() * step / 200.0;
            final double t = this.fullLoadTorque(r);
            // Power in kW is torque × rpm / 9549.3, the N·m and rpm to kW conversion. For example,
            // 300 N·m at 5000 rpm gives about 157.1 kW.
            best = Math.max(best, power ? t * r / 9549.3 : t);
        }
        return best;
    }

    /**
     * Uses sixteen fields, the most a single RecordCodecBuilder group accepts. Keys differ from
     * components in two places: "geometry" fills bore and "size" fills sizeOverride. Cylinders
     * must be 1–24 and required_octane 0–130, while the compression ratio defaults to 10.0 and
     * aspiration to NATURAL.
     */
    public static final Codec<EngineDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            EngineCycle.CODEC.fieldOf("cycle").forGetter(EngineDefinition::cycle),
            EngineFuel.CODEC.fieldOf("fuel").forGetter(EngineDefinition::fuel),
            Codec.intRange(1, 24).fieldOf("cylinders").forGetter(EngineDefinition::cylinders),
            CylinderLayout.CODEC.fieldOf("layout").forGetter(EngineDefinition::layout),
            DefinitionCodecs.POSITIVE.fieldOf("displacement").forGetter(EngineDefinition::displacement),
            Bore.CODEC.optionalFieldOf("geometry", Bore.UNKNOWN).forGetter(EngineDefinition::bore),
            DefinitionCodecs.POSITIVE.optionalFieldOf("compression_ratio", 10.0).forGetter(EngineDefinition::compressionRatio),
            Codec.intRange(0, 130).optionalFieldOf("required_octane").forGetter(EngineDefinition::requiredOctane),
            Rpm.CODEC.fieldOf("rpm").forGetter(EngineDefinition::rpm),
            TorqueCurve.CODEC.fieldOf("torque_curve").forGetter(EngineDefinition::torqueCurve),
            AspirationSpec.CODEC.optionalFieldOf("aspiration", AspirationSpec.NATURAL).forGetter(EngineDefinition::aspiration),
            Character.CODEC.optionalFieldOf("character", Character.DEFAULT).forGetter(EngineDefinition::character),
            DefinitionCodecs.POSITIVE.fieldOf("mass").forGetter(EngineDefinition::mass),
            EngineSize.CODEC.optionalFieldOf("size").forGetter(EngineDefinition::sizeOverride),
            ResourceLocation.CODEC.fieldOf("sound").forGetter(EngineDefinition::sound),
            DefinitionCodecs.MATERIALS.optionalFieldOf("materials", List.of()).forGetter(EngineDefinition::materials)
    ).apply(i, EngineDefinition::new));
}
