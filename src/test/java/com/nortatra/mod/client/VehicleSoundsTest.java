/*
 * Checks the client sounds for a running vehicle through the sound manager's list of active
 * instances. Setup boards a fresh vehicle and starts its engine, asserting that it runs. Tests
 * then drive volumes by engine rpm, the horn key, distance and removal of the vehicle. They also
 * check the shipped sound profile's layers and that every registered sound event names files
 * present in the resource tree.
 */
package com.nortatra.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.client.sound.SoundProfile;
import com.nortatra.mod.client.sound.SoundProfiles;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.registry.ModSounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** K3: a running vehicle's engine loops come from its sound profile, the horn loops while held, both stop with the vehicle. */
class VehicleSoundsTest {
    /**
     * The two engine layers of the shipped inline4 profile, checked both as playing sounds and as
     * profile entries.
     */
    private static final ResourceLocation LOW = id("vehicle.engine.inline4_low");
    private static final ResourceLocation HIGH = id("vehicle.engine.inline4_high");
    private final Main game = StartedGame.GAME;
    private final SoundManager sounds = game.minecraft.getSoundManager();
    private VehicleEntity vehicle;

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("nortatra", path);
    }

    @BeforeEach
    void startTheEngine() {
        vehicle = StartedGame.spawnBrisa();
        game.tick();
        game.player.startRiding(vehicle);
        game.tick();
        KeyBindings.IGNITION.click();
        ticks(30);
        // Thirty ticks after ignition the engine must be running, or every test here would fail
        // for an unrelated reason.
        assertTrue(vehicle.condition().running, "the engine started");
    }

    @AfterEach
    void leave() {
        KeyMapping.releaseAll();
        game.player.stopRiding();
        vehicle.discard();
        ticks(2);
        game.player.teleportTo(0.5, 0.0, 0.5);
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            game.tick();
        }
    }

    private float volume(ResourceLocation sound) {
        // Exactly one active instance is required, so a loop started twice, or never started,
        // fails before its volume is read.
        List<SoundInstance> playing = sounds.active(sound);
        assertEquals(1, playing.size(), sound + " plays once: " + playing);
        return playing.get(0).getVolume();
    }

    @Test
    void engineLayersFromTheProfileAndTheHornLoopUntilTheVehicleIsGone() {
        // Idling near 800 rpm: the 1200 rpm layer sounds, the 4500 rpm one is out of its pitch band.
        assertTrue(volume(LOW) > 0.2F, "low layer at " + volume(LOW));
        assertEquals(0.0F, volume(HIGH));
        ResourceLocation horn = ModSounds.HORN_CAR.get().getLocation();
        // The horn loop already plays at zero volume before the key is pressed.
        assertEquals(0.0F, volume(horn), "the horn loop waits silent");

        KeyBindings.HORN.setDown(true);
        // Eight ticks held bring the horn above half volume, and twenty ticks after release take
        // it back to zero.
        ticks(8);
        assertTrue(volume(horn) > 0.5F, "held horn at " + volume(horn));
        KeyBindings.HORN.setDown(false);
        ticks(20);
        assertEquals(0.0F, volume(horn), "released");

        // Getting off and discarding the vehicle must leave no instance of any of the three loops.
        game.player.stopRiding();
        vehicle.discard();
        ticks(2);
        for (ResourceLocation loop : List.of(LOW, HIGH, horn)) {
            assertEquals(List.of(), sounds.active(loop), loop + " stopped with the vehicle");
        }
    }

    @Test
    void loopsStopOutOfEarshotAndStartAgainNearby() {
        game.player.stopRiding();
        // With the vehicle 120 blocks away the loops are gone within five ticks; moved back to 50
        // blocks, the low layer plays again within fifteen.
        vehicle.teleportTo(120.5, 0.0, 0.5);
        ticks(5);
        assertEquals(List.of(), sounds.active(LOW), "beyond 100 blocks");
        vehicle.teleportTo(50.5, 0.0, 0.5);
        ticks(15);
        assertTrue(volume(LOW) > 0.0F, "restarted within 64 blocks");
    }

    @Test
    void theShippedProfileCrossfadesItsLayersByRpm() {
        List<SoundProfile.Layer> layers = SoundProfiles.get(id("inline4")).layers();
        assertEquals(List.of(LOW, HIGH), layers.stream().map(SoundProfile.Layer::sound).toList());
        SoundProfile.Layer low = layers.get(0);
        SoundProfile.Layer high = layers.get(1);
        // At its own rpm a layer plays at pitch 1 and full gain; more than its width away, not at all.
        assertEquals(1.0, low.pitchFor(1200), 1e-9);
        assertEquals(1.0, low.weight(1200, 0.5), 1e-9);
        // Both weights use the same second argument, 0.5; the high layer at idle rpm has weight
        // zero.
        assertEquals(0.0, high.weight(800, 0.5), 1e-9);
        // Between the two both sound, the nearer one (in octaves) louder.
        double lowAt2500 = low.weight(2500, 0.5);
        double highAt2500 = high.weight(2500, 0.5);
        // At 2500 rpm both layers sound, the high one louder.
        assertTrue(lowAt2500 > 0 && highAt2500 > lowAt2500, lowAt2500 + " / " + highAt2500);
    }

    @Test
    void everySoundEventAndProfileLayerNamesAShippedFileInSoundsJson() throws IOException {
        // The path is relative to the working directory, so this test reads the source tree and
        // must run from the project root.
        Path assets = Path.of("src/main/resources/assets/nortatra");
        JsonObject soundsJson = JsonParser.parseString(Files.readString(assets.resolve("sounds.json"))).getAsJsonObject();
        List<ResourceLocation> events = new ArrayList<>(ModSounds.SOUNDS.getEntries().stream().map(DeferredHolder::getId).toList());
        events.addAll(List.of(LOW, HIGH));
        // Twenty-four names: every registered sound event plus the two engine layers, which have
        // no registered event of their own.
        assertEquals(24, events.size());
        for (ResourceLocation event : events) {
            assertTrue(soundsJson.has(event.getPath()), event + " has an entry");
            for (JsonElement file : soundsJson.getAsJsonObject(event.getPath()).getAsJsonArray("sounds")) {
                // Parsing drops the namespace, leaving the path under sounds/ that the .ogg file
                // must have.
                String path = ResourceLocation.parse(file.getAsString()).getPath();
                assertTrue(Files.isRegularFile(assets.resolve("sounds/" + path + ".ogg")), path);
            }
        }
    }
}
