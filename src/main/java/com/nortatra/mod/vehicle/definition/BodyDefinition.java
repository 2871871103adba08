/*
 * Describes a vehicle body as read from data: model, texture and animation resources, outer size,
 * axle geometry, seats, lights, exhaust points, camera distance, paint colour and feature tags.
 * Each nested record and enum carries its own codec, and the top-level CODEC composes them, so a
 * malformed seat, light or point fails the whole body. Optional lists default to empty, and has()
 * answers feature queries by exact string match.
 */
package com.nortatra.mod.vehicle.definition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;

/**
 * The bodywork part. Purely visual and dimensional — no mass or drag here.
 *
 * <p>Feature tags ({@link #has(String)} and their constants) are declarative capability flags.
 */
public record BodyDefinition(
        ResourceLocation model,
        ResourceLocation texture,
        ResourceLocation animations,
        Size size,
        Axles axles,
        List<Seat> seats,
        List<Light> lights,
        List<Vec> exhausts,
        double cameraDistance,
        int defaultPaint,
        /**
         * Free-form capability tags ({@code "idle"}, {@code "doors"}, {@code "kickstand"}, …).
         */
        List<String> features
) {
    /**
     * These tags are matched exactly and case-sensitively by has(), so a data pack must spell them
     * the same way in its features list.
     */
    public static final String FEATURE_DOORS = "doors";
    public static final String FEATURE_IDLE = "idle";
    public static final String FEATURE_KICKSTAND = "kickstand";

    /** A body-local point, written as {@code [x, y, z]}. */
    public record Vec(double x, double y, double z) {
        /**
         * Decodes a JSON array of exactly three numbers; an array of two or four elements yields
         * an error instead of a partial point. Encoding writes the same three-element list back,
         * so a round trip keeps the x, y, z order.
         */
        public static final Codec<Vec> CODEC = Codec.DOUBLE.listOf().comapFlatMap(
                v -> v.size() == 3 ? DataResult.success(new Vec(v.get(0), v.get(1), v.get(2)))
                        : DataResult.error(() -> "Expected [x, y, z]"),
                vec -> List.of(vec.x, vec.y, vec.z));
    }

    public record Size(double length, double width, double height) {
        /**
         * All three dimensions must be finite and at least 1e-6, so a zero-sized body is rejected
         * at load.
         */
        public static final Codec<Size> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                DefinitionCodecs.POSITIVE.fieldOf("length").forGetter(Size::length),
                DefinitionCodecs.POSITIVE.fieldOf("width").forGetter(Size::width),
                DefinitionCodecs.POSITIVE.fieldOf("height").forGetter(Size::height)
        ).apply(instance, Size::new));
    }

    public record Axles(double front, double rear, double trackFront, double trackRear, double wheelRadius) {
        /**
         * Front and rear accept any double, including negatives; the track widths may be zero, but
         * the wheel radius must be positive.
         */
        public static final Codec<Axles> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                // Longitudinal axle offsets: front usually positive, rear negative.
                Codec.DOUBLE.fieldOf("front").forGetter(Axles::front),
                Codec.DOUBLE.fieldOf("rear").forGetter(Axles::rear),
                DefinitionCodecs.NON_NEGATIVE.fieldOf("track_front").forGetter(Axles::trackFront),
                DefinitionCodecs.NON_NEGATIVE.fieldOf("track_rear").forGetter(Axles::trackRear),
                DefinitionCodecs.POSITIVE.fieldOf("wheel_radius").forGetter(Axles::wheelRadius)
        ).apply(instance, Axles::new));

        /**
         * Distance between the axles from their signed offsets: front 1.4 and rear -1.2 give 2.6.
         * No ordering between front and rear is enforced, so swapped offsets give a negative
         * value.
         */
        public double wheelbase() {
            return front - rear;
        }
    }

    public record Seat(Vec position, boolean driver, boolean exposed) {
        /**
         * Driver and exposed both default to false when omitted, so a seat entry needs only its
         * position.
         */
        public static final Codec<Seat> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Vec.CODEC.fieldOf("position").forGetter(Seat::position),
                Codec.BOOL.optionalFieldOf("driver", false).forGetter(Seat::driver),
                // Open-air seat.
                Codec.BOOL.optionalFieldOf("exposed", false).forGetter(Seat::exposed)
        ).apply(instance, Seat::new));
    }

    public enum LightKind implements NamedEnum {
        HEADLIGHT, TAILLIGHT, BRAKE, REVERSE, INDICATOR_LEFT, INDICATOR_RIGHT;

        public static final Codec<LightKind> CODEC = StringRepresentable.fromEnum(LightKind::values);

        @Override
        public String group() {
            return "light";
        }
    }

    public record Light(LightKind kind, Vec position) {
        public static final Codec<Light> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                LightKind.CODEC.fieldOf("kind").forGetter(Light::kind),
                Vec.CODEC.fieldOf("position").forGetter(Light::position)
        ).apply(instance, Light::new));
    }

    /**
     * Model, texture, animations, size, axles and seats are mandatory, and a missing one fails
     * decoding. Default paint falls back to 0xB0B4B8 and accepts either a "#RRGGBB" string or a
     * raw integer through COLOR.
     */
    public static final Codec<BodyDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.CODEC.fieldOf("model").forGetter(BodyDefinition::model),
            ResourceLocation.CODEC.fieldOf("texture").forGetter(BodyDefinition::texture),
            ResourceLocation.CODEC.fieldOf("animations").forGetter(BodyDefinition::animations),
            Size.CODEC.fieldOf("size").forGetter(BodyDefinition::size),
            Axles.CODEC.fieldOf("axles").forGetter(BodyDefinition::axles),
            // Required: a body must declare its seats.
            Seat.CODEC.listOf().fieldOf("seats").forGetter(BodyDefinition::seats),
            Light.CODEC.listOf().optionalFieldOf("lights", List.of()).forGetter(BodyDefinition::lights),
            Vec.CODEC.listOf().optionalFieldOf("exhausts", List.of()).forGetter(BodyDefinition::exhausts),
            DefinitionCodecs.POSITIVE.optionalFieldOf("camera_distance", 6.0).forGetter(BodyDefinition::cameraDistance),
            DefinitionCodecs.COLOR.optionalFieldOf("default_paint", 0xB0B4B8).forGetter(BodyDefinition::defaultPaint),
            Codec.STRING.listOf().optionalFieldOf("features", List.of()).forGetter(BodyDefinition::features)
    ).apply(instance, BodyDefinition::new));

    /** Whether this body advertises a capability, e.g. {@code body.has(FEATURE_DOORS)}. */
    public boolean has(String feature) {
        // Uses List.contains, so the check is linear in the number of tags, and a duplicate tag
        // changes nothing.
        return features.contains(feature);
    }
}
