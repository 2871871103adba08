package com.nortatra.mod.client.screen;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The one palette and the one set of panel drawing routines the screens share.
 */
public final class Palette {
    /**
     * Every colour is ARGB with full alpha.
     */
    public static final int WINDOW           = 0xFF1B2026;
    public static final int WINDOW_EDGE      = 0xFF0C0F12;
    public static final int WINDOW_HIGHLIGHT = 0xFF2E3740;
    public static final int PANEL            = 0xFF141A1F;
    public static final int PANEL_EDGE       = 0xFF2A3138;
    public static final int SLOT             = 0xFF0E1216;

    public static final int TEXT      = 0xFFE8EDF2;
    public static final int TEXT_DIM  = 0xFF8792A0;
    public static final int TEXT_FAINT = 0xFF5A6673;

    public static final int ACCENT      = 0xFF4FC3F7;
    public static final int ACCENT_DARK = 0xFF1E5E7A;

    public static final int OK     = 0xFF66BB6A;
    public static final int WARN   = 0xFFFFB300;
    public static final int DANGER = 0xFFE53935;

    private Palette() {}

    /** The whole window background with a bevelled edge. */
    public static void window(GuiGraphics graphics, int left, int top, int width, int height) {
        graphics.fill(left, top, left + width, top + height, WINDOW);
        // The top and left edges are lit and the bottom and right are dark. Later fills win at the
        // corners, so the bottom-left is lit and the top-right dark.
        graphics.fill(left, top, left + width, top + 1, WINDOW_HIGHLIGHT);
        graphics.fill(left, top + height - 1, left + width, top + height, WINDOW_EDGE);
        graphics.fill(left, top, left + 1, top + height, WINDOW_HIGHLIGHT);
        graphics.fill(left + width - 1, top, left + width, top + height, WINDOW_EDGE);
    }

    /** A recessed panel with an outline. */
    public static void panel(GuiGraphics graphics, int left, int top, int width, int height) {
        graphics.fill(left, top, left + width, top + height, PANEL);
        graphics.renderOutline(left, top, width, height, PANEL_EDGE);
    }

    /** A sunken 18px frame for an item slot. */
    public static void slot(GuiGraphics graphics, int left, int top) {
        // A 16px item at left, top gets a 1px margin, making the 18px frame.
        graphics.fill(left - 1, top - 1, left + 17, top + 17, SLOT);
        graphics.renderOutline(left - 1, top - 1, 18, 18, PANEL_EDGE);
    }

    /** A list row's background for its current state. */
    public static void row(GuiGraphics graphics, int left, int top, int width, int height,
                           boolean selected, boolean hovered) {
        // Selection wins over hover and adds a 2px accent bar on the left.
        if (selected) {
            graphics.fill(left, top, left + width, top + height, ACCENT_DARK);
            graphics.fill(left, top, left + 2, top + height, ACCENT);
        } else if (hovered) {
            // Translucent white, about a quarter opacity, over the panel.
            graphics.fill(left, top, left + width, top + height, 0x40FFFFFF);
        }
    }

    /** The colour for an error, a warning or an OK state. */
    public static int severity(boolean error, boolean warning) {
        // An error wins over a warning.
        return error ? DANGER : warning ? WARN : OK;
    }
}
