// Stand-in for NeoForge's RegisterKeyMappingsEvent: mods add their key mappings to the options; the event keeps them.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }

    /** What was registered, in order. */
    public List<KeyMapping> getMappings() {
        return List.copyOf(mappings);
    }
}
