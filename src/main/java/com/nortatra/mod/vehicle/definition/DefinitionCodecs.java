package com.nortatra.mod.vehicle.definition;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * Shared field-level validation for definition codecs.
 *
 * <p>Data packs are user input: an out-of-range number fails the load with a clear error.
 * {@code doubleRange} rejects NaN and, with a finite upper bound, the infinities.
 */
public final class DefinitionCodecs {

    /**
     * This class only holds static codecs and is never instantiated.
     */
    private DefinitionCodecs() {}

    /** Zero or more; rejects NaN and infinities. */
    public static final Codec<Double> NON_NEGATIVE = Codec.doubleRange(0.0, Double.MAX_VALUE);

    /** At least 1e-6; rejects zero, negatives, NaN and infinities. */
    public static final Codec<Double> POSITIVE = Codec.doubleRange(1e-06, Double.MAX_VALUE);

    /** 0 … 1, rejects NaN. */
    public static final Codec<Double> UNIT = Codec.doubleRange(0.0, 1.0);

    /**
     * Crafting ingredients, read with {@link SizedIngredient#FLAT_CODEC}: an ingredient,
     * optionally with a count.
     */
    public static final Codec<List<SizedIngredient>> MATERIALS =
            SizedIngredient.FLAT_CODEC.listOf();

    /**
     * An RGB colour, as {@code "#RRGGBB"} or a raw integer.
     *
     * <p>Decoded to a packed {@code 0xRRGGBB}; encoded back to the hex form.
     */
    public static final Codec<Integer> COLOR = Codec.either(Codec.STRING, Codec.INT).comapFlatMap(
            either -> either.map(DefinitionCodecs::parseHexColor, DataResult::success),
            color -> Either.left(String.format("#%06X", color & 0xFFFFFF))
    );

    /** An [x, y] pair, rejecting anything of another length. */
    public static final Codec<double[]> PAIR = Codec.DOUBLE.listOf().comapFlatMap(
            list -> list.size() == 2
                    ? DataResult.<double[]>success(new double[]{list.get(0), list.get(1)})
                    : DataResult.error(() -> "Expected [x, y] but got " + list),
            point -> List.of(point[0], point[1])
    );

    /** A per-surface grip map with non-negative values. */
    public static final Codec<Map<Surface, Double>> SURFACE_GRIP = Codec.unboundedMap(Surface.CODEC, NON_NEGATIVE)
            .xmap(map -> {
                // The decoded map is copied into an EnumMap, so iteration follows Surface
                // declaration order. Encoding passes the map through unchanged.
                EnumMap<Surface, Double> copy = new EnumMap<>(Surface.class);
                copy.putAll(map);
                return copy;
            }, map -> map);

    private static DataResult<Integer> parseHexColor(String text) {
        // Only one leading '#' is stripped. A "0x" prefix is not recognised and fails.
        String hex = text.startsWith("#") ? text.substring(1) : text;
        try {
            // Digits above 24 bits are dropped, so "#80FF8800" decodes to 0xFF8800. More than
            // eight hex digits overflow the parse and fail.
            return DataResult.success(Integer.parseUnsignedInt(hex, 16) & 0xFFFFFF);
        } catch (NumberFormatException e) {
            // The message quotes the text as written, including any '#'.
            return DataResult.error(() -> "Invalid colour '" + text + "'");
        }
    }
}
