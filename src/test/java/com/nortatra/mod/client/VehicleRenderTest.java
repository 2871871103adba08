/*
 * Checks how the vehicle renderer poses the model and how the camera events react to a ridden
 * vehicle. Setup puts the player in a fresh vehicle and takes the client copy and its renderer.
 * Each render runs the entity render dispatcher once; afterwards bones are read from the
 * renderer's model and drawn bones from its record. Camera distance and roll come from posting the
 * NeoForge camera events by hand and reading back what handlers set. One test swaps in altered
 * vehicle data, decoded from a copy of the shipped definitions, and restores it afterwards.
 */
package com.nortatra.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import com.nortatra.mod.StartedGame;
import com.nortatra.mod.client.render.VehicleRenderer;
import com.nortatra.mod.config.ClientConfig;
import com.nortatra.mod.data.DefinitionRegistry;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.entity.VehicleVisualState;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer.DrawnBone;

/** K5: the vehicle's bones are posed from its visual state; the camera backs off for it and leans with a single-track one. */
class VehicleRenderTest {
    /**
     * Full travel of a dial needle, 240 degrees in radians; a reading at the dial's maximum turns
     * the needle by -SWEEP.
     */
    private static final float SWEEP = (float) Math.toRadians(240.0);
    /**
     * A fixed packed light value passed to every render, so drawn bones can be told apart by
     * whether they kept it or were made fully bright.
     */
    private static final int WORLD_LIGHT = LightTexture.pack(3, 5);
    private final Main game = StartedGame.GAME;
    private VehicleEntity vehicle;
    private VehicleEntity shown;
    private VehicleRenderer renderer;

    @BeforeEach
    void board() {
        vehicle = StartedGame.spawnBrisa();
        game.tick();
        game.player.startRiding(vehicle);
        game.tick();
        shown = (VehicleEntity) game.minecraft.getConnection().clientEntity(vehicle);
        // The renderer is taken from the dispatcher for the client copy, so the bones read later
        // are the ones that render actually posed.
        renderer = (VehicleRenderer) game.minecraft.getEntityRenderDispatcher().getRenderer(shown);
    }

    @AfterEach
    void leave() {
        KeyMapping.releaseAll();
        game.player.stopRiding();
        vehicle.discard();
        game.tick();
        game.player.teleportTo(0.5, 0.0, 0.5);
    }

    private void render() {
        // The entity is drawn at the origin with its own yaw, partial tick 1 and a new pose stack
        // each time.
        game.minecraft.getEntityRenderDispatcher().render(shown, 0, 0, 0, shown.getYRot(), 1.0F, new PoseStack(),
                MultiBufferSource.immediate(), WORLD_LIGHT);
    }

    private GeoBone bone(String name) {
        return renderer.getGeoModel().getBone(name).orElseThrow();
    }

    @Test
    void drivingTurnsTheFrontWheelsSpinsAllFourAndMovesTheNeedles() {
        KeyBindings.IGNITION.click();
        for (int i = 0; i < 30; i++) {
            game.tick();
        }
        game.minecraft.options.keyUp.setDown(true);
        game.minecraft.options.keyLeft.setDown(true);
        for (int i = 0; i < 30; i++) {
            game.tick();
        }
        render();
        VehicleVisualState v = shown.visual;
        assertNotEquals(0.0F, v.steer, "steering");
        // Front wheel carriers turn by the negated steer angle; the rear carrier stays at zero.
        assertEquals(-v.steer, bone("wheel_fl").getRotY(), 1e-6);
        assertEquals(-v.steer, bone("wheel_fr").getRotY(), 1e-6);
        assertEquals(0.0F, bone("wheel_rl").getRotY(), 1e-9, "the rear axle does not steer");
        assertNotEquals(0.0F, v.wheelSpinFront, "wheels turning");
        assertEquals(-v.wheelSpinFront, bone("wheel_fl_spin").getRotX(), 1e-6);
        assertEquals(-v.wheelSpinRear, bone("wheel_rr_spin").getRotX(), 1e-6);
        assertEquals(0.0F, bone("wheel_fl").getRotX(), 1e-9, "spin goes on the spin bone, steering stays on the carrier");
        double top = shown.vehicle().dialTopSpeed();
        // A needle turns by -reading / dial maximum × SWEEP; halfway to top speed, for example,
        // gives -SWEEP / 2.
        assertEquals(-v.speedNeedle / top * SWEEP, bone("needle_speed").getRotZ(), 1e-5);
        assertEquals(-v.rpmNeedle / shown.vehicle().engine.rpm().max() * SWEEP, bone("needle_rpm").getRotZ(), 1e-5);
        assertTrue(bone("needle_speed").getRotZ() < 0 && bone("needle_rpm").getRotZ() < 0);
    }

    @Test
    void needlesRestAtTheDialEnds() {
        VehicleVisualState v = shown.visual;
        // Current and previous needle values are set together so the interpolated reading is the
        // same whatever partial tick is used.
        v.speedNeedle = v.speedNeedleO = 500.0F;
        v.rpmNeedle = v.rpmNeedleO = 20000.0F;
        render();
        // Readings above the dial's maximum stop at -SWEEP, and negative ones stop at zero.
        assertEquals(-SWEEP, bone("needle_speed").getRotZ(), 1e-6, "past top speed");
        assertEquals(-SWEEP, bone("needle_rpm").getRotZ(), 1e-6, "past the maximum rpm");
        v.speedNeedle = v.speedNeedleO = -10.0F;
        render();
        assertEquals(0.0F, bone("needle_speed").getRotZ(), 1e-6, "a negative reading rests at zero");
    }

    @Test
    void paintTintsAndTheLightsSwitchLightsTheHeadlamps() {
        render();
        assertEquals(new DrawnBone("shell__paint", WORLD_LIGHT, 0xFF2F6DB5), drawn("shell__paint"), "the preset's paint");
        assertEquals(new DrawnBone("headlights__lh", WORLD_LIGHT, 0xFF6B6B6B), drawn("headlights__lh"), "an unlit lens");
        // Two ticks after the lights key let the switch reach the client copy before the next
        // render.
        KeyBindings.LIGHTS.click();
        game.tick();
        game.tick();
        render();
        // Lit, the lens is drawn fully bright in a lighter tint instead of with the world light.
        assertEquals(new DrawnBone("headlights__lh", LightTexture.FULL_BRIGHT, 0xFFD1D1D1), drawn("headlights__lh"), "dipped beam");
    }

    private DrawnBone drawn(String name) {
        return renderer.drawnBones().stream().filter(bone -> bone.name().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void theCameraBacksOffForTheCarButKeepsItsHorizonLevel() {
        // The expected distance is the body's camera distance scaled by the config, used only when
        // it exceeds the game's own distance.
        double preferred = shown.vehicle().body.cameraDistance() * ClientConfig.CAMERA_DISTANCE.get();
        assertEquals((float) Math.max(4.0, preferred), distance(4.0F), 1e-6);
        // Asked for 40 blocks, the handler keeps 40, as the preferred distance is smaller.
        assertEquals(40.0F, distance(40.0F), "never pulls the camera closer");
        shown.visual.bodyRoll = shown.visual.bodyRollO = 0.2F;
        // A roll of 0.2 on a car leaves the camera roll at zero.
        assertEquals(0.0F, roll(), "a car does not lean the camera");

        game.player.stopRiding();
        game.tick();
        // Once off the vehicle the game's distance passes through unchanged.
        assertEquals(4.0F, distance(4.0F), "on foot");
    }

    @Test
    void aSingleTrackVehicleLeansTheCameraWithItsRoll() {
        DefinitionRegistry shipped = VehicleData.get(true);
        // Both maps are copied and the chassis JSON deep-copied, so the shipped registry's own
        // sources are left untouched.
        Map<DefinitionType<?>, Map<ResourceLocation, JsonElement>> sources = new HashMap<>(shipped.sources());
        Map<ResourceLocation, JsonElement> chassis = new HashMap<>(sources.get(DefinitionType.CHASSIS));
        ResourceLocation brisa = ResourceLocation.fromNamespaceAndPath("nortatra", "brisa");
        JsonObject motorcycle = chassis.get(brisa).deepCopy().getAsJsonObject();
        motorcycle.addProperty("vehicle_class", "motorcycle");
        chassis.put(brisa, motorcycle);
        sources.put(DefinitionType.CHASSIS, chassis);
        // Decoded under the next generation number and set as client data; the finally block puts
        // the shipped registry back whatever fails.
        VehicleData.setClient(DefinitionRegistry.decode(sources, JsonOps.INSTANCE, shipped.generation() + 1,
                LogUtils.getLogger()));
        try {
            // A tick lets the client copy take up the changed chassis before it is checked as
            // single-track.
            game.tick();
            assertTrue(shown.vehicle().singleTrack, "the brisa chassis as a motorcycle");
            shown.visual.bodyRoll = shown.visual.bodyRollO = 0.2F;
            // A roll of 0.2 radians leans the camera by about 11.46 degrees.
            assertEquals((float) Math.toDegrees(0.2F), roll(), 1e-4);
            ClientConfig.CAMERA_LEAN.set(false);
            assertEquals(0.0F, roll(), "leaning switched off in the config");
        } finally {
            ClientConfig.CAMERA_LEAN.set(true);
            VehicleData.setClient(shipped);
        }
    }

    private float distance(float vanilla) {
        // The event is built with the game's distance, posted, and whatever handlers left as the
        // distance is returned.
        CalculateDetachedCameraDistanceEvent event = new CalculateDetachedCameraDistanceEvent(false, 1.0F, vanilla);
        NeoForge.EVENT_BUS.post(event);
        return event.getDistance();
    }

    private float roll() {
        // The event starts at zero roll, so any roll read back was set by a handler.
        ViewportEvent.ComputeCameraAngles event = new ViewportEvent.ComputeCameraAngles(1.0, 0.0F, 0.0F, 0.0F);
        NeoForge.EVENT_BUS.post(event);
        return event.getRoll();
    }
}
