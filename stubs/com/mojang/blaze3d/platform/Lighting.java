// Stand-in for Mojang's Lighting: light set-ups for item and entity drawing; nothing is lit here.
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {
    }

    public static void setupForEntityInInventory() {
    }

    public static void setupFor3DItems() {
    }

    public static void setupForFlatItems() {
    }

    public static void setupLevel() {
    }
}
