// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.core;

import java.util.List;

import net.minecraft.tags.TagKey;

public final class HolderSet {
    /** The members of a tag. */
    public record Named<T>(TagKey<T> key, List<T> values) {
        public int size() { return values.size(); }
    }

    private HolderSet() {}
}
