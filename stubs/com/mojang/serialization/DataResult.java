// Replacement for DataFixerUpper's DataResult: a value, or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Holds either a value or an error message supplier with an optional partial value. Unlike
 * DataFixerUpper's DataResult, it tracks no Lifecycle, so neither success nor error carries one
 * and map or flatMap never combine one.
 */
public final class DataResult<R> {
    private final R value;
    private final Error<R> error;

    private DataResult(R value, Error<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, new Error<>(message, Optional.empty()));
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(null, new Error<>(message, Optional.ofNullable(partial)));
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return Optional.ofNullable(error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    /** The value, or after reporting the error its partial value. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error == null) {
            return Optional.ofNullable(value);
        }
        onError.accept(error.message());
        return error.partialValue();
    }

    public R getOrThrow() {
        if (error != null) {
            throw new IllegalStateException(error.message());
        }
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        if (error == null) {
            return success(function.apply(value));
        }
        return new DataResult<>(null, new Error<>(error.messageSupplier, error.partialValue().map(function)));
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<? extends T>> function) {
        if (error == null) {
            return cast(function.apply(value));
        }
        if (error.partialValue().isEmpty()) {
            return error(error.messageSupplier);
        }
        // The partial value goes on; both messages are kept.
        DataResult<T> next = cast(function.apply(error.partialValue().get()));
        return new DataResult<>(null, new Error<>(
                next.error == null ? error.messageSupplier : () -> error.message() + "; " + next.error.message(),
                next.error == null ? Optional.ofNullable(next.value) : next.error.partialValue()));
    }

    public DataResult<R> mapError(UnaryOperator<String> function) {
        return error == null ? this : new DataResult<>(null, new Error<>(() -> function.apply(error.message()), error.partialValue()));
    }

    @SuppressWarnings("unchecked")
    private static <T> DataResult<T> cast(DataResult<? extends T> result) {
        return (DataResult<T>) result;
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.message() + "']";
    }

    public static final class Error<R> {
        private final Supplier<String> messageSupplier;
        private final Optional<R> partialValue;

        Error(Supplier<String> messageSupplier, Optional<R> partialValue) {
            this.messageSupplier = messageSupplier;
            this.partialValue = partialValue;
        }

        public String message() {
            return messageSupplier.get();
        }

        public Optional<R> partialValue() {
            return partialValue;
        }
    }
}
