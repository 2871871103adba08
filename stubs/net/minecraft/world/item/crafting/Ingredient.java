// Stand-in for Minecraft's Ingredient: item ids and item tag ids, matched against stacks through the item registry and the data packs' item tags.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemTagTable;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    /** One accepted entry: an item or an item tag. */
    public sealed interface Value permits ItemValue, TagValue {
        /** {"item": id} or {"tag": id}. */
        Codec<Value> CODEC = RecordCodecBuilder.<Fields>create(i -> i.group(
                ResourceLocation.CODEC.optionalFieldOf("item").forGetter(Fields::item),
                ResourceLocation.CODEC.optionalFieldOf("tag").forGetter(Fields::tag)
        ).apply(i, Fields::new)).flatXmap(Fields::toValue, value -> DataResult.success(Fields.of(value)));
    }

    public record ItemValue(ResourceLocation item) implements Value {}

    public record TagValue(ResourceLocation tag) implements Value {}

    /** The "item" / "tag" keys of a value object, as read before checking that exactly one is there. */
    public record Fields(Optional<ResourceLocation> item, Optional<ResourceLocation> tag) {
        public static Fields of(Value value) {
            return value instanceof ItemValue item
                    ? new Fields(Optional.of(item.item()), Optional.empty())
                    : new Fields(Optional.empty(), Optional.of(((TagValue) value).tag()));
        }

        public DataResult<Value> toValue() {
            if (item.isPresent() && tag.isPresent()) {
                return DataResult.error(() -> "An ingredient entry is either a tag or an item, not both");
            }
            if (item.isPresent()) {
                return DataResult.success(new ItemValue(item.get()));
            }
            if (tag.isPresent()) {
                return DataResult.success(new TagValue(tag.get()));
            }
            return DataResult.error(() -> "An ingredient entry needs either a tag or an item");
        }
    }

    /** One value object, or a list of them. */
    public static final Codec<Ingredient> CODEC = Codec.either(Value.CODEC, Value.CODEC.listOf()).xmap(
            either -> either.map(value -> new Ingredient(List.of(value)), Ingredient::new),
            ingredient -> ingredient.values.size() == 1 ? Either.left(ingredient.values.get(0)) : Either.right(ingredient.values));

    /** On the wire: the number of entries, then for each a tag flag and the id. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buffer, ingredient) -> {
                buffer.writeVarInt(ingredient.values.size());
                for (Value value : ingredient.values) {
                    boolean tag = value instanceof TagValue;
                    buffer.writeBoolean(tag);
                    buffer.writeResourceLocation(tag ? ((TagValue) value).tag() : ((ItemValue) value).item());
                }
            },
            buffer -> {
                int size = buffer.readVarInt();
                List<Value> values = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    values.add(buffer.readBoolean() ? new TagValue(buffer.readResourceLocation())
                            : new ItemValue(buffer.readResourceLocation()));
                }
                return new Ingredient(values);
            });

    private final List<Value> values;

    public Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    /** Accepts any of the items; each must be registered. */
    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(item -> (Value) new ItemValue(idOf(item.asItem()))).toList());
    }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(Arrays.stream(stacks).filter(stack -> !stack.isEmpty())
                .map(stack -> (Value) new ItemValue(idOf(stack.getItem()))).toList());
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(new TagValue(tag.location())));
    }

    private static ResourceLocation idOf(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) {
            throw new IllegalStateException("Ingredient of an unregistered item: " + item);
        }
        return id;
    }

    public List<Value> values() {
        return values;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** True when the stack's item is one of the items, or in one of the tags bound from the data packs; an empty stack never matches. */
    @Override
    public boolean test(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        for (Value value : values) {
            if (value instanceof ItemValue item ? item.item().equals(id)
                    : TagKey.create(Registries.ITEM, ((TagValue) value).tag()).contains(stack.getItem())) {
                return true;
            }
        }
        return false;
    }

    /** One stack of each accepted item that is registered, tags expanded, in entry order. */
    public ItemStack[] getItems() {
        List<ItemStack> stacks = new ArrayList<>();
        for (Value value : values) {
            List<ResourceLocation> ids = value instanceof ItemValue item ? List.of(item.item())
                    : List.copyOf(ItemTagTable.members(((TagValue) value).tag()));
            for (ResourceLocation id : ids) {
                Item item = BuiltInRegistries.ITEM.get(id);
                if (item != null) {
                    stacks.add(new ItemStack(item));
                }
            }
        }
        return stacks.toArray(ItemStack[]::new);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ingredient other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Ingredient" + values;
    }
}
