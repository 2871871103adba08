// Replacement for DataFixerUpper's Codec: decodes and encodes a value through any DynamicOps.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /** Encodes the value; the prefix is ignored, as the ops build every value whole. */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        return encode(value, ops, ops.empty());
    }

    Codec<Boolean> BOOL = primitive(DynamicOps::getBooleanValue, value -> value, DynamicOps::createBoolean);
    Codec<Integer> INT = primitive(DynamicOps::getNumberValue, Number::intValue, DynamicOps::createInt);
    Codec<Long> LONG = primitive(DynamicOps::getNumberValue, Number::longValue, DynamicOps::createLong);
    Codec<Float> FLOAT = primitive(DynamicOps::getNumberValue, Number::floatValue, DynamicOps::createFloat);
    Codec<Double> DOUBLE = primitive(DynamicOps::getNumberValue, Number::doubleValue, DynamicOps::createDouble);
    Codec<String> STRING = primitive(DynamicOps::getStringValue, value -> value, DynamicOps::createString);

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(value -> value >= min && value <= max ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]", value));
    }

    /** NaN fails both comparisons, so it is out of every range. */
    static Codec<Double> doubleRange(double min, double max) {
        return DOUBLE.validate(value -> value >= min && value <= max ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]", value));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                // The pair's second part is the whole input, not the inner codec's remainder,
                // which DFU's flatXmap passes through unchanged.
                return self.parse(ops, input).<S>flatMap(to).map(value -> Pair.of(value, input));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).<A>map(value -> value).flatMap(value -> self.encode(value, ops, prefix));
            }
        };
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, value -> DataResult.success(from.apply(value)));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(value -> DataResult.success(to.apply(value)), value -> DataResult.success(from.apply(value)));
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> values = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(item -> element.parse(ops, item)
                            .resultOrPartial(errors::add).ifPresent(values::add));
                    Pair<List<A>, T> result = Pair.of(List.copyOf(values), input);
                    return errors.isEmpty() ? DataResult.success(result)
                            : DataResult.error(() -> String.join("; ", errors), result);
                });
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> encoded = new ArrayList<>();
                for (A value : input) {
                    DataResult<T> result = element.encodeStart(ops, value);
                    // Stops at the first element that fails and returns only that error, whereas
                    // DFU's list encoding adds every element and gathers all their errors.
                    if (result.isError()) {
                        return result;
                    }
                    encoded.add(result.getOrThrow());
                }
                return DataResult.success(ops.createList(encoded.stream()));
            }
        };
    }

    default Codec<List<A>> listOf(int min, int max) {
        return listOf().validate(list -> list.size() < min
                ? DataResult.error(() -> "List is too short: " + list.size() + ", expected range [" + min + "-" + max + "]", list)
                : list.size() > max
                ? DataResult.error(() -> "List is too long: " + list.size() + ", expected range [" + min + "-" + max + "]", list)
                : DataResult.success(list));
    }

    /** Tries the first codec, then the second. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<F> left = first.parse(ops, input);
                if (left.isSuccess()) {
                    return left.map(value -> Pair.of(Either.left(value), input));
                }
                DataResult<S> right = second.parse(ops, input);
                if (right.isSuccess()) {
                    return right.map(value -> Pair.of(Either.right(value), input));
                }
                return DataResult.error(() -> "Failed to parse either. First: " + left.error().get().message()
                        + "; Second: " + right.error().get().message());
            }

            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(value -> first.encode(value, ops, prefix), value -> second.encode(value, ops, prefix));
            }
        };
    }

    /** A map whose keys are encoded as strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> values = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    entries.forEach((key, value) -> {
                        Optional<K> k = keyCodec.parse(ops, ops.createString(key)).resultOrPartial(errors::add);
                        Optional<V> v = valueCodec.parse(ops, value).resultOrPartial(errors::add);
                        if (k.isPresent() && v.isPresent()) {
                            values.put(k.get(), v.get());
                        }
                    });
                    Pair<Map<K, V>, T> result = Pair.of(values, input);
                    return errors.isEmpty() ? DataResult.success(result)
                            : DataResult.error(() -> String.join("; ", errors), result);
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<String, T> encoded = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, entry.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> value = valueCodec.encodeStart(ops, entry.getValue());
                    if (key.isError() || value.isError()) {
                        // Replaces the key and value codecs' own messages with one generic
                        // message, whereas DFU passes those errors on.
                        return DataResult.error(() -> "Cannot encode map entry " + entry);
                    }
                    encoded.put(key.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(encoded));
            }
        };
    }

    /** A required field of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                }
                return self.parse(ops, value);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> output) {
                return self.encodeStart(ops, input).map(value -> {
                    output.put(name, value);
                    return output;
                });
            }
        };
    }

    /** An optional field: absent gives empty, present but malformed is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(Optional.empty()) : self.parse(ops, value).map(Optional::of);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> output) {
                return input.isEmpty() ? DataResult.success(output) : self.fieldOf(name).encode(input.get(), ops, output);
            }
        };
    }

    /** An optional field with a default, which is left out when encoding. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue),
                value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }

    private static <R, A> Codec<A> primitive(Reader<R> reader, Function<R, A> convert, Writer<A> writer) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                // The pair's second part is the input itself, whereas DFU's primitive codecs
                // return ops.empty() as the remainder.
                return reader.read(ops, input).map(value -> Pair.of(convert.apply(value), input));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return DataResult.success(writer.write(ops, input));
            }
        };
    }

    /** Reads a primitive through any ops. */
    interface Reader<A> {
        <T> DataResult<A> read(DynamicOps<T> ops, T input);
    }

    /** Writes a primitive through any ops. */
    interface Writer<A> {
        <T> T write(DynamicOps<T> ops, A value);
    }
}
