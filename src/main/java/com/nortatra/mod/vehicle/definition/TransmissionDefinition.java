/*
 * Describes a transmission decoded from data. CODEC reads every field, then validate checks rules
 * that span fields, which the per-field codecs cannot express, and turns a bad definition into a
 * decode error. A CVT relies on the optional cvt block and the stepped types rely on a non-empty
 * gears list. forwardGears and hasReverse derive their results from those same fields.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** Data-defined transmission. */
public record TransmissionDefinition(
    TransmissionType type,
    /** Forward ratios, first gear first. */
    List<Double> gears,
    /** Reverse ratio, positive magnitude; 0 = no reverse. */
    double reverse,
    double finalDrive,
    /** Gear-change duration. */
    double shiftTime,
    double efficiency,
    Clutch clutch,
    /** Required when {@code type == CVT}. */
    Optional<Cvt> cvt,
    double maxInputTorque,
    double mass,
    List<VehicleClass> vehicleClasses,
    List<SizedIngredient> materials
) implements VehiclePart {

    /**
     * gears defaults to an empty list so a CVT may omit it; validate then rejects that empty list
     * for every other type. The explicit type argument fixes the codec type before validate is
     * chained, since inference does not carry through the chained call.
     */
    public static final Codec<TransmissionDefinition> CODEC = RecordCodecBuilder.<TransmissionDefinition>create(i -> i.group(
        TransmissionType.CODEC.fieldOf("type").forGetter(TransmissionDefinition::type),
        DefinitionCodecs.POSITIVE.listOf().optionalFieldOf("gears", List.of()).forGetter(TransmissionDefinition::gears),
        DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("reverse", 0.0).forGetter(TransmissionDefinition::reverse),
        DefinitionCodecs.POSITIVE.fieldOf("final_drive").forGetter(TransmissionDefinition::finalDrive),
        DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("shift_time", 0.30).forGetter(TransmissionDefinition::shiftTime),
        Codec.doubleRange(0.50, 1.0).optionalFieldOf("efficiency", 0.95).forGetter(TransmissionDefinition::efficiency),
        Clutch.CODEC.fieldOf("clutch").forGetter(TransmissionDefinition::clutch),
        Cvt.CODEC.optionalFieldOf("cvt").forGetter(TransmissionDefinition::cvt),
        DefinitionCodecs.POSITIVE.fieldOf("max_input_torque").forGetter(TransmissionDefinition::maxInputTorque),
        DefinitionCodecs.POSITIVE.fieldOf("mass").forGetter(TransmissionDefinition::mass),
        VehicleClass.CODEC.listOf().fieldOf("vehicle_classes").forGetter(TransmissionDefinition::vehicleClasses),
        DefinitionCodecs.MATERIALS.optionalFieldOf("materials", List.of()).forGetter(TransmissionDefinition::materials)
    ).apply(i, TransmissionDefinition::new)).validate(TransmissionDefinition::validate);

    public record Cvt(double lowRatio, double highRatio, double rate) {
        /**
         * Both ratio bounds are required; rate defaults to 2.0.
         */
        public static final Codec<Cvt> CODEC = RecordCodecBuilder.create(i -> i.group(
            DefinitionCodecs.POSITIVE.fieldOf("low_ratio").forGetter(Cvt::lowRatio),
            DefinitionCodecs.POSITIVE.fieldOf("high_ratio").forGetter(Cvt::highRatio),
            DefinitionCodecs.POSITIVE.optionalFieldOf("rate", 2.0).forGetter(Cvt::rate)
        ).apply(i, Cvt::new));
    }

    public record Clutch(ClutchType type, double maxTorque, double engageRpm, double lockRpm) {
        /**
         * engage_rpm and lock_rpm default to 0.0 when absent.
         */
        public static final Codec<Clutch> CODEC = RecordCodecBuilder.create(i -> i.group(
            ClutchType.CODEC.fieldOf("type").forGetter(Clutch::type),
            DefinitionCodecs.POSITIVE.fieldOf("max_torque").forGetter(Clutch::maxTorque),
            DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("engage_rpm", 0.0).forGetter(Clutch::engageRpm),
            DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("lock_rpm", 0.0).forGetter(Clutch::lockRpm)
        ).apply(i, Clutch::new));
    }

    private static DataResult<TransmissionDefinition> validate(TransmissionDefinition def) {
        // A CVT returns here before the gears check, so it passes with an empty gears list as long
        // as the cvt block is present.
        if (def.type == TransmissionType.CVT) {
            return def.cvt.isPresent()
                ? DataResult.success(def)
                : DataResult.error(() -> "A CVT needs a 'cvt' block");
        }
        // Every non-CVT type reaches this check.
        if (def.gears.isEmpty()) {
            return DataResult.error(() -> "Transmission needs at least one forward gear");
        }
        return DataResult.success(def);
    }

    public int forwardGears() {
        // A CVT counts as one forward gear whatever gears holds; a MANUAL with six ratios gives 6.
        return type == TransmissionType.CVT ? 1 : gears.size();
    }

    public boolean hasReverse() {
        // reverse defaults to 0.0, so a definition that omits it reports no reverse.
        return reverse > 0;
    }
}
