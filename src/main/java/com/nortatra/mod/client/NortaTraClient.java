/*
 * Wires up the client side of the mod on the mod bus at startup. It hooks the key-driven input
 * collector into vehicle entities, then registers the vehicle renderer, menu screens, key
 * mappings, the dashboard HUD layer and the sound-profile reload listener.
 */
package com.nortatra.mod.client;

import com.nortatra.mod.client.hud.VehicleHud;
import com.nortatra.mod.client.render.VehicleRenderer;
import com.nortatra.mod.client.sound.SoundProfiles;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.registry.ModEntities;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** Client-side mod bus events. */
@EventBusSubscriber(modid = "nortatra", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NortaTraClient {
    private NortaTraClient() {}

    @SubscribeEvent
    static void clientSetup(FMLClientSetupEvent event) {
        // Vehicle entities pull local driver input through this static hook, which reads keys in
        // DrivingInput.collect; it stays unset until client setup runs.
        VehicleEntity.localInputSource = DrivingInput::collect;
    }

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.VEHICLE.get(), VehicleRenderer::new);
    }

    @SubscribeEvent
    static void registerScreens(RegisterMenuScreensEvent event) {
        ModScreens.register(event);
    }

    @SubscribeEvent
    static void registerKeys(RegisterKeyMappingsEvent event) {
        KeyBindings.register(event);
    }

    @SubscribeEvent
    static void registerHud(RegisterGuiLayersEvent event) {
        // Drawn above the experience bar.
        event.registerAbove(VanillaGuiLayers.EXPERIENCE_BAR, ResourceLocation.fromNamespaceAndPath("nortatra",
                "dashboard"), new VehicleHud());
    }

    @SubscribeEvent
    static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        // Registered as a client reload listener, so SoundProfiles is rebuilt whenever client
        // resources reload.
        event.registerReloadListener(new SoundProfiles());
    }
}
