package com.nortatra.mod.client.render;

import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.entity.VehicleVisualState;
import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders a vehicle through GeckoLib: the body takes yaw, pitch, roll and heave about its
 * centre-of-gravity height, and bones tagged with a render class are painted or lit from the
 * vehicle's state. The wheel posing lives in VehicleGeoModel.
 *
 * The lamp and paint state is captured once per frame in preRender (re-render passes skip it)
 * and the bone walk reads only the fields.
 */
public class VehicleRenderer extends GeoEntityRenderer<VehicleEntity> {

    private static final int FULL_BRIGHT = LightTexture.pack(15, 15);

    /** Brightness factor for a lamp that is off. */
    private static final float UNLIT = 0.42f;
    /** Headlight brightness on dipped beam, against full on high beam. */
    private static final float DIPPED = 0.82f;

    /** Indicator flash period in ticks: on for the first half, off for the second. */
    private static final int INDICATOR_PERIOD = 20;

    // Per-frame state, captured from the vehicle in preRender.
    private int paint = 0xFFFFFF;
    private boolean headlights, highBeam, tail, braking, reversing;
    private boolean indicatorLeft, indicatorRight, running;

    public VehicleRenderer(EntityRendererProvider.Context context) {
        super(context, new VehicleGeoModel());
        // No shadow is drawn under the vehicle.
        this.shadowRadius = 0.0F;
    }

    @Override
    public RenderType getRenderType(VehicleEntity animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        // A translucent type, so texture alpha blends and no part has to be fully opaque.
        return RenderType.entityTranslucentCull(texture);
    }

    /** Offsets the model by the visual state's position correction. */
    @Override
    public Vec3 getRenderOffset(VehicleEntity entity, float partialTicks) {
        VehicleVisualState v = entity.visual;
        // This offset is added to the interpolated entity position when drawing.
        return new Vec3(v.correctionX, v.correctionY, v.correctionZ);
    }

    /** Captures the per-frame render state on the first pass, then renders as usual. */
    @Override
    public void preRender(PoseStack poseStack, VehicleEntity animatable, BakedGeoModel model, @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // Re-render passes reuse the fields captured on the first pass, so every pass of one frame
        // shows the same lamp state.
        if (!isReRender) {
            readState(animatable);
        }
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
    }

    /** Reads the paint and every lamp state this frame's bone walk will apply. */
    private void readState(VehicleEntity vehicle) {
        // Without a configuration the paint is white, and the tint leaves the colour unchanged.
        paint = vehicle.configuration() == null ? 0xFFFFFF : vehicle.configuration().paint();
        running = vehicle.hasFlag(VehicleEntity.FLAG_RUNNING);       // engine running
        headlights = vehicle.hasFlag(VehicleEntity.FLAG_LIGHTS);    // headlights
        highBeam = vehicle.hasFlag(VehicleEntity.FLAG_HIGH_BEAM);      // high beam
        // Tail lamps have no flag of their own and follow the headlights.
        tail = headlights;
        braking = vehicle.hasFlag(VehicleEntity.FLAG_BRAKING);      // braking
        reversing = vehicle.hasFlag(VehicleEntity.FLAG_REVERSE);    // reversing
        // Ticks 0 to 9 of each period are on and 10 to 19 are off, one flash a second at 20 ticks
        // per second. Both sides share the phase, so both indicators together flash in step.
        boolean blinkOn = vehicle.tickCount % INDICATOR_PERIOD < INDICATOR_PERIOD / 2;
        indicatorLeft = blinkOn && vehicle.hasFlag(VehicleEntity.FLAG_INDICATOR_LEFT);   // left indicator
        indicatorRight = blinkOn && vehicle.hasFlag(VehicleEntity.FLAG_INDICATOR_RIGHT); // right indicator
    }

    /** Yaw (turned 180 so the model faces forward), then pitch and roll about the body's
     *  centre-of-gravity height, raised by the heave. rotLerp keeps the yaw continuous across
     *  the +/-180 wrap. */
    @Override
    protected void applyRotations(VehicleEntity vehicle, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        float yaw = Mth.rotLerp(partialTick, vehicle.yRotO, vehicle.getYRot());
        // Turned 180 degrees so the model's front faces the entity's yaw. Yaw is negated because
        // the pose turns the opposite way to Minecraft yaw.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - yaw));

        ResolvedVehicle def = vehicle.vehicle();
        if (def == null) {
            return; // No type, no attitude - the body draws as the model sits.
        }
        VehicleVisualState v = vehicle.visual;
        float pitch = Mth.lerp(partialTick, v.bodyPitchO, v.bodyPitch);
        float roll = Mth.lerp(partialTick, v.bodyRollO, v.bodyRoll);
        float heave = Mth.lerp(partialTick, v.bodyHeaveO, v.bodyHeave);
        float pivotY = (float) def.cgHeight;
        // Raise to the pivot plus heave, tilt, then drop by the pivot alone, so the heave remains
        // as a net lift. Pose operations apply to vertices in reverse order, so this sequence
        // tilts about the centre-of-gravity height, not the ground.
        poseStack.translate(0.0f, pivotY + heave, 0.0f);
        poseStack.mulPose(Axis.XP.rotation(pitch));
        // Roll is negated so the body leans in the sign the visual state uses.
        poseStack.mulPose(Axis.ZP.rotation(-roll));
        poseStack.translate(0.0f, -pivotY, 0.0f);
    }

    /** Paint on the painted bones, glow on the emitters while the engine runs, lamp state on
     *  the lamp bones. */
    @Override
    public void renderRecursively(PoseStack poseStack, VehicleEntity animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        String renderClass = VehicleBones.renderClass(bone.getName());

        if (renderClass != null) {
            switch (renderClass) {
                // Multiplying can only darken. A white 0xFFFFFFFF under paint 0x336699 becomes
                // 0xFF336699, so painted texture areas should be light.
                case VehicleBones.PAINT -> { colour = tint(colour, paint); }
                case VehicleBones.GLOW -> {
                    // An emitter with the engine off keeps the world light and is not dimmed.
                    packedLight = running ? FULL_BRIGHT : packedLight;
                }
                case VehicleBones.HEADLIGHT -> {
                    packedLight = headlights ? FULL_BRIGHT : packedLight;
                    // Lit, full light is applied, and dipped beam scales 255 down to 209. Unlit,
                    // the world light is kept and the lens dims to 107.
                    colour = headlights ? scale(colour, highBeam ? 1.0f : DIPPED) : dim(colour);
                }
                case VehicleBones.TAILLIGHT -> {
                    packedLight = tail ? FULL_BRIGHT : packedLight;
                    colour = tail ? colour : dim(colour);
                }
                case VehicleBones.BRAKE_LIGHT -> {
                    packedLight = braking ? FULL_BRIGHT : packedLight;
                    colour = braking ? colour : dim(colour);
                }
                case VehicleBones.REVERSE_LIGHT -> {
                    packedLight = reversing ? FULL_BRIGHT : packedLight;
                    colour = reversing ? colour : dim(colour);
                }
                case VehicleBones.INDICATOR_LEFT -> {
                    packedLight = indicatorLeft ? FULL_BRIGHT : packedLight;
                    colour = indicatorLeft ? colour : dim(colour);
                }
                case VehicleBones.INDICATOR_RIGHT -> {
                    packedLight = indicatorRight ? FULL_BRIGHT : packedLight;
                    colour = indicatorRight ? colour : dim(colour);
                }
                default -> {}
            }
        }
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
    }

    /** An unlit lens. */
    private static int dim(int argb) {
        return scale(argb, UNLIT);
    }

    /** Multiplies the colour channels by an RGB tint (the paint). */
    private static int tint(int argb, int rgb) {
        // Unsigned shift keeps alpha in 0 to 255 when the top bit is set.
        int a = argb >>> 24;
        // The product divided by 255 never exceeds 255, so no clamp is needed, unlike scale, whose
        // factor may exceed 1.
        int r = ((argb >> 16) & 0xFF) * ((rgb >> 16) & 0xFF) / 255;
        int g = ((argb >> 8) & 0xFF) * ((rgb >> 8) & 0xFF) / 255;
        int b = (argb & 0xFF) * (rgb & 0xFF) / 255;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Uniform brightness scaling; alpha untouched. */
    private static int scale(int argb, float factor) {
        int a = argb >>> 24;
        int r = Mth.clamp((int) (((argb >> 16) & 0xFF) * factor), 0, 255);
        int g = Mth.clamp((int) (((argb >> 8) & 0xFF) * factor), 0, 255);
        int b = Mth.clamp((int) ((argb & 0xFF) * factor), 0, 255);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Vehicles never show a name tag. */
    @Override
    public boolean shouldShowName(VehicleEntity animatable) {
        return false;
    }
}
