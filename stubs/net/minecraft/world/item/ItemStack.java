// Stand-in for Minecraft's ItemStack: an item, a count, a damage value and data components; saved as {id, count, damage, components}.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Keeps damage as a plain field beside the component map, where Minecraft keeps it as a damage
 * component; isDamageableItem reads only the item's max damage, so nothing here makes a stack
 * unbreakable.
 */
public final class ItemStack {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** {"id": item id, "count": n (default 1), "damage": n (default 0), "components": {component id: value}}. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> read(ops, map)).map(stack -> Pair.of(stack, input));
        }

        @Override
        public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            return write(stack, ops);
        }
    };

    @Nullable
    private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count,
                item == null ? Map.of() : item.asItem().properties().components());
    }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new LinkedHashMap<>(components);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Item.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Item.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this == EMPTY) {
            return;
        }
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to amount off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count, components);
        copy.damage = damage;
        return copy;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    /** Membership is what the data packs' item tags bound to the tag (see ItemTagTable). */
    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && tag.contains(getItem());
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    /** Sets the component (a null value removes it); returns the previous value. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) {
            return null;
        }
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) {
            return null;
        }
        return (T) components.remove(type);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public boolean isDamageableItem() {
        return !isEmpty() && getItem().getMaxDamage() > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    /**
     * Clamps only from below at 0, unlike Minecraft, which also caps the damage at the stack's max
     * damage.
     */
    public void setDamageValue(int damage) {
        this.damage = Math.max(0, damage);
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    /** Wears the item; creative players do not wear items, and a worn-out item is used up. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || entity instanceof Player player && player.getAbilities().instabuild) {
            return;
        }
        // Applies the amount as given, with no enchantment lookup, unlike Minecraft, where
        // enchantments such as Unbreaking can lower it before the damage is set.
        setDamageValue(damage + amount);
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    public boolean isBarVisible() {
        return getItem().isBarVisible(this);
    }

    public int getBarWidth() {
        return getItem().getBarWidth(this);
    }

    public int getBarColor() {
        return getItem().getBarColor(this);
    }

    public boolean hasFoil() {
        return getItem().isFoil(this);
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    /** Same item, same damage and equal components; counts may differ. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.item == b.item && a.damage == b.damage && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    /** The stack as NBT. */
    public Tag save(HolderLookup.Provider registries) {
        return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }

    /** Reads a stack written by save; an empty tag or an unreadable stack gives EMPTY. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.getAllKeys().isEmpty()) {
            return EMPTY;
        }
        return CODEC.parse(NbtOps.INSTANCE, tag)
                .resultOrPartial(error -> LOGGER.error("Tried to load invalid item: {}", error))
                .orElse(EMPTY);
    }

    private static <T> DataResult<ItemStack> read(DynamicOps<T> ops, Map<String, T> map) {
        T idValue = map.get("id");
        if (idValue == null) {
            return DataResult.error(() -> "No key id in " + map.keySet());
        }
        DataResult<ResourceLocation> idResult = ResourceLocation.CODEC.parse(ops, idValue);
        if (idResult.isError()) {
            return DataResult.error(() -> idResult.error().get().message());
        }
        ResourceLocation id = idResult.getOrThrow();
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null) {
            return DataResult.error(() -> "Unknown item: " + id);
        }
        // A missing or unreadable count falls back to 1 with no range check, unlike Minecraft's
        // codec, which rejects counts outside 1 to 99.
        int count = map.containsKey("count") ? Codec.INT.parse(ops, map.get("count")).result().orElse(1) : 1;
        ItemStack stack = new ItemStack(item, count);
        if (map.containsKey("damage")) {
            // Damage is read from its own top-level "damage" key, and write puts it there as well;
            // Minecraft instead saves it inside "components" as the minecraft:damage component.
            stack.damage = Codec.INT.parse(ops, map.get("damage")).result().orElse(0);
        }
        T componentsValue = map.get("components");
        if (componentsValue == null) {
            return DataResult.success(stack);
        }
        return ops.getMap(componentsValue).flatMap(entries -> {
            for (Map.Entry<String, T> entry : entries.entrySet()) {
                ResourceLocation typeId = ResourceLocation.tryParse(entry.getKey());
                DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
                if (type == null || type.codec() == null) {
                    return DataResult.error(() -> "Unknown or unsaved component: " + entry.getKey());
                }
                DataResult<?> value = type.codec().parse(ops, entry.getValue());
                if (value.isError()) {
                    return DataResult.error(() -> "Component " + entry.getKey() + ": " + value.error().get().message());
                }
                stack.components.put(type, value.getOrThrow());
            }
            return DataResult.success(stack);
        });
    }

    private static <T> DataResult<T> write(ItemStack stack, DynamicOps<T> ops) {
        ResourceLocation id = stack.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(stack.item);
        if (id == null) {
            return DataResult.error(() -> "Cannot save an empty or unregistered item stack: " + stack);
        }
        Map<String, T> map = new LinkedHashMap<>();
        map.put("id", ops.createString(id.toString()));
        map.put("count", ops.createInt(stack.count));
        if (stack.damage != 0) {
            map.put("damage", ops.createInt(stack.damage));
        }
        Map<String, T> components = new LinkedHashMap<>();
        for (Map.Entry<DataComponentType<?>, Object> entry : stack.components.entrySet()) {
            ResourceLocation typeId = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey());
            if (typeId == null || entry.getKey().codec() == null) {
                continue; // transient or unregistered components are not saved
            }
            DataResult<T> value = encodeComponent(entry.getKey(), entry.getValue(), ops);
            if (value.isError()) {
                return DataResult.error(() -> "Component " + typeId + ": " + value.error().get().message());
            }
            components.put(typeId.toString(), value.getOrThrow());
        }
        if (!components.isEmpty()) {
            map.put("components", ops.createMap(components));
        }
        return DataResult.success(ops.createMap(map));
    }

    @SuppressWarnings("unchecked")
    private static <C, T> DataResult<T> encodeComponent(DataComponentType<C> type, Object value, DynamicOps<T> ops) {
        return Objects.requireNonNull(type.codec()).encodeStart(ops, (C) value);
    }

    @Override
    public String toString() {
        return isEmpty() ? "0 air" : getCount() + " " + getItem();
    }
}
