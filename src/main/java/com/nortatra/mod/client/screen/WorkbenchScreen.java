/*
 * Draws the workbench container screen and turns clicks on it into build requests for the server.
 * Each frame it reloads the plan if stale, re-syncs the builder lists with the current step,
 * recounts materials every fifth frame, then draws either the preset list or the step builder,
 * with the side panel and the strip of missing materials. The preset plan, the custom build and
 * the preview are held for the screen's lifetime and shared by every render, input and button
 * callback. Preview, stats, material counts, the build gate and the sent payload all describe one
 * target, taken from the custom build in CUSTOM mode and from the preset plan otherwise.
 */
package com.nortatra.mod.client.screen;

import com.nortatra.mod.client.VehicleStatsCache;
import com.nortatra.mod.crafting.MaterialCost;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.menu.WorkbenchMenu;
import com.nortatra.mod.network.WorkbenchBuildPayload;
import com.nortatra.mod.vehicle.CompatibilityChecker;
import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.VehicleConfiguration;
import com.nortatra.mod.vehicle.VehicleNames;
import com.nortatra.mod.vehicle.VehicleStats;
import com.nortatra.mod.vehicle.definition.Drivetrain;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Workbench. One window, two modes: PRESET picks a named vehicle from a
 * list, CUSTOM walks a step-by-step builder through the vehicle's parts.
 *
 * The side panel previews the chosen vehicle and its stats; the materials it
 * still needs are listed in a strip below, counted against the menu's slots
 * and the player's inventory.
 */
public class WorkbenchScreen extends AbstractContainerScreen<WorkbenchMenu> {

  /**
   * The window size in pixels; the constructor hands it to the base class, which centres the
   * window and sets leftPos and topPos from it.
   */
  private static final int WIDTH = 384;
  private static final int HEIGHT = 246;

  private static final int STEP_Y = 22;
  private static final int CONTENT_Y = 34;
  private static final int CONTENT_H = 92;

  private static final int LIST_X = 8;
  private static final int LIST_W = 168;
  private static final int SIDE_X = 180;
  private static final int SIDE_W = 196;
  private static final int PREVIEW_H = 58;
  private static final int ACTION_Y = 130;
  private static final int LABEL_Y = 150;

  /**
   * The missing-materials strip is a grid of NEED_COLUMNS by NEED_ROWS cells, CELL pixels apart,
   * so at most 22 shortfalls are drawn.
   */
  private static final int NEED_X = 176;
  private static final int NEED_Y = 158;
  private static final int NEED_COLUMNS = 11;
  private static final int NEED_ROWS = 2;
  private static final int CELL = 18;

  private final BuildPlan plan = new BuildPlan();
  private final CustomBuild build = new CustomBuild();
  private final VehiclePreview preview = new VehiclePreview();

  private ListView<BuildPlan.Entry> presetList;
  private ListView<ResourceLocation> partList;
  private ListView<Drivetrain> driveList;

  private Button presetTab;
  private Button customTab;
  private Button backButton;
  private Button nextButton;
  private Button restartButton;
  private Button buildButton;

  /** Recomputed every few frames, not every frame. */
  private final List<Requirement> requirements = new ArrayList<>();
  /**
   * Starts at 0, so the first updateRequirements call counts materials at once, without waiting.
   */
  private int requirementTimer;
  /**
   * Holds -1 until refreshStep records the builder step that the lists were last filled for;
   * render compares it with the builder's step.
   */
  private int shownStep = -1;
  /**
   * Rotation angle handed to the preview; it only grows, advancing a little each frame.
   */
  private float spin = 215f;

  /**
   * One material line of the target's cost, with the amount needed and the amount found in the
   * bench slots and the player's inventory; with 5 needed and 3 available it is unsatisfied and
   * shows a shortfall of 2.
   */
  private record Requirement(ItemStack display, int needed, int available) {
    boolean satisfied() { return available >= needed; }
  }

  public WorkbenchScreen(WorkbenchMenu menu, Inventory inventory, Component title) {
    super(menu, inventory, title);
    // Set before init runs, so the base class centres a 384 by 246 window.
    this.imageWidth = WIDTH;
    this.imageHeight = HEIGHT;
    this.inventoryLabelY = LABEL_Y;
    this.titleLabelY = 6;
  }

  @Override
  protected void init() {
    // super.init computes leftPos and topPos, which every widget position below depends on.
    super.init();

    presetTab = addRenderableWidget(Button.builder(
        Component.translatable("nortatra.workbench.tab.presets"), b -> plan.setMode(BuildPlan.Mode.PRESET))
        .bounds(leftPos + 226, topPos + 4, 70, 15).build());
    customTab = addRenderableWidget(Button.builder(
        Component.translatable("nortatra.workbench.tab.custom"), b -> plan.setMode(BuildPlan.Mode.CUSTOM))
        .bounds(leftPos + 300, topPos + 4, 76, 15).build());

    // The three lists are not registered as widgets; render, mouseClicked and mouseScrolled call
    // them by hand, and only the one for the current mode or step.
    presetList = new ListView<>(leftPos + LIST_X, topPos + CONTENT_Y, LIST_W, CONTENT_H,
        this::paintPresetRow, plan::selectPreset);
    partList = new ListView<>(leftPos + LIST_X, topPos + CONTENT_Y, LIST_W, CONTENT_H, 12,
        this::paintPartRow, this::choose);
    driveList = new ListView<>(leftPos + LIST_X, topPos + CONTENT_Y, LIST_W, CONTENT_H, 12,
        this::paintDriveRow, build::setDrivetrain);

    backButton = addRenderableWidget(Button.builder(
        Component.translatable("nortatra.workbench.back"), b -> step(-1))
        .bounds(leftPos + LIST_X, topPos + ACTION_Y, 54, 16).build());
    nextButton = addRenderableWidget(Button.builder(
        Component.translatable("nortatra.workbench.next"), b -> step(+1))
        .bounds(leftPos + LIST_X + 58, topPos + ACTION_Y, 54, 16).build());
    restartButton = addRenderableWidget(Button.builder(
        Component.translatable("nortatra.workbench.restart"), b -> { build.reset(); refreshStep(); })
        .bounds(leftPos + LIST_X + 116, topPos + ACTION_Y, 76, 16).build());
    buildButton = addRenderableWidget(Button.builder(
        Component.translatable("nortatra.workbench.build"), b -> sendBuild())
        .bounds(leftPos + SIDE_X + SIDE_W - 110, topPos + ACTION_Y, 110, 16).build());

    // Fills the lists only once the buttons and lists all exist.
    reload();
  }

  private void step(int delta) {
    // Moves the builder by delta steps and then re-syncs the lists for the step it ends on.
    build.goTo(build.step() + delta);
    refreshStep();
  }

  private void reload() {
    List<BuildPlan.Entry> presets = plan.presets();
    presetList.setEntries(presets);
    // With no configuration yet the first preset is picked; otherwise the entry whose id matches
    // the plan's preset id is reselected, so a reload keeps the player's choice.
    if (plan.configuration() == null) {
      presetList.selectFirst();
    } else if (plan.presetId() != null) {
      presets.stream().filter(e -> e.id().equals(plan.presetId())).findFirst().ifPresent(presetList::select);
    }
    refreshStep();
    // Marked fresh only after the reload, so render does not reload again on the next frame.
    plan.markFresh();
  }

  private void refreshStep() {
    // Recorded first, even when no list is filled, so render stops calling this until the step
    // changes again.
    shownStep = build.step();
    CustomBuild.Step step = build.currentStep();
    // With no current step neither list is touched.
    if (step == null) return;
    if (step == CustomBuild.Step.DRIVETRAIN) {
      driveList.setEntries(build.drivetrains());
      if (build.drivetrain() != null) driveList.select(build.drivetrain());
      return;
    }
    // The fuel step lists fuels; every other step lists the options for its slot.
    List<ResourceLocation> options = step == CustomBuild.Step.FUEL
        ? build.fuels() : build.options(step.slot());
    partList.setEntries(options);
    // Highlights the fuel or part already chosen, so returning to a step shows the earlier choice.
    ResourceLocation chosen = step == CustomBuild.Step.FUEL ? build.fuel() : build.get(step.slot()).orElse(null);
    if (chosen != null) partList.select(chosen);
  }

  private void choose(ResourceLocation id) {
    // Routes a clicked part row by the current step: FUEL sets the fuel, a step with a slot sets
    // that slot, and any other step ignores the click.
    CustomBuild.Step step = build.currentStep();
    if (step == CustomBuild.Step.FUEL) build.setFuel(id);
    else if (step != null && step.slot() != null) build.choose(step.slot(), id);
  }

  // -- which plan the preview / stats / materials describe ---------------

  private boolean building() { return plan.mode() == BuildPlan.Mode.CUSTOM; }

  private VehicleConfiguration target() {
    // In CUSTOM mode an unfinished build gives no configuration, so callers see null and show the
    // choose-chassis message.
    return building() ? build.configuration().orElse(null) : plan.configuration();
  }

  private ResourceLocation targetFuel() {
    return building() ? build.fuel() : plan.fuel();
  }

  @Override
  public void removed() {
    super.removed();
    // Clears the preview when the screen is closed.
    preview.clear();
  }

  // -- frame --------------------------------------------------------------

  @Override
  public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    // The stale check comes before anything reads the plan, so this frame already uses the fresh
    // presets.
    if (plan.isStale()) reload();
    // Catches step changes made outside the back and next buttons, comparing against the step the
    // lists were last filled for.
    if (building() && shownStep != build.step()) refreshStep();
    spin += partialTick * 0.35f;
    updateRequirements();

    // Draws the background, slots, items and registered buttons before the screen's own content.
    super.render(g, mouseX, mouseY, partialTick);

    if (building()) {
      renderBuilder(g, mouseX, mouseY);
    } else {
      presetList.render(g, font, mouseX, mouseY);
      renderSidePanel(g);
    }
    // The buttons were already drawn by super.render this frame, so the active, visible and label
    // changes made here show from the next frame.
    updateButtons();
    renderMaterials(g);

    // The screen's own tooltips are drawn after the slot tooltip so they appear on top.
    renderTooltip(g, mouseX, mouseY);
    renderOwnTooltips(g, mouseX, mouseY);
  }

  @Override
  protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
    Palette.window(g, leftPos, topPos, imageWidth, imageHeight);
    // Menu slots: two rows of nine, then one on its own.
    for (int slot = 0; slot < 18; slot++) {
      Palette.slot(g, leftPos + WorkbenchMenu.MATERIALS_X + (slot % WorkbenchMenu.MATERIAL_COLUMNS) * CELL,
          topPos + WorkbenchMenu.MATERIALS_Y + (slot / WorkbenchMenu.MATERIAL_COLUMNS) * CELL);
    }
    Palette.slot(g, leftPos + WorkbenchMenu.OUTPUT_X, topPos + WorkbenchMenu.OUTPUT_Y);
    // Player inventory, with the hotbar set apart below it.
    for (int row = 0; row < 4; row++) {
      for (int column = 0; column < 9; column++) {
        // Rows 0 to 2 sit 18 pixels apart; the hotbar row is placed at 58 instead of 54, leaving a
        // 4-pixel gap.
        int y = WorkbenchMenu.INVENTORY_Y + (row == 3 ? 58 : row * CELL);
        Palette.slot(g, leftPos + WorkbenchMenu.INVENTORY_X + column * CELL, topPos + y);
      }
    }
  }

  @Override
  protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    // Label positions are relative to the window, since the base class translates to leftPos and
    // topPos before calling this.
    g.drawString(font, title, 8, titleLabelY, Palette.TEXT, false);
    g.drawString(font, playerInventoryTitle, 8, inventoryLabelY, Palette.TEXT_DIM, false);
  }

  // -- builder -----------------------------------------------------------

  private void renderBuilder(GuiGraphics g, int mouseX, int mouseY) {
    renderStepHeader(g);
    // The review step shows the checklist, the drivetrain step its own list, and any other step
    // except CHASSIS is blocked by a hint until a chassis is chosen.
    if (build.isReview()) {
      renderChecklist(g, leftPos + LIST_X, topPos + CONTENT_Y, LIST_W, CONTENT_H);
    } else if (build.currentStep() == CustomBuild.Step.DRIVETRAIN) {
      driveList.render(g, font, mouseX, mouseY);
    } else if (!build.hasChassis() && build.currentStep() != CustomBuild.Step.CHASSIS) {
      Palette.panel(g, leftPos + LIST_X, topPos + CONTENT_Y, LIST_W, CONTENT_H);
      g.drawString(font, Component.translatable("nortatra.workbench.pick_chassis_first"),
          leftPos + LIST_X + 6, topPos + CONTENT_Y + 6, Palette.TEXT_DIM, false);
    } else {
      partList.render(g, font, mouseX, mouseY);
      CustomBuild.Step step = build.currentStep();
      if (step.slot() != null) {
        // Counts the options for this slot that are left out of the list.
        int hidden = build.hiddenCount(step.slot());
        if (hidden > 0) {
          // Say how many options are hidden, whenever any are.
          g.drawString(font, Component.translatable("nortatra.workbench.hidden", hidden),
              leftPos + LIST_X, topPos + CONTENT_Y + CONTENT_H + 1, Palette.TEXT_FAINT, false);
        }
      }
    }
    renderSidePanel(g);
  }

  private void renderStepHeader(GuiGraphics g) {
    int step = build.step();
    // On review there may be no current step, so its title is only read on the other steps; step
    // numbers are shown from 1.
    Component title = build.isReview()
        ? Component.translatable("nortatra.workbench.step_review")
        : Component.translatable("nortatra.workbench.step",
            step + 1, CustomBuild.STEPS.size(), build.currentStep().title());
    g.drawString(font, title, leftPos + LIST_X, topPos + STEP_Y, Palette.TEXT, false);

    // Progress bar: filled in proportion to the step reached.
    int barX = leftPos + 250;
    int barW = 126;
    int y = topPos + STEP_Y + 2;
    g.fill(barX, y, barX + barW, y + 5, Palette.SLOT);
    // The cast to double keeps the ratio from being cut to 0 by integer division; the bar is full,
    // 126 pixels, once step reaches REVIEW.
    int filled = (int) (barW * ((double) step / CustomBuild.REVIEW));
    g.fill(barX, y, barX + filled, y + 5, build.isReview() ? Palette.OK : Palette.ACCENT);
  }

  // -- side panel --------------------------------------------------------

  private void renderSidePanel(GuiGraphics g) {
    int x = leftPos + SIDE_X;
    int y = topPos + CONTENT_Y;
    Palette.panel(g, x, y, SIDE_W, PREVIEW_H);

    VehicleConfiguration config = target();
    if (config == null) {
      g.drawString(font, Component.translatable("nortatra.workbench.choose_chassis"),
          x + 6, y + 6, Palette.TEXT_DIM, false);
      return;
    }

    // The vehicle is resolved each frame; if resolution fails the preview is skipped but the name
    // and stats still draw.
    ResolvedVehicle resolved = ResolvedVehicle.resolve(config, VehicleData.get(true)).vehicle().orElse(null);
    if (resolved != null) {
      preview.render(g, x + 1, y + 1, SIDE_W - 2, PREVIEW_H - 2, config, resolved.body.size().length(), spin);
    }
    g.drawString(font, fit(VehicleNames.vehicle(config).getString(), SIDE_W - 12),
        x + 5, y + 4, Palette.TEXT, false);

    // Stats come from the shared cache; until they are ready a placeholder
    // line is shown instead.
    int statsY = y + PREVIEW_H + 4;
    // Here statsY is 96 pixels below topPos, so statsH is 92 + 34 - 96 = 30, and the stats panel
    // ends where the list area ends.
    int statsH = CONTENT_H + CONTENT_Y - (statsY - topPos);
    Palette.panel(g, x, statsY, SIDE_W, statsH);
    // With no fuel chosen, or no cached stats yet for this configuration and fuel, the placeholder
    // line is shown.
    VehicleStats stats = targetFuel() == null ? null
        : VehicleStatsCache.get(config, targetFuel()).orElse(null);
    if (stats == null) {
      g.drawString(font, Component.translatable("nortatra.workbench.measuring"),
          x + 6, statsY + 5, Palette.TEXT_FAINT, false);
      return;
    }
    int line = statsY + 4;
    line = statLine(g, x + 6, line, SIDE_W - 12,
        "nortatra.stat.power", String.format(Locale.ROOT, "%.0f hp", stats.powerHp()));
    line = statLine(g, x + 6, line, SIDE_W - 12,
        "nortatra.stat.zero_to_hundred",
        Double.isNaN(stats.zeroToHundred()) ? "—" : String.format(Locale.ROOT, "%.1f s", stats.zeroToHundred()));
    statLine(g, x + 6, line, SIDE_W - 12,
        "nortatra.stat.top_speed", String.format(Locale.ROOT, "%.0f km/h", stats.topSpeedKmh()));
  }

  private void renderChecklist(GuiGraphics g, int x, int y, int w, int h) {
    Palette.panel(g, x, y, w, h);
    // Clips the rows to the inside of the panel, so rows past its bottom edge are cut off, not
    // drawn outside.
    g.enableScissor(x + 1, y + 1, x + w - 1, y + h - 1);
    int row = y + 3;
    for (CustomBuild.Step step : CustomBuild.STEPS) {
      String value;
      if (step == CustomBuild.Step.DRIVETRAIN) {
        // Each step shows its current choice, or a dash when nothing is chosen yet.
        value = build.drivetrain() == null ? "—" : build.drivetrain().displayName().getString();
      } else if (step == CustomBuild.Step.FUEL) {
        value = build.fuel() == null ? "—"
            : VehicleNames.part(DefinitionType.FUEL, build.fuel()).getString();
      } else {
        value = build.get(step.slot())
            .map(id -> VehicleNames.part(step.slot().type(), id).getString()).orElse("—");
      }
      // Labels get a 58-pixel column; values start at x + 66 and get w - 72 pixels, 96 for the
      // list width used here.
      g.drawString(font, fit(step.title().getString(), 58), x + 5, row, Palette.TEXT_DIM, false);
      g.drawString(font, fit(value, w - 72), x + 66, row, Palette.TEXT, false);
      row += 7;
    }
    g.disableScissor();
  }

  // -- row painters --------------------------------------------------------

  private void paintPresetRow(GuiGraphics g, ListView.Row<BuildPlan.Entry> row) {
    // Two lines per row: the preset's translated name, brightened when selected, and its category
    // below in faint text.
    Component name = Component.translatable(DefinitionType.PRESET.translationKey(row.value().id()));
    g.drawString(row.font(), fit(name.getString(), row.width() - 10), row.x() + 5, row.y() + 3,
        row.selected() ? Palette.TEXT : Palette.TEXT_DIM, false);
    g.drawString(row.font(), fit(row.value().preset().category().displayName().getString(), row.width() - 10),
        row.x() + 5, row.y() + 12, Palette.TEXT_FAINT, false);
  }

  private void paintPartRow(GuiGraphics g, ListView.Row<ResourceLocation> row) {
    CustomBuild.Step step = build.currentStep();
    // Rows are painted only while the builder has a current step, since the row's name and
    // selection depend on it.
    if (step == null) return;
    boolean fuel = step == CustomBuild.Step.FUEL;
    ResourceLocation current = fuel ? build.fuel() : build.get(step.slot()).orElse(null);
    // Selection is read from the builder's choice, not from the list, so the check mark follows
    // what is actually set.
    boolean selected = row.value().equals(current);
    Component name = VehicleNames.part(fuel ? DefinitionType.FUEL : step.slot().type(), row.value());
    g.drawString(row.font(), fit(name.getString(), row.width() - 16), row.x() + 5,
        row.y() + 2, selected ? Palette.TEXT : Palette.TEXT_DIM, false);
    if (selected) {
      g.drawString(row.font(), "✓", row.x() + row.width() - 10, row.y() + 2, Palette.ACCENT, false);
    }
  }

  private void paintDriveRow(GuiGraphics g, ListView.Row<Drivetrain> row) {
    // Compared by identity with the builder's drivetrain, which the list selection sets through
    // setDrivetrain.
    boolean selected = row.value() == build.drivetrain();
    g.drawString(row.font(), fit(row.value().displayName().getString(), row.width() - 16),
        row.x() + 5, row.y() + 2, selected ? Palette.TEXT : Palette.TEXT_DIM, false);
    if (selected) {
      g.drawString(row.font(), "✓", row.x() + row.width() - 10, row.y() + 2, Palette.ACCENT, false);
    }
  }

  private int statLine(GuiGraphics g, int x, int y, int width, String labelKey, String value) {
    // The value is right-aligned and the label is cut to leave the value's width plus a 6-pixel
    // gap; the return is the y of the next line.
    int valueWidth = font.width(value);
    g.drawString(font, fit(Component.translatable(labelKey).getString(), width - valueWidth - 6), x, y, Palette.TEXT_DIM, false);
    g.drawString(font, value, x + width - valueWidth, y, Palette.TEXT, false);
    return y + 10;
  }

  // -- widgets & gating ----------------------------------------------------

  private void updateButtons() {
    boolean custom = building();
    // The tab of the current mode is disabled, so only the other one can be clicked.
    presetTab.active = custom;
    customTab.active = !custom;

    backButton.visible = custom;
    nextButton.visible = custom;
    restartButton.visible = custom;
    // Back is disabled on the first step and next on review; these states are set in both modes
    // but only matter while the buttons are visible.
    backButton.active = build.step() > 0;
    nextButton.active = !build.isReview();

    // A nonzero total means the bench is busy, so building is blocked and the label shows progress
    // instead, e.g. progress 30 of 120 gives 25 percent.
    buildButton.active = canBuild() && menu.total() == 0;
    buildButton.setMessage(menu.total() > 0
        ? Component.translatable("nortatra.workbench.building",
            Math.round(Mth.clamp((double) menu.progress() / menu.total(), 0.0, 1.0) * 100.0))
        : Component.translatable("nortatra.workbench.build"));
  }

  private boolean canBuild() {
    VehicleConfiguration config = target();
    ResourceLocation fuel = targetFuel();
    // Needs a target and fuel, a compatibility result that CompatibilityChecker.canBuild accepts,
    // and every material present.
    return config != null && fuel != null
        && CompatibilityChecker.canBuild(CompatibilityChecker.check(config, fuel, VehicleData.get(true)))
        && hasEveryMaterial();
  }

  private void updateRequirements() {
    // Skipped without a player, since availability is counted against the player's inventory.
    if (minecraft == null || minecraft.player == null) return;
    // Counts down once per frame; after it is reset to 5 the next four frames return here and the
    // fifth recomputes.
    if (--requirementTimer > 0) return;
    requirementTimer = 5;
    // Cleared before the target check, so with no target the list stays empty and nothing counts
    // as ready.
    requirements.clear();

    VehicleConfiguration config = target();
    if (config == null) return;
    // A configuration that fails to resolve yields an empty cost.
    List<SizedIngredient> cost = ResolvedVehicle.resolve(config, VehicleData.get(true))
        .vehicle().map(v -> MaterialCost.forVehicle(v, List.of(), 1.0)).orElse(List.of());

    for (SizedIngredient entry : cost) {
      ItemStack[] options = entry.ingredient().getItems();
      // Entries whose ingredient lists no items are skipped; otherwise the first listed item,
      // sized to the needed count, stands for the entry.
      if (options.length == 0) continue;
      // Availability is counted over the first 18 menu items, the same count as the material slots
      // drawn in renderBg, plus the player's inventory.
      int have = MaterialCost.available(entry, menu.items(), 18, minecraft.player.getInventory());
      requirements.add(new Requirement(options[0].copyWithCount(entry.count()), entry.count(), have));
    }
  }

  private boolean hasEveryMaterial() {
    // A player with instabuild passes without any materials.
    if (minecraft != null && minecraft.player != null && minecraft.player.getAbilities().instabuild) return true;
    // An empty list fails, so an unresolved vehicle or no target never counts as having every
    // material.
    return !requirements.isEmpty() && requirements.stream().allMatch(Requirement::satisfied);
  }

  private List<Requirement> missing() {
    return requirements.stream().filter(r -> !r.satisfied()).toList();
  }

  private void renderMaterials(GuiGraphics g) {
    List<Requirement> missing = missing();
    // Ready needs at least one requirement and none missing, matching hasEveryMaterial for a
    // player without instabuild.
    boolean ready = missing.isEmpty() && !requirements.isEmpty();

    Component header = requirements.isEmpty()
        ? Component.translatable("nortatra.workbench.materials")
        : ready ? Component.translatable("nortatra.workbench.materials_ready")
            : Component.translatable("nortatra.workbench.materials_missing", missing.size());
    g.drawString(font, header, leftPos + NEED_X, topPos + NEED_Y - 8,
        requirements.isEmpty() ? Palette.TEXT_DIM : ready ? Palette.OK : Palette.DANGER, false);

    // Only the first NEED_COLUMNS * NEED_ROWS shortfalls get a cell; the header still counts them
    // all.
    for (int i = 0; i < missing.size() && i < NEED_COLUMNS * NEED_ROWS; i++) {
      Requirement need = missing.get(i);
      int cx = leftPos + NEED_X + (i % NEED_COLUMNS) * CELL;
      int cy = topPos + NEED_Y + (i / NEED_COLUMNS) * CELL;
      g.fill(cx - 1, cy - 1, cx + 17, cy + 17, 0x60E53935);
      g.renderOutline(cx - 1, cy - 1, 18, 18, Palette.DANGER);
      g.renderItem(need.display(), cx, cy);
      // The count drawn on the item is the shortfall, needed minus available, coloured red.
      g.renderItemDecorations(font, need.display(), cx, cy, "§c" + (need.needed() - need.available()));
    }
  }

  private void renderOwnTooltips(GuiGraphics g, int mouseX, int mouseY) {
    Requirement hovered = missingAt(mouseX, mouseY);
    // A hovered missing cell takes precedence over the disabled build button's reasons.
    if (hovered != null) {
      g.renderComponentTooltip(font, List.of(hovered.display().getHoverName(),
          Component.translatable("nortatra.workbench.have", hovered.available(), hovered.needed())
              .withStyle(ChatFormatting.RED)), mouseX, mouseY);
    } else if (buildButton.isHovered() && !buildButton.active) {
      g.renderComponentTooltip(font, buildProblems(), mouseX, mouseY);
    }
  }

  /**
   * Lists why building is blocked: no target or fuel alone, else each ERROR-level compatibility
   * issue followed by each material shortfall.
   */
  private List<Component> buildProblems() {
    List<Component> lines = new ArrayList<>();
    VehicleConfiguration config = target();
    ResourceLocation fuel = targetFuel();
    if (config == null || fuel == null) {
      lines.add(Component.translatable("nortatra.workbench.choose_chassis").withStyle(ChatFormatting.RED));
      return lines;
    }
    CompatibilityChecker.check(config, fuel, VehicleData.get(true)).stream()
        .filter(i -> i.severity() == CompatibilityChecker.Severity.ERROR)
        .forEach(i -> lines.add(i.message().copy().withStyle(ChatFormatting.RED)));
    for (Requirement need : missing()) {
      lines.add(Component.translatable("nortatra.workbench.short_of",
          need.needed() - need.available(), need.display().getHoverName()).withStyle(ChatFormatting.RED));
    }
    // Nothing wrong with the plan itself: the bench is still busy with a build.
    if (lines.isEmpty() && menu.total() > 0) {
      lines.add(Component.translatable("nortatra.workbench.result.busy").withStyle(ChatFormatting.GRAY));
    }
    return lines;
  }

  private Requirement missingAt(int mouseX, int mouseY) {
    int cx = (mouseX - leftPos - NEED_X) / CELL;
    // Integer division rounds toward zero, so a point a few pixels left of or above the strip
    // would still give column or row 0; the explicit bounds check rules that out.
    int cy = (mouseY - topPos - NEED_Y) / CELL;
    if (mouseX < leftPos + NEED_X || mouseY < topPos + NEED_Y
        || cx < 0 || cx >= NEED_COLUMNS || cy < 0 || cy >= NEED_ROWS) return null;
    List<Requirement> missing = missing();
    // Cells run left to right, then down; 40 pixels right and 20 pixels down gives column 2, row
    // 1, index 13.
    int index = cy * NEED_COLUMNS + cx;
    return index < missing.size() ? missing.get(index) : null;
  }

  private void sendBuild() {
    VehicleConfiguration config = target();
    ResourceLocation fuel = targetFuel();
    if (config == null || fuel == null) return;
    // Only a preset build carries its preset id.
    Optional<ResourceLocation> preset = building() ? Optional.empty() : Optional.ofNullable(plan.presetId());
    // Sends the bench position with the plan; whether the build starts is left to the server's
    // handling of the payload.
    PacketDistributor.sendToServer(new WorkbenchBuildPayload(menu.pos(), preset, config, fuel));
  }

  // -- input -----------------------------------------------------------------

  @Override
  public boolean mouseClicked(double mouseX, double mouseY, int button) {
    // Clicks go only to the list on screen: the drivetrain list, the part list on non-review
    // steps, or the preset list; review has no list, so clicks fall through.
    if (building()) {
      if (build.currentStep() == CustomBuild.Step.DRIVETRAIN) {
        if (driveList.mouseClicked(mouseX, mouseY)) return true;
      } else if (!build.isReview() && partList.mouseClicked(mouseX, mouseY)) {
        return true;
      }
    } else if (presetList.mouseClicked(mouseX, mouseY)) {
      return true;
    }
    return super.mouseClicked(mouseX, mouseY, button);
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
    // Uses the same routing as mouseClicked; only vertical scroll reaches the lists.
    boolean handled = building()
        ? (build.currentStep() == CustomBuild.Step.DRIVETRAIN
            ? driveList.mouseScrolled(mouseX, mouseY, scrollY)
            : !build.isReview() && partList.mouseScrolled(mouseX, mouseY, scrollY))
        : presetList.mouseScrolled(mouseX, mouseY, scrollY);
    return handled || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
  }

  private String fit(String text, int width) {
    // Text that fits is returned as is; otherwise it is cut so the cut text plus "..." stays
    // within width.
    if (font.width(text) <= width) return text;
    return font.plainSubstrByWidth(text, width - font.width("...")) + "...";
  }
}
