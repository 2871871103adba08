// Stand-in for Minecraft's NbtOps: DynamicOps over the NBT tag classes.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    /** Any tag, read from or written to any other format. */
    public static final Codec<Tag> TAG_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Tag, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(convertFrom(ops, input), ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(Tag input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(convertTo(ops, input));
        }
    };

    private NbtOps() {}

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        if (value instanceof Byte b) {
            return ByteTag.valueOf(b);
        } else if (value instanceof Short || value instanceof Integer) {
            return IntTag.valueOf(value.intValue());
        } else if (value instanceof Long l) {
            return LongTag.valueOf(l);
        } else if (value instanceof Float f) {
            return FloatTag.valueOf(f);
        } else if (value instanceof Double d) {
            return DoubleTag.valueOf(d);
        }
        // Minecraft's NbtOps.createNumeric always makes a DoubleTag; this stub picks the tag from
        // the boxed type and turns other numbers that are whole, fit an int and have no decimal
        // places into an IntTag: "5" gives IntTag 5, while "5.0" (scale 1) and 3e9 (outside int
        // range) give DoubleTag.
        double d = value.doubleValue();
        return d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE
                && new BigDecimal(value.toString()).scale() <= 0 ? IntTag.valueOf((int) d) : DoubleTag.valueOf(d);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsByte() != 0) : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof ListTag l ? DataResult.success(l.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) {
            return DataResult.error(() -> "Not a compound: " + input);
        }
        Map<String, Tag> map = new LinkedHashMap<>();
        for (String key : c.getAllKeys()) {
            map.put(key, c.get(key));
        }
        return DataResult.success(map);
    }

    /** The tag rebuilt in another format. */
    public static <T> T convertTo(DynamicOps<T> ops, Tag tag) {
        if (tag instanceof CompoundTag c) {
            Map<String, T> map = new LinkedHashMap<>();
            for (String key : c.getAllKeys()) {
                map.put(key, convertTo(ops, c.get(key)));
            }
            return ops.createMap(map);
        } else if (tag instanceof ListTag l) {
            return ops.createList(l.stream().map(t -> convertTo(ops, t)));
        } else if (tag instanceof StringTag s) {
            return ops.createString(s.value());
        } else if (tag instanceof NumericTag n) {
            return ops.createNumeric(n.getAsNumber());
        }
        return ops.empty();
    }

    /** A value of another format read as a tag: map, list, string, number, boolean, else the empty tag. */
    public static <T> Tag convertFrom(DynamicOps<T> ops, T value) {
        if (ops == INSTANCE) {
            return (Tag) value;
        }
        DataResult<Map<String, T>> map = ops.getMap(value);
        if (map.isSuccess()) {
            CompoundTag tag = new CompoundTag();
            map.getOrThrow().forEach((key, element) -> tag.put(key, convertFrom(ops, element)));
            return tag;
        }
        DataResult<Stream<T>> list = ops.getStream(value);
        if (list.isSuccess()) {
            return INSTANCE.createList(list.getOrThrow().map(element -> convertFrom(ops, element)));
        }
        DataResult<String> string = ops.getStringValue(value);
        if (string.isSuccess()) {
            return StringTag.valueOf(string.getOrThrow());
        }
        DataResult<Number> number = ops.getNumberValue(value);
        if (number.isSuccess()) {
            return INSTANCE.createNumeric(number.getOrThrow());
        }
        DataResult<Boolean> bool = ops.getBooleanValue(value);
        if (bool.isSuccess()) {
            return ByteTag.valueOf(bool.getOrThrow());
        }
        return EndTag.INSTANCE;
    }
}
