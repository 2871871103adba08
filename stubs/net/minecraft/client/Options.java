// Stand-in for Minecraft's Options: the vanilla key mappings and the few settings the mod reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class Options {
    // Default keys as GLFW key codes (W A S D, space, left shift, E), written out so the stand-ins need no LWJGL.
    public final KeyMapping keyUp = movement("key.forward", 87);
    public final KeyMapping keyLeft = movement("key.left", 65);
    public final KeyMapping keyDown = movement("key.back", 83);
    public final KeyMapping keyRight = movement("key.right", 68);
    public final KeyMapping keyJump = movement("key.jump", 32);
    public final KeyMapping keyShift = movement("key.sneak", 340);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", KeyConflictContext.UNIVERSAL,
            InputConstants.Type.KEYSYM, 69, "key.categories.inventory");
    public final KeyMapping[] keyMappings = {keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keyInventory};

    /** F1: the HUD is hidden. */
    public boolean hideGui;
    /** The selected language, e.g. "en_us". */
    public String languageCode = "en_us";

    private static KeyMapping movement(String name, int key) {
        return new KeyMapping(name, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, key,
                "key.categories.movement");
    }
}
