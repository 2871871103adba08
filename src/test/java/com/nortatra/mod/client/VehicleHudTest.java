/*
 * Checks the dashboard layer registered as nortatra:dashboard by rendering it straight into a
 * recording GuiGraphics and reading back the strings it drew. Before each test the player boards a
 * freshly spawned vehicle. Afterwards keys, F1 state, config values, riding and the player's
 * position are all put back, so one test's settings do not reach another. The gauges are compared
 * with the client-side copy of the vehicle, whose visual needles are what the layer reads.
 */
package com.nortatra.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.config.ClientConfig;
import com.nortatra.mod.entity.VehicleEntity;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** K1: the dashboard layer draws the ridden vehicle's gauges, and nothing on foot or when hidden. */
class VehicleHudTest {
    private static final ResourceLocation DASHBOARD = ResourceLocation.fromNamespaceAndPath("nortatra", "dashboard");
    private final Main game = StartedGame.GAME;
    private VehicleEntity vehicle;
    private LayeredDraw.Layer hud;

    @BeforeEach
    void board() {
        // The layer is looked up by id in the client's layer table; a null here means it was never
        // registered.
        hud = game.client.guiLayers.byId().get(DASHBOARD);
        assertNotNull(hud, "nortatra:dashboard is registered");
        vehicle = StartedGame.spawnBrisa();
        game.tick();
        game.player.startRiding(vehicle);
        game.tick();
    }

    @AfterEach
    void leave() {
        KeyMapping.releaseAll();
        game.minecraft.options.hideGui = false;
        ClientConfig.HUD_ENABLED.set(true);
        ClientConfig.SPEED_UNIT.set(ClientConfig.SpeedUnit.AUTO);
        game.player.stopRiding();
        vehicle.discard();
        game.tick();
        game.player.teleportTo(0.5, 0.0, 0.5);
    }

    /**
     * Renders the layer once with a whole-tick delta and returns only the text, in the order
     * drawn.
     */
    private List<String> draw() {
        GuiGraphics graphics = new GuiGraphics();
        hud.render(graphics, DeltaTracker.ONE);
        return graphics.texts();
    }

    private VehicleEntity clientVehicle() {
        // The needles and synced gear live on the client's copy of the entity, so the server
        // entity is mapped to it.
        return (VehicleEntity) game.minecraft.getConnection().clientEntity(vehicle);
    }

    @Test
    void drivingShowsGearSpeedRpmAndFuel() {
        // Ignition and thirty ticks let the engine start; the forward key held afterwards stays
        // down until releaseAll in leave.
        KeyBindings.IGNITION.click();
        for (int i = 0; i < 30; i++) {
            game.tick();
        }
        game.minecraft.options.keyUp.setDown(true);
        for (int i = 0; i < 60; i++) {
            game.tick();
        }
        VehicleEntity shown = clientVehicle();
        List<String> texts = draw();
        // The game's language is en_us, so the AUTO unit is mph.
        long mph = Math.round(shown.visual.speedNeedle * 2.23694);
        assertTrue(mph > 5, "moving at " + mph + " mph");
        assertTrue(texts.contains(String.valueOf(mph)) && texts.contains("mph"), texts.toString());
        assertTrue(shown.syncedGear() > 0 && texts.contains(String.valueOf(shown.syncedGear())), texts.toString());
        assertTrue(texts.contains(String.valueOf(Math.round(shown.visual.rpmNeedle))), texts.toString());
        assertTrue(shown.visual.rpmNeedle > 800, "rpm " + shown.visual.rpmNeedle);
        assertTrue(texts.contains("Fuel") && texts.contains("Temp"), texts.toString());
        // Range appears only while moving, as a number followed by " mi".
        assertTrue(texts.stream().anyMatch(text -> text.endsWith(" mi")), "range while moving: " + texts);
    }

    @Test
    void parkedShowsNeutralNoRangeAndTheBatteryLampUntilTheEngineRuns() {
        List<String> texts = draw();
        // The third string drawn is the gear, so this check depends on the order the layer draws
        // in.
        assertEquals("N", texts.get(2), "the gear under the rpm: " + texts);
        // Parked, speed reads "0" and range "--".
        assertTrue(texts.containsAll(List.of("0", "--")), "no speed, no range: " + texts);
        ClientConfig.SPEED_UNIT.set(ClientConfig.SpeedUnit.KMH);
        assertTrue(draw().contains("km/h"), "metric when asked");
        // The lamp colours are compared as exact ARGB values, lit with the engine off and dark
        // once it runs.
        assertEquals(0xFFFFB300, lampColour("BAT"), "the battery lamp is lit with the engine off");
        KeyBindings.IGNITION.click();
        for (int i = 0; i < 30; i++) {
            game.tick();
        }
        assertEquals(0xFF3A424B, lampColour("BAT"), "and dark once it runs");
    }

    private int lampColour(String lamp) {
        GuiGraphics graphics = new GuiGraphics();
        hud.render(graphics, DeltaTracker.ONE);
        // Finds the first string whose text is the lamp's label and returns the colour it was
        // drawn in; a missing lamp throws.
        return graphics.strings().stream().filter(drawn -> drawn.text().equals(lamp)).findFirst().orElseThrow().colour();
    }

    @Test
    void nothingIsDrawnOnFootWithTheToggleKeyWithF1OrWithTheConfigOff() {
        // Each way of hiding the layer is checked in turn, and riding again plus a second toggle
        // click must bring it back.
        game.player.stopRiding();
        game.tick();
        assertEquals(List.of(), draw(), "on foot");

        game.player.startRiding(vehicle);
        game.tick();
        KeyBindings.TOGGLE_HUD.click();
        game.tick();
        assertEquals(List.of(), draw(), "toggled off");
        KeyBindings.TOGGLE_HUD.click();
        game.tick();
        assertTrue(draw().contains("Fuel"), "toggled back on");

        // hideGui is the F1 switch; it is cleared again before the config check so only the config
        // can hide that last frame.
        game.minecraft.options.hideGui = true;
        assertEquals(List.of(), draw(), "F1");
        game.minecraft.options.hideGui = false;
        ClientConfig.HUD_ENABLED.set(false);
        assertEquals(List.of(), draw(), "switched off in the config");
    }
}
