// Stand-in for Minecraft's Ingredient: item ids and item tag ids, kept unresolved (no item registry yet).
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class Ingredient {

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

    private final List<Value> values;

    public Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    public List<Value> values() {
        return values;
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
