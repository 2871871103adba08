package com.nortatra.mod.item;

import net.minecraft.world.item.Item;

/**
 * The mechanic's wrench. Used on a vehicle it shows the diagnostics, and with sneak it picks the
 * vehicle up as an item; both live in {@code entity/VehicleInteractions}, which recognises the
 * wrench by this class. Its durability comes from its registration in {@code ModItems}.
 */
public class WrenchItem extends Item {
    public WrenchItem(Properties properties) {
        super(properties);
    }
}
