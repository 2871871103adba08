package com.nortatra.mod.client.screen;

import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.registry.ModEntities;
import com.nortatra.mod.vehicle.VehicleConfiguration;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

import org.joml.Quaternionf;

/**
 * A live preview of a vehicle, drawn with the vanilla entity renderer inside a clipped GUI panel.
 * It keeps a single dummy {@link VehicleEntity}, rebuilt only when the configuration changes.
 */
public final class VehiclePreview {
    private VehicleEntity dummy;
    private VehicleConfiguration shown;

    public void clear() {
        dummy = null;
        shown = null;
    }

    // Draws the vehicle centred in the given area, turned to the given yaw and at full brightness.
    public void render(GuiGraphics graphics, int x, int y, int width, int height,
                       VehicleConfiguration configuration, double length, float spin) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || configuration == null) {
            return;
        }
        // The dummy is rebuilt only when the configuration is not equal to the one last shown.
        // clear() forces a rebuild.
        if (dummy == null || !configuration.equals(shown)) {
            dummy = new VehicleEntity(ModEntities.VEHICLE.get(), minecraft.level);
            dummy.setConfiguration(configuration);
            shown = configuration;
        }
        if (dummy.vehicle() == null) {
            return;
        }
        // Scale the vehicle length to fit the panel, with some margin around it.
        float scale = (float) (Math.min(width, height * 1.6) / Math.max(1.0, length) * 0.62);
        float cx = x + width / 2f;
        // The centre is pushed down by 22% of the height.
        float cy = y + height / 2f + height * 0.22f;
        graphics.enableScissor(x, y, x + width, y + height);
        graphics.pose().pushPose();
        graphics.pose().translate(cx, cy, 100.0);
        graphics.pose().scale(scale, scale, -scale);
        // Rotating by PI about Z turns the model upright in GUI space. The X tilt views it
        // slightly from above.
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI).rotateX(-0.42f);
        graphics.pose().mulPose(pose);
        dummy.setYRot(spin);
        // The previous yaw is set as well, so interpolation between the two yaws still gives
        // exactly spin.
        dummy.yRotO = spin;
        Lighting.setupForEntityInInventory();
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        dispatcher.setRenderShadow(false);
        dispatcher.overrideCameraOrientation(
            pose.conjugate(new Quaternionf()).rotateY((float) Math.PI));
        RenderSystem.runAsFancy(() -> dispatcher.render(dummy, 0, 0, 0, 0, 1, graphics.pose(),
            graphics.bufferSource(), 0xF000F0));
        // The buffered geometry must be flushed while the pose and scissor are still active.
        graphics.flush();
        // Shadows and item lighting are restored for later rendering.
        dispatcher.setRenderShadow(true);
        graphics.pose().popPose();
        Lighting.setupFor3DItems();
        graphics.disableScissor();
    }

}
