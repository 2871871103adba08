/*
 * Immutable record of one vehicle build: a part id for each component slot, the drivetrain layout,
 * a paint colour, and optional preset and texture ids. MAP_CODEC defines the serialized form, and
 * the plain and network codecs are derived from it, so saved data and packets use the same field
 * names. part and withPart map a ComponentSlot to its field. The with* methods return new
 * instances: withPart and withDrivetrain drop the preset, while withPaint keeps it.
 */
package com.nortatra.mod.vehicle;

import com.nortatra.mod.vehicle.definition.DefinitionCodecs;
import com.nortatra.mod.vehicle.definition.Drivetrain;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public record VehicleConfiguration(
    ResourceLocation chassis,
    ResourceLocation engine,
    ResourceLocation transmission,
    Drivetrain drivetrain,
    ResourceLocation differential,
    ResourceLocation suspension,
    ResourceLocation brakes,
    ResourceLocation wheels,
    ResourceLocation tires,
    ResourceLocation steering,
    ResourceLocation electronics,
    ResourceLocation exhaust,
    int paint,
    Optional<ResourceLocation> preset,
    Optional<ResourceLocation> texture
) {
    /**
     * All fields are required except preset and texture; when those keys are absent they decode to
     * Optional.empty(). The group order must match the record's component order, because apply
     * passes the values positionally to the canonical constructor.
     */
    public static final MapCodec<VehicleConfiguration> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
        ResourceLocation.CODEC.fieldOf("chassis").forGetter(VehicleConfiguration::chassis),
        ResourceLocation.CODEC.fieldOf("engine").forGetter(VehicleConfiguration::engine),
        ResourceLocation.CODEC.fieldOf("transmission").forGetter(VehicleConfiguration::transmission),
        Drivetrain.CODEC.fieldOf("drivetrain").forGetter(VehicleConfiguration::drivetrain),
        ResourceLocation.CODEC.fieldOf("differential").forGetter(VehicleConfiguration::differential),
        ResourceLocation.CODEC.fieldOf("suspension").forGetter(VehicleConfiguration::suspension),
        ResourceLocation.CODEC.fieldOf("brakes").forGetter(VehicleConfiguration::brakes),
        ResourceLocation.CODEC.fieldOf("wheels").forGetter(VehicleConfiguration::wheels),
        ResourceLocation.CODEC.fieldOf("tires").forGetter(VehicleConfiguration::tires),
        ResourceLocation.CODEC.fieldOf("steering").forGetter(VehicleConfiguration::steering),
        ResourceLocation.CODEC.fieldOf("electronics").forGetter(VehicleConfiguration::electronics),
        ResourceLocation.CODEC.fieldOf("exhaust").forGetter(VehicleConfiguration::exhaust),
        DefinitionCodecs.COLOR.fieldOf("paint").forGetter(VehicleConfiguration::paint),
        ResourceLocation.CODEC.optionalFieldOf("preset").forGetter(VehicleConfiguration::preset),
        ResourceLocation.CODEC.optionalFieldOf("texture").forGetter(VehicleConfiguration::texture)
    ).apply(i, VehicleConfiguration::new));

    public static final Codec<VehicleConfiguration> CODEC = MAP_CODEC.codec();
    /**
     * This wraps CODEC, so network encoding goes through the same field set as saved data rather
     * than a hand-written binary layout.
     */
    public static final StreamCodec<ByteBuf, VehicleConfiguration> STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);

    /**
     * Drivetrain, paint, preset and texture are not slots and cannot be reached here. The switch
     * expression has no default, so any new ComponentSlot constant needs a case added before this
     * compiles.
     */
    public ResourceLocation part(ComponentSlot slot) {
        return switch (slot) {
            case CHASSIS -> chassis;
            case ENGINE -> engine;
            case TRANSMISSION -> transmission;
            case DIFFERENTIAL -> differential;
            case SUSPENSION -> suspension;
            case BRAKES -> brakes;
            case WHEELS -> wheels;
            case TIRES -> tires;
            case STEERING -> steering;
            case ELECTRONICS -> electronics;
            case EXHAUST -> exhaust;
        };
    }

    /**
     * Only the field matching slot takes the new id. The result never keeps the preset, and it
     * also loses the texture when the chassis is replaced. For example, swapping ENGINE keeps the
     * texture but clears the preset.
     */
    public VehicleConfiguration withPart(ComponentSlot slot, ResourceLocation id) {
        return new VehicleConfiguration(
            slot == ComponentSlot.CHASSIS ? id : chassis,
            slot == ComponentSlot.ENGINE ? id : engine,
            slot == ComponentSlot.TRANSMISSION ? id : transmission,
            drivetrain,
            slot == ComponentSlot.DIFFERENTIAL ? id : differential,
            slot == ComponentSlot.SUSPENSION ? id : suspension,
            slot == ComponentSlot.BRAKES ? id : brakes,
            slot == ComponentSlot.WHEELS ? id : wheels,
            slot == ComponentSlot.TIRES ? id : tires,
            slot == ComponentSlot.STEERING ? id : steering,
            slot == ComponentSlot.ELECTRONICS ? id : electronics,
            slot == ComponentSlot.EXHAUST ? id : exhaust,
            paint,
            Optional.empty(),
            slot == ComponentSlot.CHASSIS ? Optional.empty() : texture
        );
    }

    /**
     * Like withPart, this clears the preset but keeps the texture and every part id.
     */
    public VehicleConfiguration withDrivetrain(Drivetrain value) {
        return new VehicleConfiguration(chassis, engine, transmission, value, differential, suspension, brakes, wheels, tires, steering, electronics, exhaust, paint, Optional.empty(), texture);
    }

    /**
     * The colour is masked to its low 24 bits, so any alpha byte is dropped: 0xFF112233 becomes
     * 0x112233. Preset and texture are kept.
     */
    public VehicleConfiguration withPaint(int color) {
        return new VehicleConfiguration(chassis, engine, transmission, drivetrain, differential, suspension, brakes, wheels, tires, steering, electronics, exhaust, color & 0xFFFFFF, preset, texture);
    }
}
