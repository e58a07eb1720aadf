// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** A value, or the message of why there is none. */
public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public Optional<R> result() { return error == null ? Optional.of(value) : Optional.empty(); }
    public Optional<String> errorMessage() { return error == null ? Optional.empty() : Optional.of(String.valueOf(error.get())); }

    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<? extends R2>> next) {
        if (error != null) return error(error);
        DataResult<? extends R2> result = next.apply(value);
        return result.error == null ? success(result.value) : error(result.error);
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.get());
        return value;
    }
}
