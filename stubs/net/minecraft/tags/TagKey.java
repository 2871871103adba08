// Stand-in for Minecraft's TagKey: names a tag of a registry; members are bound from the data pack's tag JSON.
package net.minecraft.tags;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Host hook: the values the data pack lists for this tag, replacing any earlier binding. */
    public static <T> void bind(TagKey<T> tag, Collection<? extends T> members) {
        MEMBERS.put(tag, Set.copyOf(members));
    }

    /** Whether the value is in the tag; an unbound tag is empty. */
    public boolean contains(T value) {
        return MEMBERS.getOrDefault(this, Set.of()).contains(value);
    }
}
