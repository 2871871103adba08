/*
 * Draws a fixed-size panel in the bottom-right corner while the local player rides a VehicleEntity
 * that has a resolved definition. The panel holds a tachometer dial with the gear, a speed
 * readout, fuel and temperature gauges with a range estimate, and two rows of indicator lamps.
 * render places and scales the pose, then draw lays everything out in unscaled 158 by 84 panel
 * coordinates and calls each section in turn. No section keeps its own state; each reads the
 * vehicle's synced flags, its condition, its telemetry and its interpolated needle values on every
 * frame.
 */
package com.nortatra.mod.client.hud;

import com.nortatra.mod.client.DrivingInput;
import com.nortatra.mod.config.ClientConfig;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.sim.ConditionState;
import com.nortatra.mod.sim.Telemetry;
import com.nortatra.mod.sim.VehicleComponent;
import com.nortatra.mod.vehicle.ResolvedVehicle;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Custom layered-draw HUD for the vehicle the local player is riding.
 */
public final class VehicleHud implements LayeredDraw.Layer {

    private static final int PANEL = 0xB4101418;
    private static final int PANEL_EDGE = 0xFF2A3138;
    private static final int TEXT = 0xFFE8EDF2;
    private static final int TEXT_DIM = 0xFF8792A0;
    private static final int ACCENT = 0xFF4FC3F7;
    private static final int WARN = 0xFFFFB300;
    private static final int DANGER = 0xFFE53935;
    private static final int OK = 0xFF66BB6A;
    /**
     * Dial angles follow HudPainter's convention of degrees clockwise from twelve o'clock, so the
     * scale runs from eight o'clock through twelve to four o'clock.
     */
    private static final float DIAL_START = -120F;
    private static final float DIAL_SWEEP = 240F;
    private static final int DIAL_RADIUS = 34;
    /**
     * Panel size in unscaled units; every layout coordinate below is relative to the panel's
     * top-left corner.
     */
    private static final int WIDTH = 158;
    private static final int HEIGHT = 84;

    @Override
    public void render(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        if (player == null || minecraft.options.hideGui || !DrivingInput.hudVisible()) return;
        if (!(player.getVehicle() instanceof VehicleEntity vehicle)) return;
        ResolvedVehicle resolved = vehicle.vehicle();
        if (resolved == null) return;

        // The partial tick lets the needles interpolate between their previous and current values.
        float partial = delta.getGameTimeDeltaPartialTick(false);
        float guiScale = ClientConfig.HUD_SCALE.get().floatValue();
        graphics.pose().pushPose();
        // The margin is computed from the scaled size, so the panel stays 6 units from the
        // bottom-right corner at any HUD_SCALE. At scale 1.5 the panel is 237 by 126, so x =
        // guiWidth - 243. Translating before scaling keeps that offset in screen GUI units.
        int scaledWidth = Math.round(WIDTH * guiScale);
        int scaledHeight = Math.round(HEIGHT * guiScale);
        int x = graphics.guiWidth() - scaledWidth - 6;
        int y = graphics.guiHeight() - scaledHeight - 6;
        graphics.pose().translate(x, y, 0F);
        graphics.pose().scale(guiScale, guiScale, 1F);
        draw(graphics, minecraft.font, vehicle, resolved, partial);
        graphics.pose().popPose();
    }

    private void draw(GuiGraphics graphics, Font font, VehicleEntity vehicle,
            ResolvedVehicle resolved, float partial) {
        ConditionState condition = vehicle.condition();
        boolean predicted = vehicle.isLocallyPredicted();
        Telemetry telemetry = vehicle.telemetry();

        graphics.fill(0, 0, WIDTH, HEIGHT, PANEL);
        graphics.renderOutline(0, 0, WIDTH, HEIGHT, PANEL_EDGE);

        drawTachometer(graphics, font, vehicle, resolved, partial);
        drawSpeed(graphics, font, vehicle, resolved, partial);
        drawGauges(graphics, font, vehicle, resolved, condition);
        drawLamps(graphics, font, vehicle, resolved, condition, telemetry, predicted);
    }

    private void drawTachometer(GuiGraphics graphics, Font font, VehicleEntity vehicle,
            ResolvedVehicle resolved, float partial) {
        double redline = resolved.engine.rpm().redline();
        double maximum = resolved.engine.rpm().max();
        float rpm = Mth.lerp(partial, vehicle.visual.rpmNeedleO, vehicle.visual.rpmNeedle);
        // The clamp pins the needle to the dial ends when rpm goes past the maximum.
        double fraction = Mth.clamp(rpm / maximum, 0D, 1D);
        int cx = 40;
        int cy = 42;
        // Inside oversampled every coordinate is multiplied by 4, so spokes and arcs can land on
        // quarter-unit positions. The text is drawn after the lambda, in normal units.
        HudPainter.oversampled(graphics, () -> {
            int centreX = cx * HudPainter.OVERSAMPLE;
            int centreY = cy * HudPainter.OVERSAMPLE;
            // Scaled by OVERSAMPLE, so the ring sits at 34 GUI units.
            float ringRadius = DIAL_RADIUS * HudPainter.OVERSAMPLE;
            // Draw order matters: first the dark full-length track, then the red redline zone,
            // then the live fill on top. Once reached, the fill covers the red zone.
            HudPainter.arc(graphics, centreX, centreY, ringRadius, 5F,
                    DIAL_START, DIAL_START + DIAL_SWEEP, 0xFF1C2228);
            float redlineAngle = DIAL_START + DIAL_SWEEP * (float) (redline / maximum);
            HudPainter.arc(graphics, centreX, centreY, ringRadius, 5F,
                    redlineAngle, DIAL_START + DIAL_SWEEP, DANGER);
            float filledSweep = DIAL_SWEEP * (float) fraction;
            // fades from accent to warning over the last quarter before the redline
            int arcColour = rpm >= redline ? DANGER
                    : HudPainter.blend(ACCENT, WARN, (rpm / redline - 0.75D) / 0.25D);
            HudPainter.arc(graphics, centreX, centreY, ringRadius, 5F,
                    DIAL_START, DIAL_START + filledSweep, arcColour);
            // One tick per 1000 rpm, with at least two intervals. A maximum of 7000 gives 7
            // intervals and 8 ticks, counting both ends. Each tick runs from 10 to 6 GUI units
            // inside the ring.
            int ticks = (int) Math.max(2, Math.round(maximum / 1000D));
            for (int i = 0; i <= ticks; i++) {
                float tick = DIAL_START + DIAL_SWEEP * i / ticks;
                HudPainter.spoke(graphics, centreX, centreY, tick, ringRadius - 40F,
                        ringRadius - 24F, 3F, TEXT_DIM);
            }
            // Drawn last so it sits above the arcs. The needle reaches from the hub to 4 GUI units
            // inside the ring.
            HudPainter.spoke(graphics, centreX, centreY, DIAL_START + filledSweep,
                    0F, ringRadius - 16F, 5F, TEXT);
        });
        String rpmText = String.valueOf(Math.round(rpm));
        // The numeric rpm and its unit are centred under the hub.
        graphics.drawString(font, rpmText, cx - font.width(rpmText) / 2, cy + 8, TEXT_DIM, false);
        graphics.drawString(font, "rpm", cx - font.width("rpm") / 2, cy + 18, TEXT_DIM, false);
        drawGear(graphics, font, vehicle, resolved, cx, cy);
    }

    private void drawGear(GuiGraphics graphics, Font font, VehicleEntity vehicle,
            ResolvedVehicle resolved, int cx, int cy) {
        int gear = vehicle.syncedGear();
        // Negative gears show R and zero shows N. Automatic transmission types show a D prefix
        // only while auto-shift is on, so gear 3 reads "D3"; with auto-shift off it reads "3".
        String label = gear < 0 ? "R" : gear == 0 ? "N"
                : resolved.transmission.type().shiftsAutomatically()
                ? (DrivingInput.autoShift() ? "D" + gear : String.valueOf(gear)) : String.valueOf(gear);
        int colour = gear < 0 ? WARN : gear == 0 ? TEXT_DIM : TEXT;
        graphics.pose().pushPose();
        // Drawing at -width/2 after the 2x scale centres the label on cx, and the -4 lifts it 8
        // GUI units above cy - 12.
        graphics.pose().translate(cx, cy - 12, 0);
        graphics.pose().scale(2F, 2F, 1F);
        graphics.drawString(font, label, -font.width(label) / 2, -4, colour, false);
        graphics.pose().popPose();
    }

    private void drawSpeed(GuiGraphics graphics, Font font, VehicleEntity vehicle,
            ResolvedVehicle resolved, float partial) {
        float metrePerSecond = Mth.lerp(partial, vehicle.visual.speedNeedleO, vehicle.visual.speedNeedle);
        boolean imperial = useMph();
        // Multiplying m/s by 3.6 gives km/h and by 2.23694 gives mph. The absolute value keeps
        // reversing speeds positive, so 10 m/s shows as 36 km/h or 22 mph.
        int shown = (int) Math.round(Math.abs(metrePerSecond) * (imperial ? 2.23694D : 3.6D));
        String value = String.valueOf(shown);
        String unit = imperial ? "mph" : "km/h";
        int right = WIDTH - 8;
        graphics.pose().pushPose();
        // Drawing at -width inside the 2x scale puts the right edge of the number on the right
        // margin, aligned with the unit below it.
        graphics.pose().translate(right, 14F, 0F);
        graphics.pose().scale(2F, 2F, 1F);
        graphics.drawString(font, value, -font.width(value), 0, TEXT, false);
        graphics.pose().popPose();
        graphics.drawString(font, unit, right - font.width(unit), 32, TEXT_DIM, false);
    }

    /** Whether speeds are shown in miles per hour, per {@link ClientConfig#SPEED_UNIT}. */
    private static boolean useMph() {
        return switch (ClientConfig.SPEED_UNIT.get()) {
            case MPH -> true;
            case KMH -> false;
            // With AUTO, mph is chosen only when the game language is en_us.
            case AUTO -> "en_us".equals(Minecraft.getInstance().options.languageCode);
        };
    }

    private void drawGauges(GuiGraphics graphics, Font font, VehicleEntity vehicle,
            ResolvedVehicle resolved, ConditionState condition) {
        int x = 80;
        int w = 70;
        // The 0.1 floor keeps the division finite when capacity is zero; gauge then clamps any
        // ratio above 1.
        double capacity = Math.max(0.1D, condition.tank.capacity());
        double fuel = condition.tank.total() / capacity;
        // The fuel gauge turns WARN below 25% and DANGER below 10%.
        int fuelColour = fuel < 0.10D ? DANGER : fuel < 0.25D ? WARN : ACCENT;
        graphics.drawString(font, Component.translatable("nortatra.hud.fuel"), x, 44, TEXT_DIM, false);
        HudPainter.gauge(graphics, x, 54, w, 4, fuel, 0xFF1C2228, fuelColour, PANEL_EDGE);

        double temperature = condition.engineTemp;
        // Maps 20 to 130 onto the gauge, so 90 fills 70/110, about 64%. The colour goes ACCENT
        // below 60, OK up to 103, WARN above 103 and DANGER above 115.
        double heat = Mth.clamp((temperature - 20D) / 110D, 0D, 1D);
        int heatColour = temperature > 115D ? DANGER
                : temperature > 103D ? WARN : temperature < 60D ? ACCENT : OK;
        graphics.drawString(font, Component.translatable("nortatra.hud.temperature"), x, 62, TEXT_DIM, false);
        HudPainter.gauge(graphics, x, 72, w, 4, heat, 0xFF1C2228, heatColour, PANEL_EDGE);

        String range = rangeLabel(vehicle, resolved, condition);
        graphics.drawString(font, range, WIDTH - 8 - font.width(range), 44, TEXT_DIM, false);
    }

    /**
     * Estimates range by dividing current speed by current fuel flow, giving distance per unit of
     * fuel, and multiplying by the fuel left. At speed 20 and flow 0.002 that is 10000 per unit,
     * so 40 in the tank gives 400 km.
     */
    private String rangeLabel(VehicleEntity vehicle, ResolvedVehicle resolved, ConditionState condition) {
        double fuelUse = condition.fuelFlow;
        double speed = Math.abs(vehicle.syncedSpeed());
        // It shows "--" when flow is near zero or speed is under 1, where the ratio would blow up
        // or mean nothing.
        if (fuelUse <= 1.0E-4D || speed < 1D) return "--";
        double metresPerLitre = speed / fuelUse;
        double kilometres = condition.tank.total() * metresPerLitre / 1000D;
        boolean imperial = useMph();
        double shown = imperial ? kilometres * 0.621371D : kilometres;
        // Locale.ROOT keeps the digits in the same format whatever the system locale.
        return String.format(Locale.ROOT, "%.0f %s", shown, imperial ? "mi" : "km");
    }

    private void drawLamps(GuiGraphics graphics, Font font, VehicleEntity vehicle,
            ResolvedVehicle resolved, ConditionState condition, Telemetry telemetry, boolean predicted) {
        int x = 80;
        int y = 8;
        int step = 13;
        // i is a running horizontal offset from x in units, not a lamp index; each lamp call
        // returns the next offset.
        int i = 0;
        boolean running = vehicle.hasFlag(VehicleEntity.FLAG_RUNNING);
        // The parking lamp lights only when the braking flag is set while the vehicle is nearly
        // stationary, under 0.2.
        i = lamp(graphics, font, x, y, i, step, "P",
                vehicle.hasFlag(VehicleEntity.FLAG_BRAKING) && Math.abs(vehicle.syncedSpeed()) < 0.2D, DANGER);
        i = lamp(graphics, font, x, y, i, step, "OIL",
                condition.oilLevel < 0.35D || condition.oilQuality < 0.2D, DANGER);
        // BAT also lights whenever the engine is not running.
        i = lamp(graphics, font, x, y, i, step, "BAT", !running || condition.battery < 0.3D, WARN);
        i = lamp(graphics, font, x, y, i, step, "ENG",
                condition.health(VehicleComponent.ENGINE) < 0.7D || condition.coolantLevel < 0.4D, WARN);
        // ABS and TC read telemetry only while the vehicle is locally predicted; otherwise they
        // stay dark.
        i = lamp(graphics, font, x, y, i, step, "ABS",
                predicted && telemetry.absActive && resolved.electronics.abs(), ACCENT);
        lamp(graphics, font, x, y, i, step, "TC", predicted && telemetry.tractionActive, ACCENT);

        int y2 = y + 11;
        i = 0;
        i = lamp(graphics, font, x, y2, i, step, "◀", vehicle.hasFlag(VehicleEntity.FLAG_INDICATOR_LEFT), OK);
        // One lamp serves both beams: its label and colour switch to HI/ACCENT when the high beam
        // flag is set, and it is lit whenever lights are on.
        i = lamp(graphics, font, x, y2, i, step, vehicle.hasFlag(VehicleEntity.FLAG_HIGH_BEAM) ? "HI" : "LO",
                vehicle.hasFlag(VehicleEntity.FLAG_LIGHTS),
                vehicle.hasFlag(VehicleEntity.FLAG_HIGH_BEAM) ? ACCENT : OK);
        i = lamp(graphics, font, x, y2, i, step, "4WD", vehicle.hasFlag(VehicleEntity.FLAG_DIFF_LOCK), ACCENT);
        i = lamp(graphics, font, x, y2, i, step, "!", vehicle.hasFlag(VehicleEntity.FLAG_SKIDDING), WARN);
        lamp(graphics, font, x, y2, i, step, "▶", vehicle.hasFlag(VehicleEntity.FLAG_INDICATOR_RIGHT), OK);
    }

    /** Draws one indicator lamp and returns the column offset for the next one. */
    private int lamp(GuiGraphics graphics, Font font, int x, int y, int i, int step,
            String text, boolean on, int colour) {
        // Each lamp is at least 10 wide. Adding step - 10 leaves a 3-unit gap before the next
        // lamp, so "OIL" with width 17 gives a 19-wide lamp and advances i by 22.
        int w = Math.max(font.width(text) + 2, 10);
        int left = x + i;
        // An unlit lamp keeps a faint dark box and dim text, so the row layout does not shift when
        // lamps change.
        graphics.fill(left, y, left + w, y + 9, on ? HudPainter.withAlpha(colour, 0.28F) : 0x40000000);
        graphics.drawString(font, text, left + 1, y + 1, on ? colour : 0xFF3A424B, false);
        return i + w + (step - 10);
    }
}
