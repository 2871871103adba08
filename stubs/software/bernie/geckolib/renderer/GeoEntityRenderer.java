// Stand-in for GeckoLib's GeoEntityRenderer: runs the render hooks over the model's bones with real pose maths; nothing is drawn.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;
    /** Each bone reached in the last frame, with the light and colour it would be drawn in. */
    private final List<DrawnBone> drawnBones = new ArrayList<>();

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture,
            @Nullable MultiBufferSource bufferSource, float partialTick) {
        return RenderType.entityCutoutNoCull(texture);
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        drawnBones.clear();
        poseStack.pushPose();
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(entity));
        RenderType renderType = getRenderType(entity, getTextureLocation(entity), bufferSource, partialTick);
        VertexConsumer buffer = renderType == null || bufferSource == null
                ? VertexConsumer.NONE : bufferSource.getBuffer(renderType);
        // Fixed here, while GeckoLib packs the red hurt or death flash into the overlay and asks
        // getRenderColor for the colour.
        int overlay = OverlayTexture.NO_OVERLAY;
        int colour = 0xFFFFFFFF;
        preRender(poseStack, entity, baked, bufferSource, buffer, false, partialTick, packedLight, overlay, colour);

        poseStack.pushPose();
        applyRotations(entity, poseStack, entity.tickCount + partialTick, entityYaw, partialTick, 1.0F);
        boolean moving = entity.getDeltaMovement().horizontalDistanceSqr() > 1.0E-6;
        model.handleAnimations(entity, entity.getId(), new AnimationState<>(entity, partialTick, moving));
        for (GeoBone bone : List.copyOf(baked.topLevelBones())) {
            renderRecursively(poseStack, entity, bone, renderType, bufferSource, buffer, false, partialTick,
                    packedLight, overlay, colour);
        }
        poseStack.popPose();

        postRender(poseStack, entity, baked, bufferSource, buffer, false, partialTick, packedLight, overlay, colour);
        poseStack.popPose();
    }

    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model,
            @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, int colour) {
    }

    public void postRender(PoseStack poseStack, T animatable, BakedGeoModel model,
            @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, int colour) {
    }

    /** Turns the model to the entity's yaw. */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw,
            float partialTick, float nativeScale) {
        // Only the yaw turn; GeckoLib also turns dying, sleeping and spin-attacking entities here.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - rotationYaw));
    }

    /** Places the bone by its pivot, position, rotation and scale, records it, then does its children. */
    public void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, int colour) {
        if (bone.isHidden()) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(-bone.getPosX() / 16F, bone.getPosY() / 16F, bone.getPosZ() / 16F);
        poseStack.translate(bone.getPivotX() / 16F, bone.getPivotY() / 16F, bone.getPivotZ() / 16F);
        poseStack.mulPose(Axis.ZP.rotation(bone.getRotZ()));
        poseStack.mulPose(Axis.YP.rotation(bone.getRotY()));
        poseStack.mulPose(Axis.XP.rotation(bone.getRotX()));
        poseStack.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        poseStack.translate(-bone.getPivotX() / 16F, -bone.getPivotY() / 16F, -bone.getPivotZ() / 16F);
        drawnBones.add(new DrawnBone(bone.getName(), packedLight, colour));
        for (GeoBone child : List.copyOf(bone.getChildBones())) {
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender,
                    partialTick, packedLight, packedOverlay, colour);
        }
        poseStack.popPose();
    }

    @Override
    public boolean shouldShowName(T animatable) {
        // Always true here, while GeckoLib checks name-tag distance, custom names and visibility.
        return true;
    }

    /** The bones the last frame reached, for tests. */
    public List<DrawnBone> drawnBones() {
        return drawnBones;
    }

    public record DrawnBone(String name, int packedLight, int colour) {
    }
}
