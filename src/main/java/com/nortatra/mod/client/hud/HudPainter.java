package com.nortatra.mod.client.hud;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * Client-only drawing helpers for dials and gauges built from rotated fills.
 */
public final class HudPainter {

    /** Coordinates inside {@link #oversampled} are this many times denser than GUI units. */
    public static final int OVERSAMPLE = 4;

    private HudPainter() {}

    /** Runs {@code body} with the pose scaled down so it can draw in finer sub-GUI units. */
    public static void oversampled(GuiGraphics graphics, Runnable body) {
        PoseStack pose = graphics.pose();
        pose.pushPose();
        // Content drawn in the body uses coordinates OVERSAMPLE times larger. Fill takes ints, so
        // this gives quarter-unit placement. Push and pop keep the scale from leaking to later
        // draws.
        pose.scale(1F / OVERSAMPLE, 1F / OVERSAMPLE, 1F);
        body.run();
        pose.popPose();
    }

    /** A radial spoke from {@code inner} to {@code outer}, rotated clockwise from twelve o'clock. */
    public static void spoke(GuiGraphics graphics, float cx, float cy,
            float degrees, float inner, float outer, float thickness, int colour) {
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0F);
        pose.mulPose(Axis.ZP.rotationDegrees(degrees));
        // Half-width is at least 1, so a thin spoke never vanishes. Width is always even, so
        // thickness 3 gives half 2 and a 4-unit bar.
        int half = Math.max(1, Math.round(thickness * 0.5F));
        // Before rotation the bar runs up the negative y axis from inner to outer, so it points at
        // twelve o'clock. With screen y pointing down, a positive Z rotation turns it clockwise.
        graphics.fill(-half, Math.round(-outer), half, Math.round(-inner), colour);
        pose.popPose();
    }

    /**
     * A circular band made of short tangent bars. Angles are degrees from twelve o'clock,
     * increasing clockwise.
     */
    public static void arc(GuiGraphics graphics, float cx, float cy,
            float radius, float thickness, float fromDegrees, float toDegrees, int colour) {
        float sweep = toDegrees - fromDegrees;
        // About one bar per 3 degrees, and never fewer than 2 pieces. The loop includes both ends,
        // so a 240-degree sweep gives 80 pieces and 81 bars.
        int pieces = Math.max(2, Math.round(Math.abs(sweep) / 3F));
        float step = sweep / pieces;
        // bars are slightly longer than the chord so neighbours overlap without gaps
        float chord = Math.abs((float) Math.toRadians(step)) * radius + 1.5F;
        for (int part = 0; part <= pieces; part++) {
            spokeTangent(graphics, cx, cy, fromDegrees + step * part, radius, thickness, chord, colour);
        }
    }

    /** A bar lying tangent to the circle of {@code radius} at the given angle. */
    private static void spokeTangent(GuiGraphics graphics, float cx, float cy,
            float degrees, float radius, float thickness, float length, int colour) {
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0F);
        pose.mulPose(Axis.ZP.rotationDegrees(degrees));
        // Translating after the rotation puts the bar's centre on the circle. Its long side then
        // lies along the tangent.
        pose.translate(0F, -radius, 0F);
        int halfLength = Math.max(1, Math.round(length * 0.5F));
        int halfThickness = Math.max(1, Math.round(thickness * 0.5F));
        graphics.fill(-halfLength, -halfThickness, halfLength, halfThickness, colour);
        pose.popPose();
    }

    /** Framed horizontal gauge. */
    public static void gauge(GuiGraphics graphics, int x, int y, int w, int h,
            double fraction, int background, int fill, int frame) {
        // The frame is one unit larger on every side, and the background then covers its interior.
        // This leaves a one-unit border.
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, frame);
        graphics.fill(x, y, x + w, y + h, background);
        // The clamp keeps the fill inside the frame when fraction is below 0 or above 1.
        int filled = Mth.clamp((int) Math.round(w * fraction), 0, w);
        if (filled > 0) graphics.fill(x, y, x + filled, y + h, fill);
    }

    /** Linear colour interpolation between two ARGB values; alpha is taken from {@code from}. */
    public static int blend(int from, int to, double amount) {
        double value = Mth.clamp(amount, 0.0D, 1.0D);
        // The unsigned shift keeps alpha in 0..255 for opaque colours.
        int a = from >>> 24;
        int r = (int) Mth.lerp(value, from >> 16 & 0xFF, to >> 16 & 0xFF);
        int g = (int) Mth.lerp(value, from >> 8 & 0xFF, to >> 8 & 0xFF);
        int b = (int) Mth.lerp(value, from & 0xFF, to & 0xFF);
        return a << 24 | r << 16 | g << 8 | b;
    }

    /** Replaces the alpha channel of a colour, preserving the RGB channels. */
    public static int withAlpha(int rgb, float alpha) {
        // Example: alpha 0.28 gives 71. The mask drops any alpha already in rgb.
        return Mth.clamp((int) (alpha * 255), 0, 255) << 24 | rgb & 0xFFFFFF;
    }
}
