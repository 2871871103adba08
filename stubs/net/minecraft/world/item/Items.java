// Stand-in for Minecraft's Items: the vanilla items the mod's recipes and tags name, registered under their minecraft: ids (plain items here, dyes as DyeItem).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers every item with default properties, so none of them is a block item or stacks other
 * than to 64, unlike Minecraft, where for example the bucket stacks to 16, the water bucket to 1
 * and the chest is a block item.
 */
public final class Items {
    public static final Item BLAST_FURNACE = register("blast_furnace");
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item BUCKET = register("bucket");
    public static final Item CHARCOAL = register("charcoal");
    public static final Item CHEST = register("chest");
    public static final Item CLAY_BALL = register("clay_ball");
    public static final Item COAL = register("coal");
    public static final Item COAL_BLOCK = register("coal_block");
    public static final Item COPPER_INGOT = register("copper_ingot");
    public static final Item CRAFTING_TABLE = register("crafting_table");
    public static final Item DIAMOND = register("diamond");
    public static final Item GLASS = register("glass");
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item GLASS_PANE = register("glass_pane");
    public static final Item GLOWSTONE_DUST = register("glowstone_dust");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item KELP = register("kelp");
    public static final Item LEAD = register("lead");
    public static final Item QUARTZ = register("quartz");
    public static final Item REDSTONE = register("redstone");
    public static final Item REDSTONE_BLOCK = register("redstone_block");
    public static final Item SLIME_BALL = register("slime_ball");
    public static final Item SUGAR = register("sugar");
    public static final Item SUGAR_CANE = register("sugar_cane");
    public static final Item TORCH = register("torch");
    public static final Item WATER_BUCKET = register("water_bucket");
    /** The sixteen dyes, which NeoForge's c:dyes tag lists (ItemTagTable). */
    public static final Item WHITE_DYE = dye(DyeColor.WHITE);
    public static final Item ORANGE_DYE = dye(DyeColor.ORANGE);
    public static final Item MAGENTA_DYE = dye(DyeColor.MAGENTA);
    public static final Item LIGHT_BLUE_DYE = dye(DyeColor.LIGHT_BLUE);
    public static final Item YELLOW_DYE = dye(DyeColor.YELLOW);
    public static final Item LIME_DYE = dye(DyeColor.LIME);
    public static final Item PINK_DYE = dye(DyeColor.PINK);
    public static final Item GRAY_DYE = dye(DyeColor.GRAY);
    public static final Item LIGHT_GRAY_DYE = dye(DyeColor.LIGHT_GRAY);
    public static final Item CYAN_DYE = dye(DyeColor.CYAN);
    public static final Item PURPLE_DYE = dye(DyeColor.PURPLE);
    public static final Item BLUE_DYE = dye(DyeColor.BLUE);
    public static final Item BROWN_DYE = dye(DyeColor.BROWN);
    public static final Item GREEN_DYE = dye(DyeColor.GREEN);
    public static final Item RED_DYE = dye(DyeColor.RED);
    public static final Item BLACK_DYE = dye(DyeColor.BLACK);

    private Items() {
    }

    private static Item dye(DyeColor color) {
        Item item = new DyeItem(color, new Item.Properties());
        BuiltInRegistries.ITEM.register(ResourceKey.create(Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("minecraft", color.getName() + "_dye")), item);
        return item;
    }

    private static Item register(String name) {
        Item item = new Item(new Item.Properties());
        BuiltInRegistries.ITEM.register(ResourceKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", name)), item);
        return item;
    }
}
