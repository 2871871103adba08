package com.nortatra.mod.client.sound;

import com.nortatra.mod.vehicle.definition.DefinitionCodecs;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Describes how one engine's recordings are layered. Each layer carries the RPM
 * at which its sample plays back at pitch 1.0; the player then stretches samples
 * by simply varying pitch, and layers crossfade by their proximity in RPM.
 */
public record SoundProfile(List<Layer> layers, double volume,
                           double pitchMin, double pitchMax,
                           Optional<ResourceLocation> turbo) {

    /**
     * No layers, so an engine using this fallback plays no engine loops. The pitch limits match
     * the codec defaults.
     */
    public static final SoundProfile EMPTY =
            new SoundProfile(List.of(), 1.0, 0.55, 2.0, Optional.empty());

    /**
     * The ranges keep pitch_min at or below 1.0 and pitch_max at or above it, so pitch 1.0 always
     * falls inside the playable band.
     */
    public static final Codec<SoundProfile> CODEC = RecordCodecBuilder.create(i -> i.group(
            Layer.CODEC.listOf().fieldOf("layers").forGetter(SoundProfile::layers),
            DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("volume", 1.0)
                    .forGetter(SoundProfile::volume),
            Codec.doubleRange(0.1, 1.0).optionalFieldOf("pitch_min", 0.55)
                    .forGetter(SoundProfile::pitchMin),
            Codec.doubleRange(1.0, 4.0).optionalFieldOf("pitch_max", 2.0)
                    .forGetter(SoundProfile::pitchMax),
            ResourceLocation.CODEC.optionalFieldOf("turbo")
                    .forGetter(SoundProfile::turbo)).apply(i, SoundProfile::new));

    /**
     * One recording layer.
     *
     * @param sound    the loopable sound
     * @param rpm      the engine speed the recording uses at pitch 1.0
     * @param gain     layer gain before global volume
     * @param load     optional engine-load bucket (0 = ebbing .. 1 = hard) this
     *                 layer leans towards; absent layers fill the whole map
     * @param width    RPM distance (in octaves) over which the layer crossfades
     */
    public record Layer(ResourceLocation sound, double rpm, double gain,
                        Optional<Double> load, double width) {

        public static final Codec<Layer> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.CODEC.fieldOf("sound").forGetter(Layer::sound),
                DefinitionCodecs.POSITIVE.fieldOf("rpm").forGetter(Layer::rpm),
                DefinitionCodecs.NON_NEGATIVE.optionalFieldOf("gain", 1.0)
                        .forGetter(Layer::gain),
                DefinitionCodecs.UNIT.optionalFieldOf("load").forGetter(Layer::load),
                Codec.doubleRange(0.2, 4.0).optionalFieldOf("width", 1.0)
                        .forGetter(Layer::width)).apply(i, Layer::new));

        /** Pitch at which this layer should play to land on a given engine RPM. */
        public double pitchFor(double engineRpm) {
            // For example, a layer recorded at 3000 RPM plays at pitch 1.5 when the engine runs at
            // 4500. Decoded layers always have a positive rpm.
            return engineRpm / rpm;
        }

        /**
         * The layer's draw in {@code [0, layerGain]} at the given engine state. A
         * layer at the right speed plays full; each octave it drifts out of step
         * lowers it, so overlapping layers crossfade smoothly. Load, when the layer
         * declares it, steers the blend between steady-state and load recordings.
         */
        public double weight(double engineRpm, double engineLoad) {
            double ratio = pitchFor(engineRpm);
            // Guards the logarithm against zero or negative RPM.
            if (ratio <= 0) return 0;
            // Distance in octaves is symmetric: ratios of 2.0 and 0.5 both give 1 octave.
            double octaves = Math.abs(Math.log(ratio) / Math.log(2.0));
            double speed = Math.max(0, 1.0 - octaves / width);
            // A load one full unit from the layer's bucket zeroes it, e.g. bucket 1.0 at load 0.25
            // gives 0.25.
            double loadWeight = load
                    .map(target -> Math.max(0, 1.0 - Math.abs(engineLoad - target)))
                    .orElse(1.0);
            // Squaring softens the falloff. For example, ratio 1.5 with width 1 gives about 0.585
            // octaves, a speed of 0.415 and a weight of about 0.17 times gain.
            return gain * speed * speed * loadWeight;
        }
    }
}
