// Stand-in for NeoForge's RegisterGuiLayersEvent: HUD layers by id, placed relative to others; the event keeps them in draw order.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    /** One registered layer. */
    public record Entry(ResourceLocation id, LayeredDraw.Layer layer) {}

    private final List<Entry> layers = new ArrayList<>();

    /** Starts from the vanilla layers (ids only: they draw nothing here). */
    public RegisterGuiLayersEvent(List<ResourceLocation> vanilla) {
        for (ResourceLocation id : vanilla) {
            layers.add(new Entry(id, (graphics, delta) -> { }));
        }
    }

    public RegisterGuiLayersEvent() {
        this(List.of());
    }

    public void registerBelowAll(ResourceLocation id, LayeredDraw.Layer layer) {
        insert(0, id, layer);
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        insert(layers.size(), id, layer);
    }

    /**
     * An unknown other id is not rejected here: indexOf gives -1, so registerBelow puts the layer
     * at the bottom and registerAbove at the top, where NeoForge refuses to order against an
     * unregistered layer.
     */
    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(indexOf(other), id, layer);
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        int index = indexOf(other);
        insert(index < 0 ? layers.size() : index + 1, id, layer);
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private void insert(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        if (indexOf(id) >= 0) {
            throw new IllegalStateException("GUI layer " + id + " registered twice");
        }
        layers.add(Math.max(0, index), new Entry(id, layer));
    }

    /** Every layer, bottom first. */
    public List<Entry> getLayers() {
        return List.copyOf(layers);
    }

    /** The layers by id. */
    public Map<ResourceLocation, LayeredDraw.Layer> byId() {
        Map<ResourceLocation, LayeredDraw.Layer> map = new LinkedHashMap<>();
        layers.forEach(entry -> map.put(entry.id(), entry.layer()));
        return map;
    }
}
