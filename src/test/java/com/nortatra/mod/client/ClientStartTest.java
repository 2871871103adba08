/*
 * Checks, in the shared started game, what the client start-up registered through the mod's client
 * subscribers. It covers the vehicle renderer, the three menu screens, the key mappings, the
 * dashboard GUI layer, the sound-profile reload listener and the local driving input hook. Each
 * registration is read back from the game's client registries and then, where it can be,
 * exercised. One example is feeding a held forward key through the input hook.
 */
package com.nortatra.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.client.hud.VehicleHud;
import com.nortatra.mod.client.render.VehicleRenderer;
import com.nortatra.mod.client.sound.SoundProfile;
import com.nortatra.mod.client.sound.SoundProfiles;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.registry.ModEntities;
import com.nortatra.mod.registry.ModMenus;
import com.nortatra.mod.sim.DriverInput;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.junit.jupiter.api.Test;

/** S2: what the host's client start registered through the mod's client subscribers. */
class ClientStartTest {
    private final Main game = StartedGame.GAME;

    @Test
    void clientSetUpRegistersRendererScreensKeysHudSoundsAndInput() {
        // A client-level entity is needed so the render dispatcher can be asked for its renderer.
        VehicleEntity dummy = new VehicleEntity(ModEntities.VEHICLE.get(), game.minecraft.level);
        assertNotNull(game.client.renderers.getRenderers().get(ModEntities.VEHICLE.get()));
        assertInstanceOf(VehicleRenderer.class, game.minecraft.getEntityRenderDispatcher().getRenderer(dummy));

        assertEquals(Set.of(ModMenus.WORKBENCH.get(), ModMenus.GARAGE.get(), ModMenus.REFINERY.get()),
                game.client.menuScreens.getScreens().keySet());

        List<KeyMapping> keys = game.client.keyMappings.getMappings();
        // Every mapping must carry a distinct key.nortatra. name, and there must be 14 in all, so
        // no other mappings were added.
        assertEquals(14, keys.stream().map(KeyMapping::getName).filter(n -> n.startsWith("key.nortatra.")).distinct().count());
        assertEquals(14, keys.size());

        List<ResourceLocation> layers = game.client.guiLayers.getLayers().stream()
                .map(RegisterGuiLayersEvent.Entry::id).collect(Collectors.toList());
        ResourceLocation dashboard = ResourceLocation.fromNamespaceAndPath("nortatra", "dashboard");
        // The dashboard layer must sit directly after the vanilla experience bar in the layer
        // order.
        assertEquals(layers.indexOf(VanillaGuiLayers.EXPERIENCE_BAR) + 1, layers.indexOf(dashboard));
        assertInstanceOf(VehicleHud.class, game.client.guiLayers.byId().get(dashboard));

        // Loading profiles depends on this listener being registered; the engine check below
        // relies on it having run.
        assertTrue(game.client.reloadListeners.getListeners().stream().anyMatch(SoundProfiles.class::isInstance));
        // The shipped engine's profile was loaded by that listener from the class path's assets.
        VehicleData.get(true).all(DefinitionType.ENGINE).values().forEach(engine ->
                assertTrue(SoundProfiles.get(engine.sound()) != SoundProfile.EMPTY, engine.sound().toString()));

        // The driving input hook reads the held keys: forward held, the throttle eases up.
        assertNotNull(VehicleEntity.localInputSource);
        DriverInput input = new DriverInput();
        // The key is held only for this single call. The finally block releases it and resets
        // DrivingInput, so no held state leaks into later tests.
        game.minecraft.options.keyUp.setDown(true);
        try {
            VehicleEntity.localInputSource.accept(dummy, input);
        } finally {
            game.minecraft.options.keyUp.setDown(false);
            DrivingInput.reset(null);
        }
        assertTrue(input.throttle > 0, "throttle " + input.throttle);
    }
}
