// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.core;

import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

/** A registered value, which knows the tags it is in. */
public record Holder<T>(Registry<T> registry, T value) {
    public Stream<TagKey<T>> tags() { return registry.tagsOf(value); }
}
