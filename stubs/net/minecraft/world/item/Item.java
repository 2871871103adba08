// Stand-in for Minecraft's Item: one kind of item, with the properties it was built with and the hooks items override.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    public static final int DEFAULT_MAX_STACK_SIZE = 64;
    public static final int ABSOLUTE_MAX_STACK_SIZE = 99;
    public static final int MAX_BAR_WIDTH = 13;
    /** The block items made so far, by block. */
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    /** The "no item" item, what empty stacks and item-less blocks report; never registered. */
    static final Item AIR = new Item(new Properties());

    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    /** The block item of the block, or the "no item" item when it has none. */
    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, AIR);
    }

    /** The properties this item was built with, as the host reads them. */
    public Properties properties() {
        return properties;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The id the item is registered under, or null while it is not registered. */
    public ResourceLocation getId() {
        return BuiltInRegistries.ITEM.getKey(this);
    }

    /** "item.<namespace>.<path>", from the registry id. */
    public String getDescriptionId() {
        ResourceLocation id = getId();
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public int getDefaultMaxStackSize() {
        return properties.maxStackSize;
    }

    public int getMaxDamage() {
        return properties.maxDamage;
    }

    public boolean canBeDepleted() {
        return properties.maxDamage > 0;
    }

    public Rarity getRarity() {
        return properties.rarity;
    }

    public boolean isFireResistant() {
        return properties.fireResistant;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    public boolean isFoil(ItemStack stack) {
        return false;
    }

    /** The durability bar shows on damaged items by default. */
    public boolean isBarVisible(ItemStack stack) {
        return stack.isDamaged();
    }

    public int getBarWidth(ItemStack stack) {
        return Math.round(MAX_BAR_WIDTH - stack.getDamageValue() * (float) MAX_BAR_WIDTH / stack.getMaxDamage());
    }

    /** Green at full durability through red when almost broken. */
    public int getBarColor(ItemStack stack) {
        float left = Math.max(0.0f, (stack.getMaxDamage() - (float) stack.getDamageValue()) / stack.getMaxDamage());
        int red = Math.round(255 * (1.0f - left));
        int green = Math.round(255 * left);
        return red << 16 | green << 8;
    }

    @Override
    public String toString() {
        ResourceLocation id = getId();
        return id == null ? "unregistered item" : id.toString();
    }

    /** What tooltips may read besides the stack; nothing in this host. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    /** The builder an item is made from; it keeps what it is given. */
    public static class Properties {
        int maxStackSize = DEFAULT_MAX_STACK_SIZE;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties stacksTo(int maxStackSize) {
            if (maxDamage > 0 && maxStackSize > 1) {
                throw new IllegalStateException("Unable to have damage AND stack.");
            }
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** A damageable item never stacks. */
        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        /** A component every new stack of the item starts with. */
        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public int maxStackSize() {
            return maxStackSize;
        }

        public int maxDamage() {
            return maxDamage;
        }

        public Rarity rarity() {
            return rarity;
        }

        public Map<DataComponentType<?>, Object> components() {
            return components;
        }
    }
}
