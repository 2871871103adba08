// Stand-in for NeoForge's RegisterEvent: posted on the mod bus once per registry, when entries are added.
package net.neoforged.neoforge.registries;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

import org.slf4j.Logger;

public class RegisterEvent extends Event implements IModBusEvent {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /**
     * Looks the registry up by key on each call, while NeoForge's event holds the registry it was
     * created with.
     */
    public Registry<?> getRegistry() {
        return BuiltInRegistries.get(registryKey);
    }

    /** The host's registration step: blocks, then items, then every other registry in creation order. */
    @SuppressWarnings("unchecked")
    public static void postAll(IEventBus bus) {
        List<ResourceKey<?>> order = new ArrayList<>();
        order.add(Registries.BLOCK);
        order.add(Registries.ITEM);
        for (ResourceKey<?> key : BuiltInRegistries.keys()) {
            if (!order.contains(key)) {
                order.add(key);
            }
        }
        for (ResourceKey<?> key : order) {
            RegisterEvent event = new RegisterEvent((ResourceKey<? extends Registry<?>>) key);
            bus.post(event);
            int size = 0;
            for (Object entry : event.getRegistry()) {
                size++;
            }
            LOGGER.info("Registry {}: {} entries", key.location(), size);
        }
    }
}
