// Stand-in for Minecraft's BlockLootSubProvider: block loot tables (nortatra:blocks/<block>) built in the game's JSON shape.
package net.minecraft.data.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class BlockLootSubProvider implements LootTableSubProvider {
    protected final Set<Item> explosionResistant;
    protected final FeatureFlagSet enabledFeatures;
    protected final HolderLookup.Provider registries;
    protected final Map<ResourceLocation, LootTable.Builder> map = new HashMap<>();

    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures, HolderLookup.Provider registries) {
        this.explosionResistant = explosionResistant;
        this.enabledFeatures = enabledFeatures;
        this.registries = registries;
    }

    protected abstract void generate();

    /** The blocks that must each have a table (those with a loot table); every registered block by default. */
    protected Iterable<Block> getKnownBlocks() {
        return BuiltInRegistries.BLOCK;
    }

    /** Hands over one table per known block; a known block without one, or a table for no known block, throws. */
    @Override
    public void generate(BiConsumer<ResourceLocation, LootTable.Builder> output) {
        map.clear();
        generate();
        Set<ResourceLocation> seen = new HashSet<>();
        for (Block block : getKnownBlocks()) {
            // Minecraft also skips each block its enabledFeatures do not enable; this stub never
            // reads enabledFeatures and keeps every block whose properties have a loot table.
            if (!block.properties().hasLootTable()) {
                continue;
            }
            ResourceLocation id = lootTable(block);
            if (seen.add(id)) {
                LootTable.Builder builder = map.remove(id);
                if (builder == null) {
                    throw new IllegalStateException(String.format("Missing loottable '%s' for '%s'", id, BuiltInRegistries.BLOCK.getKey(block)));
                }
                output.accept(id, builder);
            }
        }
        if (!map.isEmpty()) {
            throw new IllegalStateException("Created block loot tables for non-blocks: " + map.keySet());
        }
    }

    protected void add(Block block, Function<Block, LootTable.Builder> factory) {
        add(block, factory.apply(block));
    }

    protected void add(Block block, LootTable.Builder builder) {
        map.put(lootTable(block), builder);
    }

    protected void dropSelf(Block block) {
        add(block, createSingleItemTable(block));
    }

    /** One of the item, if it survives the explosion that broke the block. */
    public LootTable.Builder createSingleItemTable(ItemLike item) {
        JsonObject pool = pool(itemEntry(item));
        if (!explosionResistant.contains(item.asItem())) {
            JsonArray conditions = new JsonArray();
            conditions.add(condition("minecraft:survives_explosion"));
            pool.add("conditions", conditions);
        }
        return LootTable.lootTable().withPool(pool);
    }

    /** The block itself with silk touch; otherwise the item, more with fortune, fewer after an explosion. */
    protected LootTable.Builder createOreDrop(Block block, Item item) {
        // Minecraft looks silk touch and fortune up in the registries it is given; this stub
        // writes their ids as fixed strings and never reads registries.
        JsonObject silkTouch = itemEntry(block);
        JsonObject enchantment = new JsonObject();
        enchantment.addProperty("enchantments", "minecraft:silk_touch");
        JsonObject levels = new JsonObject();
        levels.addProperty("min", 1);
        enchantment.add("levels", levels);
        JsonArray enchantments = new JsonArray();
        enchantments.add(enchantment);
        JsonObject predicates = new JsonObject();
        predicates.add("minecraft:enchantments", enchantments);
        JsonObject predicate = new JsonObject();
        predicate.add("predicates", predicates);
        JsonObject matchTool = condition("minecraft:match_tool");
        matchTool.add("predicate", predicate);
        JsonArray conditions = new JsonArray();
        conditions.add(matchTool);
        silkTouch.add("conditions", conditions);

        JsonObject drop = itemEntry(item);
        JsonArray functions = new JsonArray();
        JsonObject bonus = function("minecraft:apply_bonus");
        bonus.addProperty("enchantment", "minecraft:fortune");
        bonus.addProperty("formula", "minecraft:ore_drops");
        functions.add(bonus);
        if (!explosionResistant.contains(block.asItem())) {
            functions.add(function("minecraft:explosion_decay"));
        }
        drop.add("functions", functions);

        JsonObject alternatives = new JsonObject();
        alternatives.addProperty("type", "minecraft:alternatives");
        JsonArray children = new JsonArray();
        children.add(silkTouch);
        children.add(drop);
        alternatives.add("children", children);
        return LootTable.lootTable().withPool(pool(alternatives));
    }

    /**
     * Minecraft asks the block for its table id, so a block set to drop like another shares that
     * block's table; this stub always builds blocks/<path> from the block's own registry id.
     */
    private static ResourceLocation lootTable(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath());
    }

    private static JsonObject pool(JsonObject entry) {
        JsonObject pool = new JsonObject();
        pool.addProperty("rolls", 1.0F);
        pool.addProperty("bonus_rolls", 0.0F);
        JsonArray entries = new JsonArray();
        entries.add(entry);
        pool.add("entries", entries);
        return pool;
    }

    private static JsonObject itemEntry(ItemLike item) {
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:item");
        entry.addProperty("name", BuiltInRegistries.ITEM.getKey(item.asItem()).toString());
        return entry;
    }

    private static JsonObject condition(String id) {
        JsonObject condition = new JsonObject();
        condition.addProperty("condition", id);
        return condition;
    }

    private static JsonObject function(String id) {
        JsonObject function = new JsonObject();
        function.addProperty("function", id);
        return function;
    }
}
