// Stand-in for Minecraft's RegistryAccess: the game registries by key (data-pack ones first, then built-in).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = of(Map.of());

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    /** The registry under key; throws when there is none. */
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<? extends Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return registry(registryKey);
    }

    /** The given registries (usually loaded from data packs), falling back to the built-in ones. */
    @SuppressWarnings("unchecked")
    static RegistryAccess of(Map<ResourceKey<?>, Registry<?>> registries) {
        Map<ResourceKey<?>, Registry<?>> copy = new LinkedHashMap<>(registries);
        return new RegistryAccess() {
            @Override
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> registry = copy.get(key);
                if (registry == null) {
                    registry = BuiltInRegistries.get(key);
                }
                return Optional.ofNullable((Registry<E>) registry);
            }
        };
    }
}
