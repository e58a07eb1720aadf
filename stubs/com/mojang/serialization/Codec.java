// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package com.mojang.serialization;

import java.util.function.Function;

/**
 * Turns a value into a plain Java value (string, number, list or map) and back. The host writes the
 * plain value as JSON.
 */
public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {
        public DataResult<String> parse(Object input) {
            return input instanceof String s ? DataResult.success(s) : DataResult.error(() -> "Not a string: " + input);
        }
        public Object encodeStart(String value) { return value; }
    };

    DataResult<A> parse(Object input);

    Object encodeStart(A value);

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public DataResult<S> parse(Object input) { return self.parse(input).flatMap(to); }
            public Object encodeStart(S value) { return self.encodeStart(from.apply(value)); }
        };
    }
}
