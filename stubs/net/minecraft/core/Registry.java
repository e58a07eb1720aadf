// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

/**
 * Values by id, and tags over them. A registry with a default value answers unknown ids with it,
 * as the item registry answers with air.
 */
public final class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final @Nullable Identifier defaultId;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public <V extends T> V register(Identifier id, V value) {
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    @SafeVarargs
    public final void bindTag(Identifier tag, T... values) {
        TagKey<T> tagKey = TagKey.create(key, tag);
        tags.put(tagKey, new HolderSet.Named<>(tagKey, List.of(values)));
    }

    public @Nullable Identifier getKey(T value) {
        Identifier id = ids.get(value);
        return id != null ? id : defaultId;
    }

    public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    public @Nullable T getValue(@Nullable Identifier id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }

    public Holder<T> wrapAsHolder(T value) { return new Holder<>(this, value); }

    Stream<TagKey<T>> tagsOf(T value) {
        return tags.values().stream().filter(set -> set.values().contains(value)).map(HolderSet.Named::key);
    }
}
