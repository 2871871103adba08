/*
 * Draws the refinery's container screen: a panel with slot frames, a horizontal progress bar and a
 * vertical tank gauge, all read from the menu on every frame. The render method lets the base
 * screen draw the background and labels, then adds the tank tooltip and the hovered-slot tooltip
 * over them. The gauge and its tooltip share the TANK_* rectangle, so moving the tank means
 * changing only those constants.
 */
package com.nortatra.mod.client.screen;

import com.nortatra.mod.block.entity.RefineryBlockEntity;
import com.nortatra.mod.menu.RefineryMenu;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

/** Refinery: a tank gauge beside the processing progress bar. */
public class RefineryScreen extends AbstractContainerScreen<RefineryMenu> {
    private static final int WIDTH = 176;
    private static final int HEIGHT = 166;
    private static final int TANK_X = 152;
    private static final int TANK_Y = 17;
    private static final int TANK_WIDTH = 12;
    private static final int TANK_HEIGHT = 52;
    private static final int ARROW_X = 60;
    private static final int ARROW_Y = 34;

    public RefineryScreen(RefineryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
        // 166 - 94 = 72, which places the inventory caption just above the first player inventory
        // row at y 84.
        this.inventoryLabelY = HEIGHT - 94;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after super.render so the tank tooltip sits above the panel and gauge.
        renderTankTooltip(graphics, mouseX, mouseY);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        Palette.window(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);

        // A column of three slots, a single slot on the right and the player inventory with hotbar.
        for (int i = 0; i < 3; i++) {
            Palette.slot(graphics, this.leftPos + 26, this.topPos + 17 + i * 18);
        }
        Palette.slot(graphics, this.leftPos + 134, this.topPos + 35);
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 9; col++) {
                int x = this.leftPos + 8 + col * 18;
                // Rows 0 to 2 sit at 84, 102 and 120; row 3 is the hotbar, set apart at HEIGHT -
                // 24 = 142.
                int y = this.topPos + (row == 3 ? HEIGHT - 24 : 84 + row * 18);
                Palette.slot(graphics, x, y);
            }
        }

        renderProgress(graphics);
        renderTank(graphics);
    }

    private void renderProgress(GuiGraphics graphics) {
        int total = this.menu.total();
        // A total of zero or less gives an empty bar instead of dividing by zero. Clamping keeps
        // the bar within 60 pixels, so progress 30 of 120 gives 0.25, which is 15 pixels.
        double fraction = total <= 0 ? 0.0 : Mth.clamp(this.menu.progress() / (double) total, 0.0, 1.0);
        int x = this.leftPos + ARROW_X;
        int y = this.topPos + ARROW_Y;
        graphics.fill(x, y, x + 60, y + 6, Palette.SLOT);
        graphics.fill(x, y, x + (int) (60 * fraction), y + 6, Palette.WARN);
        graphics.renderOutline(x, y, 60, 6, Palette.PANEL_EDGE);
    }

    private void renderTank(GuiGraphics graphics) {
        int x = this.leftPos + TANK_X;
        int y = this.topPos + TANK_Y;
        // The 40000 mB TANK_CAPACITY also appears in the tooltip. For example, 10000 mB gives 0.25,
        // which fills 13 of 52 pixels.
        double fraction = Mth.clamp(this.menu.tankAmount() / (double) RefineryBlockEntity.TANK_CAPACITY, 0.0, 1.0);
        graphics.fill(x, y, x + TANK_WIDTH, y + TANK_HEIGHT, Palette.SLOT);
        // Truncation means any amount below 1/52 of capacity gives 0 and draws no fill.
        int fill = (int) (TANK_HEIGHT * fraction);
        if (fill > 0) {
            // The fill grows upward from the bottom edge, so its top is y + 52 - fill.
            graphics.fill(x, y + TANK_HEIGHT - fill, x + TANK_WIDTH, y + TANK_HEIGHT, 0xFFC9A227);
        }
        graphics.renderOutline(x, y, TANK_WIDTH, TANK_HEIGHT, Palette.PANEL_EDGE);
    }

    private void renderTankTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = this.leftPos + TANK_X;
        int y = this.topPos + TANK_Y;
        // The half-open bounds match exactly the 12 by 52 pixels the gauge covers.
        if (mouseX >= x && mouseX < x + TANK_WIDTH && mouseY >= y && mouseY < y + TANK_HEIGHT) {
            // Locale.ROOT keeps the number format the same whatever the client's locale.
            graphics.renderTooltip(this.font, Component.literal(String.format(Locale.ROOT, "%d / %d mB",
                    this.menu.tankAmount(), RefineryBlockEntity.TANK_CAPACITY)), mouseX, mouseY);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // These coordinates are relative to the panel's corner, because the base screen has
        // already moved the origin to leftPos and topPos.
        graphics.drawString(this.font, this.title, 8, 6, Palette.TEXT, false);
        graphics.drawString(this.font, this.playerInventoryTitle, 8, this.inventoryLabelY, Palette.TEXT_DIM, false);
    }
}
