// Stand-in for NeoForge's RegisterEvent: posted on the mod bus once per registry, when entries are added.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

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
            bus.post(new RegisterEvent((ResourceKey<? extends Registry<?>>) key));
        }
    }
}
