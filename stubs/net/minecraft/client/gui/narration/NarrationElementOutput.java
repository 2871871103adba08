// Stand-in for Minecraft's NarrationElementOutput: where an element adds its narration text.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);

    default void add(NarratedElementType type, String contents) {
        add(type, Component.literal(contents));
    }

    /** The output for a nested part of the element; the stand-in keeps it in the same output. */
    default NarrationElementOutput nest() {
        return this;
    }
}
