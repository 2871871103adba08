// Stand-in for Minecraft's GuiGraphics: draws nothing; records the strings drawn and the fills.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** The scaled GUI size of a 1280 x 720 window at GUI scale 3. */
    public static final int DEFAULT_WIDTH = 427;
    public static final int DEFAULT_HEIGHT = 240;

    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate();
    private final List<Drawn> strings = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();
    private final List<String> tooltips = new ArrayList<>();
    private final List<Filled> fills = new ArrayList<>();
    private int scissorDepth;

    public GuiGraphics() {
        this(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void flush() {
        bufferSource.endBatch();
    }

    public int drawString(Font font, String text, int x, int y, int colour, boolean shadow) {
        if (text == null) {
            return 0;
        }
        strings.add(new Drawn(text, x, y, colour));
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, String text, int x, int y, int colour) {
        return drawString(font, text, x, y, colour, true);
    }

    public int drawString(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return drawString(font, text.getString(), x, y, colour, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int colour) {
        return drawString(font, text.getString(), x, y, colour, true);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int colour) {
        drawString(font, text, x - font.width(text) / 2, y, colour, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int colour) {
        drawCenteredString(font, text.getString(), x, y, colour);
    }

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        fills.add(new Filled(x1, y1, x2, y2, colour));
    }

    /**
     * The z argument is ignored here, while Minecraft draws the fill at that depth.
     */
    public void fill(int x1, int y1, int x2, int y2, int z, int colour) {
        fill(x1, y1, x2, y2, colour);
    }

    /**
     * This records one flat fill in colourFrom, while Minecraft draws a vertical gradient from
     * colourFrom to colourTo.
     */
    public void fillGradient(int x1, int y1, int x2, int y2, int colourFrom, int colourTo) {
        fill(x1, y1, x2, y2, colourFrom);
    }

    /**
     * Reversed ends are not swapped here as Minecraft swaps them, so hLine(10, 5, y) records x
     * from 10 to 6, not 5 to 11.
     */
    public void hLine(int x1, int x2, int y, int colour) {
        fill(x1, y, x2 + 1, y + 1, colour);
    }

    /**
     * Reversed ends are not swapped here either, unlike Minecraft.
     */
    public void vLine(int x, int y1, int y2, int colour) {
        fill(x, y1 + 1, x + 1, y2, colour);
    }

    /** Four fills, one a side, as the original draws it. */
    public void renderOutline(int x, int y, int width, int height, int colour) {
        fill(x, y, x + width, y + 1, colour);
        fill(x, y + height - 1, x + width, y + height, colour);
        fill(x, y + 1, x + 1, y + height - 1, colour);
        fill(x + width - 1, y + 1, x + width, y + height - 1, colour);
    }

    /**
     * Only the depth is counted and nothing is clipped, while Minecraft limits drawing to the
     * rectangle until disableScissor.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissorDepth++;
    }

    public void disableScissor() {
        if (scissorDepth == 0) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissorDepth--;
    }

    public void renderItem(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    /**
     * Only given text is recorded, while Minecraft also draws the stack count when it is not 1.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        if (text != null) {
            strings.add(new Drawn(text, x, y, 0xFFFFFFFF));
        }
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        tooltips.add(text.getString());
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        tooltips.add(stack.getHoverName().getString());
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) {
            tooltips.add(line.getString());
        }
    }

    // What was drawn, for tests.

    /** Every string drawn, in order. */
    public List<Drawn> strings() {
        return strings;
    }

    /** The text of every string drawn, in order. */
    public List<String> texts() {
        return strings.stream().map(Drawn::text).toList();
    }

    public int fillCount() {
        return fills.size();
    }

    /** Every fill, in order. */
    public List<Filled> fills() {
        return fills;
    }

    public List<ItemStack> items() {
        return items;
    }

    public List<String> tooltips() {
        return tooltips;
    }

    /** True when nothing at all was drawn. */
    public boolean isBlank() {
        return strings.isEmpty() && fills.isEmpty() && items.isEmpty() && tooltips.isEmpty();
    }

    public record Drawn(String text, int x, int y, int colour) {
    }

    public record Filled(int x1, int y1, int x2, int y2, int colour) {
    }
}
