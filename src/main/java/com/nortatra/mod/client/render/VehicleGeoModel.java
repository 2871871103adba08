package com.nortatra.mod.client.render;

import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.entity.VehicleVisualState;
import com.nortatra.mod.vehicle.ResolvedVehicle;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/**
 * Resolves a vehicle's body model, texture and animation file, and poses the wheels,
 * steering parts and dial needles from the vehicle's visual state every frame.
 */
public class VehicleGeoModel extends GeoModel<VehicleEntity> {

    /** Used until the vehicle's type resolves, so there is always a body to be seen. */
    private static final ResourceLocation FALLBACK_MODEL =
            id("geo/vehicle/brisa.geo.json");
    private static final ResourceLocation FALLBACK_TEXTURE =
            id("textures/entity/vehicle/brisa.png");
    private static final ResourceLocation FALLBACK_ANIMATIONS =
            id("animations/vehicle/brisa.animation.json");

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("nortatra", path);
    }

    /** Model units per block: converts suspension travel into a bone offset. */
    private static final float SCALE = 16.0f;

    @Override
    public ResourceLocation getModelResource(VehicleEntity vehicle) {
        ResolvedVehicle def = vehicle.vehicle();
        return def == null ? FALLBACK_MODEL : def.body.model();
    }

    @Override
    public ResourceLocation getTextureResource(VehicleEntity vehicle) {
        ResolvedVehicle def = vehicle.vehicle();
        return def == null ? FALLBACK_TEXTURE : def.texture();
    }

    @Override
    public ResourceLocation getAnimationResource(VehicleEntity vehicle) {
        ResolvedVehicle def = vehicle.vehicle();
        return def == null ? FALLBACK_ANIMATIONS : def.body.animations();
    }

    @Override
    public void setCustomAnimations(VehicleEntity vehicle, long instanceId, AnimationState<VehicleEntity> state) {
        ResolvedVehicle def = vehicle.vehicle();
        // With no type, nothing is posed and the fallback model keeps its rest pose.
        if (def == null) {
            return;
        }
        float partialTick = state.getPartialTick();
        VehicleVisualState v = vehicle.visual;

        // Previous and current tick values are blended by the partial tick so motion stays smooth
        // between ticks.
        float steer = Mth.lerp(partialTick, v.steerO, v.steer);
        float spinF = Mth.lerp(partialTick, v.wheelSpinFrontO, v.wheelSpinFront);
        float spinR = Mth.lerp(partialTick, v.wheelSpinRearO, v.wheelSpinRear);

        // The model's wheels are drawn at the body's axle radius; scale them so a vehicle
        // with a different wheel radius draws its wheels at that size.
        float wheelScale = (float) (def.wheelRadius / Math.max(0.05, def.body.axles().wheelRadius()));

        if (def.singleTrack) {
            // Corners 0 and 1 are the front axle, and 2 and 3 the rear. Corner travel of 0.02 and
            // 0.04 poses the wheel at 0.03.
            poseWheel(VehicleBones.SINGLE_TRACK_WHEELS[0], steer, spinF, wheelScale, axleSuspension(v, 0, 1, partialTick));
            poseWheel(VehicleBones.SINGLE_TRACK_WHEELS[1], 0.0f, spinR, wheelScale, axleSuspension(v, 2, 3, partialTick));
            // Fork and handlebars turn with the same angle as the front wheel.
            getBone(VehicleBones.FORK).ifPresent(f -> f.setRotY(-steer));
            getBone(VehicleBones.HANDLEBARS).ifPresent(h -> h.setRotY(-steer));
        } else {
            poseWheel(VehicleBones.WHEELS[0], steer, spinF, wheelScale, v.suspensionAt(0, partialTick)); // fl
            poseWheel(VehicleBones.WHEELS[1], steer, spinF, wheelScale, v.suspensionAt(1, partialTick)); // fr
            poseWheel(VehicleBones.WHEELS[2], 0.0f, spinR, wheelScale, v.suspensionAt(2, partialTick));  // rl
            poseWheel(VehicleBones.WHEELS[3], 0.0f, spinR, wheelScale, v.suspensionAt(3, partialTick));  // rr
        }
        poseNeedles(def, v, partialTick);
    }

    /** A single-track vehicle's wheel takes the mean suspension of the two corners of its axle. */
    private static float axleSuspension(VehicleVisualState v, int left, int right, float partialTick) {
        return (v.suspensionAt(left, partialTick) + v.suspensionAt(right, partialTick)) * 0.5f;
    }

    /** Poses one wheel: steering about the carrier's y, suspension travel on its height, the
     *  wheel scale, and the spin - on the spin bone when the rig has one, else on the carrier. */
    private void poseWheel(String name, float steer, float spin, float scale, float suspension) {
        Optional<GeoBone> carrierOpt = getBone(name);
        if (carrierOpt.isEmpty()) {
            return; // A model missing the bone leaves that wheel unanimated.
        }
        GeoBone carrier = carrierOpt.get();
        carrier.setRotY(-steer);
        // Travel in blocks becomes model units: 0.05 blocks of travel raises the wheel by 0.8.
        carrier.setPosY(suspension * SCALE);
        // Children of the carrier inherit the scale.
        carrier.updateScale(scale, scale, scale);
        // With a spin bone, the carrier holds steering and the child holds spin, so neither
        // rotation disturbs the other. Without one, the carrier takes both.
        getBone(name + VehicleBones.SPIN_SUFFIX).ifPresentOrElse(
                s -> s.setRotX(-spin), () -> carrier.setRotX(-spin));
    }

    /** The needles: the reading against the dial's top speed or the engine's maximum rpm,
     *  as a fraction of the sweep. */
    private void poseNeedles(ResolvedVehicle def, VehicleVisualState v, float partialTick) {
        Optional<GeoBone> speedOpt = getBone(VehicleBones.NEEDLE_SPEED);
        Optional<GeoBone> rpmOpt = getBone(VehicleBones.NEEDLE_RPM);
        if (speedOpt.isEmpty() && rpmOpt.isEmpty()) {
            return;
        }
        // The needles sweep 240 degrees across the dial.
        float sweep = (float) Math.toRadians(240.0);
        speedOpt.ifPresent(bone -> {
            double top = def.dialTopSpeed();
            // Clamped so the needle rests at the end of the dial past top speed, and at zero for
            // negative readings. Half of top speed sits at 120 degrees.
            float frac = (float) Mth.clamp(Mth.lerp(partialTick, v.speedNeedleO, v.speedNeedle) / top, 0.0, 1.0);
            bone.setRotZ(-frac * sweep);
        });
        rpmOpt.ifPresent(bone -> {
            float maxRpm = (float) def.engine.rpm().max();
            float frac = Mth.clamp(Mth.lerp(partialTick, v.rpmNeedleO, v.rpmNeedle) / maxRpm, 0f, 1f);
            bone.setRotZ(-frac * sweep);
        });
    }
}
