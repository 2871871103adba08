/*
 * Draws entries as fixed-height rows inside a scissored panel, hands each row's content to the
 * painter callback, and tracks a selected index and a scroll offset in pixels. The owning screen
 * must forward render, mouseClicked and mouseScrolled to it. Clicks and selectFirst report the
 * chosen entry through onSelect, while setEntries and select change the selection without calling
 * it. Every change keeps the scroll offset within 0..maxScroll.
 */
package com.nortatra.mod.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * A scrollable, selectable list of rows.
 *
 * <p>This draws into the screen's own graphics and takes input through forwarded calls, so it
 * works inside any {@link net.minecraft.client.gui.screens.Screen} without having to be a widget.
 * Rows are clipped to the list's bounds with a scissor.
 */
public final class ListView<T> {
    public static final int ROW_HEIGHT = 20;
    private static final int SCROLLBAR_WIDTH = 4;

    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int rowHeight;
    private final List<T> entries = new ArrayList<>();
    private final BiConsumer<GuiGraphics, Row<T>> painter;
    private final Consumer<T> onSelect;
    /**
     * Pixels scrolled from the top of the content, from 0 to maxScroll.
     */
    private int scroll;
    /**
     * Index into entries, or -1 for none.
     */
    private int selected = -1;

    /** Everything a painter needs to know about the row it is drawing. */
    public record Row<T>(T value, int index, int x, int y, int width, int height,
                         boolean selected, boolean hovered, Font font) {}

    public ListView(int x, int y, int width, int height,
                     BiConsumer<GuiGraphics, Row<T>> painter, Consumer<T> onSelect) {
        this(x, y, width, height, ROW_HEIGHT, painter, onSelect);
    }

    public ListView(int x, int y, int width, int height, int rowHeight,
                     BiConsumer<GuiGraphics, Row<T>> painter, Consumer<T> onSelect) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rowHeight = rowHeight;
        this.painter = painter;
        this.onSelect = onSelect;
    }

    public void setEntries(List<T> values) {
        entries.clear();
        entries.addAll(values);
        // A selection past the new end drops to the last row, and an empty list gives -1; onSelect
        // is not called.
        selected = Math.min(selected, entries.size() - 1);
        clampScroll();
    }

    public List<T> entries() {
        return entries;
    }

    public T selected() {
        return selected >= 0 && selected < entries.size() ? entries.get(selected) : null;
    }

    /**
     * Finds the value by equals and scrolls its row into view without calling onSelect; a value
     * not in the list changes nothing.
     */
    public void select(T value) {
        int index = entries.indexOf(value);
        if (index >= 0) {
            selected = index;
            scrollIntoView(index);
        }
    }

    public void selectFirst() {
        if (!entries.isEmpty()) {
            selected = 0;
            scroll = 0;
            onSelect.accept(entries.get(0));
        }
    }

    public void render(GuiGraphics graphics, Font font, int mouseX, int mouseY) {
        Palette.panel(graphics, x, y, width, height);
        graphics.enableScissor(x + 1, y + 1, x + width - 1, y + height - 1);
        // When the scrollbar shows, each row loses its width plus a one-pixel gap.
        int rowWidth = width - 2 - (needsScrollbar() ? SCROLLBAR_WIDTH + 1 : 0);
        for (int i = 0; i < entries.size(); i++) {
            int rowY = y + 1 + i * rowHeight - scroll;
            // Rows wholly outside the panel are skipped; rows partly inside are clipped by the
            // scissor.
            if (rowY + rowHeight < y || rowY > y + height) {
                continue;
            }
            boolean hovered = contains(mouseX, mouseY) && mouseY >= rowY && mouseY < rowY + rowHeight;
            Palette.row(graphics, x + 1, rowY, rowWidth, rowHeight, i == selected, hovered);
            painter.accept(graphics, new Row<>(entries.get(i), i, x + 1, rowY, rowWidth,
                    rowHeight, i == selected, hovered, font));
        }
        graphics.disableScissor();
        renderScrollbar(graphics);
    }

    private void renderScrollbar(GuiGraphics graphics) {
        if (!needsScrollbar()) {
            return;
        }
        int track = height - 2;
        int contentHeight = entries.size() * rowHeight;
        // The thumb is the track scaled by the visible fraction, with a minimum of 12. Example: 8
        // rows of 20 in a 140-high list give track 138, content 160, thumb 119 and travel 19; with
        // maxScroll 22 the offset is 19*scroll/22.
        int thumb = Math.max(12, track * track / contentHeight);
        int travel = track - thumb;
        int offset = maxScroll() == 0 ? 0 : travel * scroll / maxScroll();
        int barX = x + width - SCROLLBAR_WIDTH - 1;
        graphics.fill(barX, y + 1, barX + SCROLLBAR_WIDTH, y + height - 1, Palette.SLOT);
        graphics.fill(barX, y + 1 + offset, barX + SCROLLBAR_WIDTH, y + 1 + offset + thumb,
                Palette.WINDOW_HIGHLIGHT);
    }

    public boolean mouseClicked(double mouseX, double mouseY) {
        if (!contains(mouseX, mouseY)) {
            return false;
        }
        // Takes off the 1-pixel border and adds the scroll before dividing; at scroll 0,
        // truncation toward zero maps the top border pixel to row 0.
        int index = (int) ((mouseY - y - 1 + scroll) / rowHeight);
        if (index >= 0 && index < entries.size()) {
            selected = index;
            onSelect.accept(entries.get(index));
            return true;
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        if (contains(mouseX, mouseY) && needsScrollbar()) {
            // A wheel amount of 1.0 moves one row, and positive amounts scroll toward the top.
            scroll = Mth.clamp(scroll - (int) (amount * rowHeight), 0, maxScroll());
            return true;
        }
        return false;
    }

    private void scrollIntoView(int index) {
        int top = index * rowHeight;
        // Keeps the row fully visible by raising scroll until the row's bottom fits, then capping
        // it at the row's top. Example: row 10 in a 140-high list has top 200 and lower bound 82,
        // so a scroll of 0 becomes 82.
        scroll = Mth.clamp(scroll, top - height + rowHeight + 2, top);
        clampScroll();
    }

    private void clampScroll() {
        scroll = Mth.clamp(scroll, 0, maxScroll());
    }

    private int maxScroll() {
        // Content height minus the inner height inside the 1-pixel borders, or zero when
        // everything fits.
        return Math.max(0, entries.size() * rowHeight - (height - 2));
    }

    private boolean needsScrollbar() {
        return maxScroll() > 0;
    }

    public boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
