// Stand-in for Minecraft's Gui: the in-game HUD; keeps the action-bar message and the layers drawn in order (nothing is drawn).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class Gui {
    /** The HUD layers, bottom first (filled by the host from RegisterGuiLayersEvent). */
    public final LayeredDraw layers = new LayeredDraw();
    @Nullable
    private Component overlayMessage;
    private boolean animateOverlayMessageColor;

    /** The action-bar line above the hotbar. */
    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessage = message;
        this.animateOverlayMessageColor = animateColor;
    }

    @Nullable
    public Component getOverlayMessage() {
        return overlayMessage;
    }

    public boolean isOverlayMessageAnimated() {
        return animateOverlayMessageColor;
    }
}
