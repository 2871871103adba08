// Stand-in for Minecraft's EntityRenderDispatcher: keeps each entity type's renderer and runs it; nothing is drawn.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Runs a registered renderer inside a pose translated by the renderer's offset; unlike Minecraft,
 * no shadow, fire or hitbox is drawn, and the shadow flag and camera orientation are only stored.
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Font font;
    private boolean renderShadow = true;
    private Quaternionf cameraOrientation = new Quaternionf();

    public EntityRenderDispatcher(Font font) {
        this.font = font;
    }

    /** Makes the type's renderer from its provider, as the renderer registration does. */
    public <T extends Entity> EntityRenderer<T> register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        EntityRenderer<T> renderer = provider.create(new EntityRendererProvider.Context(this, font));
        renderers.put(type, renderer);
        return renderer;
    }

    /** Makes every renderer of a registration (EntityRenderersEvent.RegisterRenderers#getRenderers). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void registerAll(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        providers.forEach((type, provider) -> register((EntityType) type, (EntityRendererProvider) provider));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw,
            float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) {
            return;
        }
        Vec3 offset = renderer.getRenderOffset(entity, partialTick);
        poseStack.pushPose();
        poseStack.translate(x + offset.x, y + offset.y, z + offset.z);
        renderer.render(entity, rotationYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    public void setRenderShadow(boolean renderShadow) {
        this.renderShadow = renderShadow;
    }

    public boolean shouldRenderShadow() {
        return renderShadow;
    }

    public void overrideCameraOrientation(Quaternionf orientation) {
        this.cameraOrientation = orientation;
    }

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }
}
