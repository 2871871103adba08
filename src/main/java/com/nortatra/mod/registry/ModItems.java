/*
 * Declares the items of the "nortatra" namespace on one deferred item register: vehicle and tool
 * items, six MaintenanceItem entries, plain material items and block items for blocks held in
 * ModBlocks. When the class loads, the static fields run in textual order, and each one queues an
 * entry on ITEMS and keeps a DeferredItem handle that resolves once the register has fired.
 * Material items go through material(), which also appends them to MATERIALS, so that list holds
 * exactly the materials in declaration order.
 */
package com.nortatra.mod.registry;

import com.nortatra.mod.item.JerrycanItem;
import com.nortatra.mod.item.MaintenanceItem;
import com.nortatra.mod.item.VehicleItem;
import com.nortatra.mod.item.WrenchItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All item registrations.
 *
 * <p>Material items are registered via {@link #material(String)}, which also records them
 * in {@link #MATERIALS}.
 */
public final class ModItems {
    /**
     * Entries are only created once this register is attached to the mod event bus and the item
     * registry fires. Calling get() on any handle here before that throws, because the handle is
     * not yet bound.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("nortatra");

    /** Material items, in registration order. */
    public static final List<DeferredItem<Item>> MATERIALS = new ArrayList<>();

    // --- Vehicle & utility items ---
    public static final DeferredItem<VehicleItem> VEHICLE = ITEMS.registerItem("vehicle",
            VehicleItem::new, new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));

    public static final DeferredItem<JerrycanItem> JERRYCAN = ITEMS.registerItem("jerrycan",
            JerrycanItem::new, new Item.Properties().stacksTo(1));

    /**
     * durability(512) lets the wrench take 512 points of damage before it breaks. A damageable
     * item is also capped at one per stack.
     */
    public static final DeferredItem<WrenchItem> WRENCH = ITEMS.registerItem("wrench",
            WrenchItem::new, new Item.Properties().stacksTo(1).durability(512));

    /**
     * Each maintenance entry builds a MaintenanceItem from its Kind plus the Properties that the
     * register passes in, which is the object given as the third argument.
     */
    public static final DeferredItem<MaintenanceItem> ENGINE_OIL = ITEMS.registerItem("engine_oil",
            props -> new MaintenanceItem(MaintenanceItem.Kind.ENGINE_OIL, props), new Item.Properties().stacksTo(16));
    public static final DeferredItem<MaintenanceItem> COOLANT = ITEMS.registerItem("coolant",
            props -> new MaintenanceItem(MaintenanceItem.Kind.COOLANT, props), new Item.Properties().stacksTo(16));
    public static final DeferredItem<MaintenanceItem> REPAIR_KIT = ITEMS.registerItem("repair_kit",
            props -> new MaintenanceItem(MaintenanceItem.Kind.REPAIR_KIT, props), new Item.Properties().stacksTo(16));
    /**
     * Tire sets stack to 8, while the other consumables stack to 16.
     */
    public static final DeferredItem<MaintenanceItem> TIRE_SET = ITEMS.registerItem("tire_set",
            props -> new MaintenanceItem(MaintenanceItem.Kind.TIRE_SET, props), new Item.Properties().stacksTo(8));
    public static final DeferredItem<MaintenanceItem> BRAKE_PADS = ITEMS.registerItem("brake_pads",
            props -> new MaintenanceItem(MaintenanceItem.Kind.BRAKE_PADS, props), new Item.Properties().stacksTo(16));
    /**
     * The registry id is battery_charger and the Kind is BATTERY_CHARGE, so models, lang keys and
     * recipes must use the id, not the field name. Like the wrench it has durability, here 64, so
     * it stacks to one.
     */
    public static final DeferredItem<MaintenanceItem> CAR_BATTERY_CHARGER = ITEMS.registerItem("battery_charger",
            props -> new MaintenanceItem(MaintenanceItem.Kind.BATTERY_CHARGE, props), new Item.Properties().stacksTo(1).durability(64));

    // --- Materials and components ---
    public static final DeferredItem<Item> RAW_ALUMINIUM = material("raw_aluminium");
    /**
     * For example, material("aluminium_ingot") registers nortatra:aluminium_ingot as a plain Item
     * with default properties and puts it at MATERIALS index 1, after raw_aluminium.
     */
    public static final DeferredItem<Item> ALUMINIUM_INGOT = material("aluminium_ingot");
    public static final DeferredItem<Item> STEEL_INGOT = material("steel_ingot");
    public static final DeferredItem<Item> RAW_RUBBER = material("raw_rubber");
    public static final DeferredItem<Item> RUBBER = material("rubber");
    public static final DeferredItem<Item> CARBON_FIBER = material("carbon_fiber");
    public static final DeferredItem<Item> COPPER_WIRE = material("copper_wire");
    public static final DeferredItem<Item> ENGINE_BLOCK = material("engine_block");
    public static final DeferredItem<Item> PISTON = material("piston");
    public static final DeferredItem<Item> CRANKSHAFT = material("crankshaft");
    public static final DeferredItem<Item> CYLINDER_HEAD = material("cylinder_head");
    public static final DeferredItem<Item> SPARK_PLUG = material("spark_plug");
    public static final DeferredItem<Item> FUEL_INJECTOR = material("fuel_injector");
    public static final DeferredItem<Item> TURBOCHARGER = material("turbocharger");
    public static final DeferredItem<Item> GEARBOX_HOUSING = material("gearbox_housing");
    public static final DeferredItem<Item> GEAR_SET = material("gear_set");
    public static final DeferredItem<Item> CLUTCH_PLATE = material("clutch_plate");
    public static final DeferredItem<Item> SPRING_COIL = material("spring_coil");
    public static final DeferredItem<Item> SHOCK_ABSORBER = material("shock_absorber");
    public static final DeferredItem<Item> BRAKE_DISC = material("brake_disc");
    public static final DeferredItem<Item> BRAKE_CALIPER = material("brake_caliper");
    public static final DeferredItem<Item> WHEEL_RIM = material("wheel_rim");
    public static final DeferredItem<Item> STEERING_RACK = material("steering_rack");
    public static final DeferredItem<Item> BATTERY = material("battery");
    public static final DeferredItem<Item> ECU = material("ecu");
    public static final DeferredItem<Item> EXHAUST_PIPE = material("exhaust_pipe");
    public static final DeferredItem<Item> CHASSIS_FRAME = material("chassis_frame");
    public static final DeferredItem<Item> BODY_PANEL = material("body_panel");
    public static final DeferredItem<Item> WINDSHIELD = material("windshield");
    public static final DeferredItem<Item> SEAT = material("seat");
    public static final DeferredItem<Item> HEADLIGHT_UNIT = material("headlight_unit");
    /**
     * FUEL_TANK is the last of 32 material calls, so MATERIALS has size 32 once the class has
     * loaded.
     */
    public static final DeferredItem<Item> FUEL_TANK = material("fuel_tank");

    // --- Block items ---
    public static final DeferredItem<BlockItem> AUTOMOTIVE_WORKBENCH =
            ITEMS.registerSimpleBlockItem(ModBlocks.AUTOMOTIVE_WORKBENCH);
    /**
     * registerSimpleBlockItem names each BlockItem after its block holder's id and gives it
     * default properties. Blocks are registered before items, so the holder is bound by the time
     * the BlockItem is built.
     */
    public static final DeferredItem<BlockItem> GARAGE =
            ITEMS.registerSimpleBlockItem(ModBlocks.GARAGE);
    public static final DeferredItem<BlockItem> REFINERY =
            ITEMS.registerSimpleBlockItem(ModBlocks.REFINERY);
    public static final DeferredItem<BlockItem> BAUXITE_ORE =
            ITEMS.registerSimpleBlockItem(ModBlocks.BAUXITE_ORE);
    public static final DeferredItem<BlockItem> DEEPSLATE_BAUXITE_ORE =
            ITEMS.registerSimpleBlockItem(ModBlocks.DEEPSLATE_BAUXITE_ORE);
    public static final DeferredItem<BlockItem> STEEL_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.STEEL_BLOCK);

    /** Registers a simple material item and records it in {@link #MATERIALS}. */
    private static DeferredItem<Item> material(String name) {
        // Each name must be unique within the "nortatra" item register. A duplicate fails at
        // registration.
        DeferredItem<Item> item = ITEMS.registerSimpleItem(name);
        // MATERIALS is declared above the first material() call, so static initialisation has
        // already created the list when this runs. Moving that field below the material fields
        // would leave it null here.
        MATERIALS.add(item);
        return item;
    }

    /**
     * The class only holds static registrations, so it is never instantiated.
     */
    private ModItems() {
    }
}
