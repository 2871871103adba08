// Stand-in for Minecraft's ClickType: how a slot in an open menu was clicked.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    /** A click with shift held: the menu's quickMoveStack moves the slot's stack. */
    QUICK_MOVE
}
