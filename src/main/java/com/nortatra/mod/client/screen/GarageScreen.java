/*
 * Shows the vehicles stored in the garage block entity at the menu's position and sends the
 * player's actions on them to the server as GarageActionPayload packets. The screen keeps no
 * copies of vehicles: each frame and each click re-read the block entity's list. The list view
 * holds only indices into that list, so its rows, the details panel and each payload's index all
 * refer to the same position. Results of store, retrieve, service, paint, part or drivetrain
 * requests appear only when the block entity's list changes; render notices a change of size by
 * comparing it with knownCount.
 */
package com.nortatra.mod.client.screen;

import com.nortatra.mod.block.entity.GarageBlockEntity;
import com.nortatra.mod.client.VehicleStatsCache;
import com.nortatra.mod.client.hud.HudPainter;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.item.component.StoredVehicle;
import com.nortatra.mod.menu.GarageMenu;
import com.nortatra.mod.network.GarageActionPayload;
import com.nortatra.mod.sim.ConditionState;
import com.nortatra.mod.sim.VehicleComponent;
import com.nortatra.mod.vehicle.ComponentSlot;
import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.VehicleConfiguration;
import com.nortatra.mod.vehicle.VehicleNames;
import com.nortatra.mod.vehicle.VehicleStats;
import com.nortatra.mod.vehicle.definition.Drivetrain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * The garage — a fleet list on the left and the selected vehicle's condition, characteristics
 * and configuration on the right.
 */
public class GarageScreen extends AbstractContainerScreen<GarageMenu> {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 200;
    private static final int LIST_X = 8;
    private static final int LIST_Y = 22;
    private static final int LIST_WIDTH = 120;
    private static final int LIST_HEIGHT = 140;

    /**
     * Twelve RGB colours without alpha; renderPaints makes them opaque for drawing, and
     * mouseClicked sends the chosen one as six uppercase hex digits.
     */
    private static final int[] PAINTS = {
            0xB01E23, 0x1D3F8F, 0x1F7A44, 0xE0E4E8, 0x1A1D20, 0xD9A441,
            0x7A4B9E, 0xE2762C, 0x2FA5B5, 0x8C8F94, 0x5C3A21, 0xC93F7C
    };

    private ListView<Integer> vehicleList;
    private Button retrieveButton;
    private Button serviceButton;
    private Button storeButton;
    private Button partButton;
    private Button drivetrainButton;
    /**
     * Slot whose part the part button cycles; Tab moves it on, and so does a part press when that
     * slot has no options.
     */
    private ComponentSlot editing = ComponentSlot.TIRES;
    /**
     * Index of the selected vehicle in the block entity's list, or -1 for none.
     */
    private int selected = -1;
    /**
     * Vehicle count seen at the last refresh; render compares the current count with it to pick up
     * synced changes.
     */
    private int knownCount = -1;

    public GarageScreen(GarageMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = WIDTH;
        imageHeight = HEIGHT;
    }

    @Override
    protected void init() {
        super.init();
        // Rows carry vehicle indices, so the select callback can store the value directly in
        // selected.
        vehicleList = new ListView<>(leftPos + LIST_X, topPos + LIST_Y, LIST_WIDTH, LIST_HEIGHT,
                this::paintRow, value -> selected = value);

        int listBottom = topPos + LIST_Y + LIST_HEIGHT;
        storeButton = addRenderableWidget(Button.builder(Component.translatable("nortatra.garage.store"),
                        button -> send(GarageActionPayload.Action.STORE, "", ""))
                .bounds(leftPos + LIST_X, listBottom + 4, 58, 16).build());
        retrieveButton = addRenderableWidget(Button.builder(Component.translatable("nortatra.garage.retrieve"),
                        button -> send(GarageActionPayload.Action.RETRIEVE, "", ""))
                .bounds(leftPos + LIST_X + 62, listBottom + 4, 58, 16).build());

        int detailX = leftPos + LIST_X + LIST_WIDTH + 6;
        int buttonY = topPos + HEIGHT - 58;
        serviceButton = addRenderableWidget(Button.builder(Component.translatable("nortatra.garage.service"),
                        button -> send(GarageActionPayload.Action.SERVICE, "", ""))
                .bounds(detailX, buttonY, 80, 16).build());
        partButton = addRenderableWidget(Button.builder(Component.empty(), button -> cyclePart())
                .bounds(detailX + 84, buttonY, 92, 16).build());
        drivetrainButton = addRenderableWidget(Button.builder(Component.empty(), button -> cycleDrivetrain())
                .bounds(detailX, buttonY + 20, 176, 16).build());

        // Runs after vehicleList and the buttons exist, so the first frame already has a selection
        // when the garage holds vehicles.
        refresh();
    }

    private void refresh() {
        List<StoredVehicle> vehicles = vehicles();
        List<Integer> entries = new ArrayList<>(vehicles.size());
        for (int i = 0; i < vehicles.size(); i++) {
            entries.add(i);
        }
        vehicleList.setEntries(entries);
        knownCount = vehicles.size();
        // Keeps the selection inside a shrunken list: for example, selected 4 with 3 vehicles
        // becomes 2, and an empty list resets it to -1.
        if (selected >= vehicles.size()) {
            selected = vehicles.isEmpty() ? -1 : vehicles.size() - 1;
        }
        if (selected < 0 && !vehicles.isEmpty()) {
            // selectFirst fires the onSelect callback, which sets selected to 0; select below only
            // moves the list's highlight and scroll, which is enough because selected already
            // holds the index.
            vehicleList.selectFirst();
        } else if (selected >= 0) {
            // The Integer is found by value among the entries 0..n-1, so it lands on the row with
            // the same index.
            vehicleList.select(selected);
        }
    }

    private List<StoredVehicle> vehicles() {
        // Gives an empty list when no level is loaded or the block at the menu's position is not a
        // garage; the rest of the screen then treats the garage as empty.
        BlockEntity blockEntity = minecraft.level == null
                ? null : minecraft.level.getBlockEntity(menu.pos());
        return blockEntity instanceof GarageBlockEntity garage ? garage.vehicles() : List.of();
    }

    private StoredVehicle current() {
        List<StoredVehicle> vehicles = vehicles();
        return selected >= 0 && selected < vehicles.size() ? vehicles.get(selected) : null;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The block entity may sync after the screen opens; pick up new entries as they arrive.
        if (vehicles().size() != knownCount) {
            refresh();
        }
        // The refresh comes first so rows and details use the same list size. The list and details
        // are drawn after super.render to sit over the window background, and the tooltip is drawn
        // last so it stays on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        vehicleList.render(graphics, font, mouseX, mouseY);
        renderDetails(graphics, mouseX, mouseY);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        Palette.window(graphics, leftPos, topPos, imageWidth, imageHeight);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, 8, 8, Palette.TEXT, false);
    }

    private void paintRow(GuiGraphics graphics, ListView.Row<Integer> row) {
        List<StoredVehicle> vehicles = vehicles();
        int index = row.value();
        // Skips a row whose index is no longer in the list, instead of throwing.
        if (index >= vehicles.size()) {
            return;
        }
        StoredVehicle vehicle = vehicles.get(index);
        graphics.drawString(row.font(), trim(VehicleNames.vehicle(vehicle.configuration()).getString(),
                        row.width() - 8), row.x() + 5, row.y() + 3,
                row.selected() ? Palette.TEXT : Palette.TEXT_DIM, false);

        // Overall health and fuel level under the name.
        ConditionState condition = condition(vehicle);
        if (condition != null) {
            double health = condition.overallHealth();
            // Example: health 0.75 with 12.34 litres prints "75% · 12.3 L" in the warning colour,
            // because 0.75 is not above 0.8 but is above 0.4. Locale.ROOT keeps the decimal point
            // a dot.
            String line = String.format(Locale.ROOT, "%.0f%% \u00b7 %.1f L",
                    health * 100.0, condition.tank.total());
            graphics.drawString(row.font(), line, row.x() + 5, row.y() + 12,
                    health > 0.8 ? Palette.OK : health > 0.4 ? Palette.WARN : Palette.DANGER, false);
        }
    }

    /**
     * Returns null when the configuration does not resolve; callers then leave out the condition
     * display.
     */
    private ConditionState condition(StoredVehicle vehicle) {
        ResolvedVehicle resolved = resolve(vehicle.configuration());
        if (resolved == null) {
            return null;
        }
        // Each call builds a fresh state sized from the resolved chassis's fuel tank. The stored
        // condition is loaded only when it is non-empty, so a vehicle with no saved condition
        // shows the new state's defaults.
        ConditionState condition = new ConditionState(resolved.chassis.fuelTank());
        if (!vehicle.condition().isEmpty()) {
            condition.load(vehicle.condition());
        }
        return condition;
    }

    private ResolvedVehicle resolve(VehicleConfiguration configuration) {
        return ResolvedVehicle.resolve(configuration, VehicleData.get(true)).vehicle().orElse(null);
    }

    private void renderDetails(GuiGraphics graphics, int mouseX, int mouseY) {
        int detailX = leftPos + LIST_X + LIST_WIDTH + 6;
        int detailY = topPos + LIST_Y;
        // 320 - 2*8 - 120 - 6 = 178 pixels, the room to the right of the list inside the window.
        int detailW = WIDTH - LIST_X * 2 - LIST_WIDTH - 6;
        Palette.panel(graphics, detailX, detailY, detailW, 114);

        StoredVehicle vehicle = current();
        boolean hasVehicle = vehicle != null;
        // Button states and labels are set on every frame, because the selection and the list can
        // change between frames with no callback here.
        retrieveButton.active = hasVehicle;
        serviceButton.active = hasVehicle;
        partButton.active = hasVehicle;
        drivetrainButton.active = hasVehicle;
        storeButton.active = true;

        partButton.setMessage(Component.translatable("nortatra.garage.swap", editing.displayName()));
        drivetrainButton.setMessage(hasVehicle
                ? Component.translatable("nortatra.workbench.drivetrain",
                vehicle.configuration().drivetrain().displayName())
                : Component.empty());

        if (!hasVehicle) {
            graphics.drawString(font, Component.translatable("nortatra.garage.empty"),
                    detailX + 6, detailY + 6, Palette.TEXT_DIM, false);
            return;
        }

        int y = detailY + 5;
        graphics.drawString(font, trim(VehicleNames.vehicle(vehicle.configuration()).getString(), detailW - 12),
                detailX + 6, y, Palette.TEXT, false);
        y += 12;

        ConditionState condition = condition(vehicle);
        if (condition != null) {
            y = renderCondition(graphics, detailX + 6, y, detailW - 12, condition);
        }
        y = renderStats(graphics, detailX + 6, y, detailW - 12, vehicle);
        // The swatch row sits at a fixed height above the buttons whatever y has reached;
        // mouseClicked hit-tests the same row at topPos + HEIGHT - 78.
        renderPaints(graphics, detailX + 6, topPos + HEIGHT - 78, mouseX, mouseY);
    }

    private int renderCondition(GuiGraphics graphics, int x, int y, int width, ConditionState condition) {
        int half = width / 2;
        for (VehicleComponent component : VehicleComponent.values()) {
            // Components are laid out two per row in ordinal order: even ordinals in the left
            // column, odd ones in the right.
            int column = component.ordinal() % 2;
            int row = component.ordinal() / 2;
            int rowY = y + row * 10;
            double health = condition.health(component);
            graphics.drawString(font, component.displayName(),
                    x + column * half, rowY, Palette.TEXT_FAINT, false);
            // The 30-pixel bar ends 4 pixels before its column's right edge, which leaves the left
            // part of the column for the name.
            int barX = x + column * half + half - 34;
            HudPainter.gauge(graphics, barX, rowY + 1, 30, 5, health, Palette.SLOT,
                    health > 0.7 ? Palette.OK : health > 0.35 ? Palette.WARN : Palette.DANGER, Palette.PANEL_EDGE);
        }
        // Rounds the row count up: with five components that is 3 rows, so the next line starts at
        // y + 34.
        return y + ((VehicleComponent.values().length + 1) / 2) * 10 + 4;
    }

    private int renderStats(GuiGraphics graphics, int x, int y, int width, StoredVehicle vehicle) {
        // The fuel is the preset's when the configuration has one. Otherwise it is the tank's
        // dominant fuel, then nortatra:gasoline_95. An empty preset lookup also falls through,
        // because Optional.map turns a null result into empty.
        ResourceLocation fuel = vehicle.configuration().preset()
                .map(id -> VehicleData.get(true).get(DefinitionType.PRESET, id))
                .map(preset -> preset.fuel())
                .orElseGet(() -> {
                    ConditionState condition = condition(vehicle);
                    ResourceLocation dominant = condition == null ? null : condition.tank.dominantFuel();
                    return dominant != null ? dominant : ResourceLocation.fromNamespaceAndPath(
                            "nortatra", "gasoline_95");
                });
        // When no stats are available, no line is added and y is returned unchanged.
        VehicleStats stats = VehicleStatsCache.get(vehicle.configuration(), fuel).orElse(null);
        if (stats == null) {
            return y;
        }
        String line = String.format(Locale.ROOT, "%.0f hp \u00b7 %.0f kg \u00b7 %.0f km/h",
                stats.powerHp(), stats.massKg(), stats.topSpeedKmh());
        graphics.drawString(font, line, x, y, Palette.TEXT_DIM, false);
        return y + 12;
    }

    private void renderPaints(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        for (int i = 0; i < PAINTS.length; i++) {
            // With a 14-pixel pitch and 12-pixel swatches, twelve colours take 11*14 + 12 = 166
            // pixels, exactly detailW - 12.
            int swatchX = x + i * 14;
            graphics.fill(swatchX, y, swatchX + 12, y + 12, 0xFF000000 | PAINTS[i]);
            boolean hovered = mouseX >= swatchX && mouseX < swatchX + 12 && mouseY >= y && mouseY < y + 12;
            graphics.renderOutline(swatchX, y, 12, 12, hovered ? Palette.ACCENT : Palette.PANEL_EDGE);
        }
    }

    private void cyclePart() {
        ComponentSlot[] slots = ComponentSlot.values();
        StoredVehicle vehicle = current();
        if (vehicle == null) {
            return;
        }
        List<ResourceLocation> options = new ArrayList<>(VehicleData.get(true)
                .all(editing.type()).keySet());
        // Sorting by the id string gives a fixed order, so repeated presses step through the
        // options the same way each time.
        options.sort(Comparator.comparing(ResourceLocation::toString));
        if (options.isEmpty()) {
            // When this slot has nothing to choose from, the press moves on to the next slot
            // instead of sending a request.
            editing = slots[Math.floorMod(editing.ordinal() + 1, slots.length)];
            return;
        }
        // A part that is not in the list gives index -1, and floorMod then picks the first option;
        // the last option wraps round to the first.
        int index = options.indexOf(vehicle.configuration().part(editing));
        ResourceLocation next = options.get(Math.floorMod(index + 1, options.size()));
        // Nothing changes locally; the new part shows once the block entity's list is updated.
        send(GarageActionPayload.Action.SWAP_PART, editing.getSerializedName(), next.toString());
    }

    private void cycleDrivetrain() {
        StoredVehicle vehicle = current();
        if (vehicle == null) {
            return;
        }
        ResolvedVehicle resolved = resolve(vehicle.configuration());
        // An unresolvable configuration offers every Drivetrain value instead of only the
        // chassis's list.
        List<Drivetrain> options = resolved == null
                ? List.of(Drivetrain.values()) : resolved.chassis.drivetrains();
        if (options.isEmpty()) {
            return;
        }
        int index = options.indexOf(vehicle.configuration().drivetrain());
        send(GarageActionPayload.Action.DRIVETRAIN, "",
                options.get(Math.floorMod(index + 1, options.size())).getSerializedName());
    }

    private void send(GarageActionPayload.Action action, String slot, String argument) {
        // With no selection the payload carries index 0.
        PacketDistributor.sendToServer(new GarageActionPayload(menu.pos(), action,
                Math.max(0, selected), slot, argument));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (vehicleList.mouseClicked(mouseX, mouseY)) {
            return true;
        }
        int paintY = topPos + HEIGHT - 78;
        // These match the swatch row that renderPaints draws at detailX + 6.
        int paintX = leftPos + LIST_X + LIST_WIDTH + 12;
        if (current() != null && mouseY >= paintY && mouseY < paintY + 12) {
            // The cast applies to the difference before the integer division, so offsets from -13
            // to -1 truncate to 0, and the mouseX >= paintX test rejects them. Example: paintX +
            // 30 gives 2, the third swatch; the 2-pixel gap after a swatch counts as that swatch.
            int index = (int) (mouseX - paintX) / 14;
            if (index >= 0 && index < PAINTS.length && mouseX >= paintX) {
                send(GarageActionPayload.Action.PAINT, "",
                        String.format("%06X", PAINTS[index]));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return vehicleList.mouseScrolled(mouseX, mouseY, scrollY)
                || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key == GLFW.GLFW_KEY_TAB) { // Tab cycles the part being swapped
            ComponentSlot[] slots = ComponentSlot.values();
            editing = slots[Math.floorMod(editing.ordinal() + 1, slots.length)];
            // When the step lands on CHASSIS, the second slot value is used instead.
            if (editing == ComponentSlot.CHASSIS) {
                editing = slots[1];
            }
            // Returning true keeps the Tab press from reaching the screen's default key handling.
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    private String trim(String text, int maxWidth) {
        // Over-long text is cut so that the part kept, plus "...", fits within maxWidth.
        return font.width(text) <= maxWidth ? text
                : font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
    }
}
