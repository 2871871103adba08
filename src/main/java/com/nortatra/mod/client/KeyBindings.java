package com.nortatra.mod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/**
 * Controls. The four movement keys are the vanilla ones and carry the steering; the rest are our
 * own, rebindable in the usual controls screen, and grouped under their own category.
 *
 * <p>All of them are {@link KeyConflictContext#IN_GAME}.
 */
public final class KeyBindings {
    private static final String CATEGORY = "key.categories.nortatra";

    /** Gearbox levers. */
    public static final KeyMapping SHIFT_UP = inVehicle("shift_up", GLFW.GLFW_KEY_R);
    public static final KeyMapping SHIFT_DOWN = inVehicle("shift_down", GLFW.GLFW_KEY_F);
    public static final KeyMapping CLUTCH = inVehicle("clutch", GLFW.GLFW_KEY_C);

    /** Switches: each press sends one toggle, so there is no held state here. */
    public static final KeyMapping IGNITION = inVehicle("ignition", GLFW.GLFW_KEY_V);
    public static final KeyMapping LIGHTS = inVehicle("lights", GLFW.GLFW_KEY_L);
    public static final KeyMapping HIGH_BEAM = inVehicle("high_beam", GLFW.GLFW_KEY_K);
    public static final KeyMapping INDICATOR_LEFT = inVehicle("indicator_left", GLFW.GLFW_KEY_COMMA);
    public static final KeyMapping INDICATOR_RIGHT = inVehicle("indicator_right", GLFW.GLFW_KEY_PERIOD);
    public static final KeyMapping HAZARDS = inVehicle("hazards", GLFW.GLFW_KEY_H);

    /** The horn is the one <em>held</em> control; it is reported as a hold/release pair. */
    public static final KeyMapping HORN = inVehicle("horn", GLFW.GLFW_KEY_B);

    /** Differential lock. */
    public static final KeyMapping DIFF_LOCK = inVehicle("diff_lock", GLFW.GLFW_KEY_G);
    /** Held handbrake. */
    public static final KeyMapping HANDBRAKE = inVehicle("handbrake", GLFW.GLFW_KEY_SPACE);

    /** Client/session toggles: never cross the wire. */
    public static final KeyMapping TOGGLE_HUD = inVehicle("toggle_hud", GLFW.GLFW_KEY_N);
    public static final KeyMapping TOGGLE_AUTO_SHIFT = inVehicle("toggle_auto_shift", GLFW.GLFW_KEY_M);

    private KeyBindings() {}

    /**
     * The translation key is key.nortatra.<name>. Defaults are physical key codes, and players
     * rebind them in the controls screen.
     */
    private static KeyMapping inVehicle(String name, int defaultKey) {
        return new KeyMapping("key.nortatra." + name, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
                defaultKey, CATEGORY);
    }

    /**
     * A mapping left out here never appears in the controls screen and never reports presses. Any
     * new field must also be added to this list.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(SHIFT_UP);
        event.register(SHIFT_DOWN);
        event.register(CLUTCH);
        event.register(IGNITION);
        event.register(LIGHTS);
        event.register(HIGH_BEAM);
        event.register(INDICATOR_LEFT);
        event.register(INDICATOR_RIGHT);
        event.register(HAZARDS);
        event.register(HORN);
        event.register(DIFF_LOCK);
        event.register(HANDBRAKE);
        event.register(TOGGLE_HUD);
        event.register(TOGGLE_AUTO_SHIFT);
    }

    /** Drains every queued press; true if there was at least one. */
    public static boolean consumeClick(KeyMapping mapping) {
        boolean pressed = false;
        while (mapping.consumeClick()) {
            pressed = true;
        }
        return pressed;
    }

}
