// Stand-in for NeoForge's SizedIngredient: an ingredient with a count.
package net.neoforged.neoforge.common.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Unlike NeoForge's, this stub has no nested codec and no stack helpers such as test or getItems.
 */
public final class SizedIngredient {
    private record Flat(Optional<ResourceLocation> item, Optional<ResourceLocation> tag, int count) {}

    /** {"item" or "tag": id, "count": n (optional, default 1, at least 1)}. */
    public static final Codec<SizedIngredient> FLAT_CODEC = RecordCodecBuilder.<Flat>create(i -> i.group(
            ResourceLocation.CODEC.optionalFieldOf("item").forGetter(Flat::item),
            ResourceLocation.CODEC.optionalFieldOf("tag").forGetter(Flat::tag),
            Codec.INT.optionalFieldOf("count", 1).forGetter(Flat::count)
    ).apply(i, Flat::new)).flatXmap(SizedIngredient::fromFlat, SizedIngredient::toFlat);

    /** The ingredient's entries, then the count. */
    public static final StreamCodec<RegistryFriendlyByteBuf, SizedIngredient> STREAM_CODEC = StreamCodec.of(
            (buffer, sized) -> {
                Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, sized.ingredient);
                buffer.writeVarInt(sized.count);
            },
            buffer -> new SizedIngredient(Ingredient.CONTENTS_STREAM_CODEC.decode(buffer), buffer.readVarInt()));

    private final Ingredient ingredient;
    private final int count;

    public SizedIngredient(Ingredient ingredient, int count) {
        this.ingredient = ingredient;
        this.count = count;
    }

    public Ingredient ingredient() {
        return ingredient;
    }

    public int count() {
        return count;
    }

    private static DataResult<SizedIngredient> fromFlat(Flat flat) {
        if (flat.count() < 1) {
            return DataResult.error(() -> "Ingredient count must be at least 1, got " + flat.count());
        }
        return new Ingredient.Fields(flat.item(), flat.tag()).toValue()
                .map(value -> new SizedIngredient(new Ingredient(List.of(value)), flat.count()));
    }

    private static DataResult<Flat> toFlat(SizedIngredient sized) {
        List<Ingredient.Value> values = sized.ingredient.values();
        if (values.size() != 1) {
            return DataResult.error(() -> "Only an ingredient with one entry can be written flat: " + sized);
        }
        Ingredient.Fields fields = Ingredient.Fields.of(values.get(0));
        return DataResult.success(new Flat(fields.item(), fields.tag(), sized.count));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SizedIngredient other && count == other.count && ingredient.equals(other.ingredient);
    }

    @Override
    public int hashCode() {
        return 31 * ingredient.hashCode() + count;
    }

    @Override
    public String toString() {
        return count + "x " + ingredient;
    }
}
