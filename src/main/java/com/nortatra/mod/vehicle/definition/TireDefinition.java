/*
 * Describes a tire decoded from data through CODEC. The nested Grip and Thermal blocks are read as
 * sub-objects and take defaults when their optional keys are absent. At runtime surfaceMultiplier
 * lays the authored surface_grip overrides over a fixed default table. radius and sizeLabel derive
 * geometry and a display label from width, aspect and rim diameter.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** Data-defined tire. Grip per surface is authored as multipliers, with built-in defaults for the
 * surfaces that are not listed. */
public record TireDefinition(
    TireCategory category,
    /** Nominal section width in mm, e.g. 225. */
    double width,
    /** Aspect ratio, e.g. 45 for 45-profile. */
    double aspect,
    /** Wheel diameter in inches, e.g. 16. */
    double diameter,
    Grip grip,
    Thermal thermal,
    double rollingResistance,
    double wearRate,
    /** Inflation pressure. */
    double pressure,
    /** Authored overrides; surfaces not listed use {@link #DEFAULT_SURFACE_GRIP}. */
    Map<Surface, Double> surfaceGrip,
    double mass,
    List<VehicleClass> vehicleClasses,
    List<SizedIngredient> materials
) implements VehiclePart {

    /**
     * Field order in the group must match the record's component order, since apply passes the
     * values straight to the canonical constructor. Missing optional keys fall back to these
     * values: thermal to Thermal.DEFAULT, rolling_resistance 0.012, wear_rate 1.0, pressure 2.3,
     * and surface_grip and materials to empty collections. With an empty surface_grip map, every
     * surface uses the built-in table.
     */
    public static final Codec<TireDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
        TireCategory.CODEC.fieldOf("category").forGetter(TireDefinition::category),
        DefinitionCodecs.POSITIVE.fieldOf("width").forGetter(TireDefinition::width),
        DefinitionCodecs.POSITIVE.fieldOf("aspect").forGetter(TireDefinition::aspect),
        DefinitionCodecs.POSITIVE.fieldOf("diameter").forGetter(TireDefinition::diameter),
        Grip.CODEC.fieldOf("grip").forGetter(TireDefinition::grip),
        Thermal.CODEC.optionalFieldOf("thermal", Thermal.DEFAULT).forGetter(TireDefinition::thermal),
        DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("rolling_resistance", 0.012).forGetter(TireDefinition::rollingResistance),
        DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("wear_rate", 1.0).forGetter(TireDefinition::wearRate),
        DefinitionCodecs.POSITIVE.optionalFieldOf("pressure", 2.3).forGetter(TireDefinition::pressure),
        DefinitionCodecs.SURFACE_GRIP.optionalFieldOf("surface_grip", Map.of()).forGetter(TireDefinition::surfaceGrip),
        DefinitionCodecs.POSITIVE.fieldOf("mass").forGetter(TireDefinition::mass),
        VehicleClass.CODEC.listOf().fieldOf("vehicle_classes").forGetter(TireDefinition::vehicleClasses),
        DefinitionCodecs.MATERIALS.optionalFieldOf("materials", List.of()).forGetter(TireDefinition::materials)
    ).apply(i, TireDefinition::new));

    public record Grip(double dry, double wet, double peakSlipAngle, double peakSlipRatio, double slideRatio) {
        /**
         * Only dry is required. The doubleRange codecs reject out-of-bounds values rather than
         * clamping them, so a peak_slip_angle of 40 fails decoding. Absent keys take 0.70, 7.0,
         * 0.12 and 0.75.
         */
        public static final Codec<Grip> CODEC = RecordCodecBuilder.create(i -> i.group(
            DefinitionCodecs.POSITIVE.fieldOf("dry").forGetter(Grip::dry),
            DefinitionCodecs.UNIT.optionalFieldOf("wet", 0.70).forGetter(Grip::wet),
            Codec.doubleRange(1.0, 30.0).optionalFieldOf("peak_slip_angle", 7.0).forGetter(Grip::peakSlipAngle),
            Codec.doubleRange(0.02, 0.5).optionalFieldOf("peak_slip_ratio", 0.12).forGetter(Grip::peakSlipRatio),
            Codec.doubleRange(0.1, 1.0).optionalFieldOf("slide_ratio", 0.75).forGetter(Grip::slideRatio)
        ).apply(i, Grip::new));
    }

    /** Operating temperature model: optimal temperature, the window around it, and a heating rate. */
    public record Thermal(double optimal, double window, double heatRate) {
        /**
         * Used only when the whole thermal block is missing; a block that is present must still
         * give optimal and window.
         */
        public static final Thermal DEFAULT = new Thermal(60.0, 45.0, 1.0);
        /**
         * optimal is a plain double with no range check, so below-zero values decode.
         */
        public static final Codec<Thermal> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.fieldOf("optimal").forGetter(Thermal::optimal),
            DefinitionCodecs.POSITIVE.fieldOf("window").forGetter(Thermal::window),
            DefinitionCodecs.POSITIVE.optionalFieldOf("heat_rate", 1.0).forGetter(Thermal::heatRate)
        ).apply(i, Thermal::new));
    }

    /**
     * Built-in per-surface multipliers, copied into an EnumMap; Map.of would reject a repeated key
     * when the class initializes.
     */
    private static final Map<Surface, Double> DEFAULT_SURFACE_GRIP = new EnumMap<>(Map.of(
        Surface.TARMAC, 1.00,
        Surface.GRAVEL, 0.70,
        Surface.DIRT, 0.68,
        Surface.GRASS, 0.60,
        Surface.SAND, 0.50,
        Surface.MUD, 0.38,
        Surface.SNOW, 0.30,
        Surface.ICE, 0.12
    ));

    /** Grip multiplier on a surface — authored override, or the built-in default. */
    public double surfaceMultiplier(Surface surface) {
        Double authored = surfaceGrip.get(surface);
        // An authored entry always wins: an authored ICE value of 0.2 yields 0.2, while an
        // unlisted SNOW still yields the default 0.30.
        return authored != null ? authored : DEFAULT_SURFACE_GRIP.get(surface);
    }

    /** Overall tire outer radius in meters, from width, aspect and rim diameter. */
    public double radius() {
        // Rim radius in mm is diameter × 25.4 / 2 and sidewall height is width × aspect / 100. For
        // 225/45 R16 that is 203.2 + 101.25 = 304.45 mm, or 0.30445 m.
        return (diameter * 25.4 / 2.0 + width * aspect / 100.0) / 1000.0;
    }

    /** The familiar "225/45 R16" string. */
    public String sizeLabel() {
        // Math.round gives a long for each %d, so a width of 224.6 prints as 225. Locale.ROOT
        // keeps the digits ASCII whatever the default locale is.
        return String.format(Locale.ROOT, "%d/%d R%d", Math.round(width), Math.round(aspect), Math.round(diameter));
    }
}
