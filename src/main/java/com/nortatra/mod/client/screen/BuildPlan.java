package com.nortatra.mod.client.screen;

import com.nortatra.mod.data.DefinitionRegistry;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.vehicle.VehicleConfiguration;
import com.nortatra.mod.vehicle.definition.VehiclePreset;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * The vehicle chosen on the build screen: the selected preset, its configuration and its fuel.
 *
 * <p>Presets are read from the client {@link DefinitionRegistry} on demand rather than cached;
 * {@link #isStale()} tells the screen when the registry has changed since {@link #markFresh()}.
 */
public final class BuildPlan {

    /** Whether the vehicle comes from a preset or is built by hand. */
    public enum Mode { PRESET, CUSTOM }

    private Mode mode = Mode.PRESET;

    private ResourceLocation presetId;
    private VehicleConfiguration configuration;
    private ResourceLocation fuel;

    /** The registry generation these selections were made against; {@code -1} until marked fresh. */
    private int generation = -1;

    public Mode mode() { return mode; }

    public void setMode(Mode mode) { this.mode = mode; }

    /** The chosen preset, or {@code null} if none has been selected. */
    public ResourceLocation presetId() {
        return presetId;
    }

    public VehicleConfiguration configuration() {
        return configuration;
    }

    public ResourceLocation fuel() {
        return fuel;
    }

    private static DefinitionRegistry registry() {
        return VehicleData.get(true);
    }

    /** Whether the registry generation has changed since this was last {@link #markFresh marked fresh}. */
    public boolean isStale() {
        // Starting from -1, a plan that was never marked fresh reads as stale unless the
        // registry's generation is itself -1.
        return generation != registry().generation();
    }

    public void markFresh() {
        generation = registry().generation();
    }

    /** Every loaded preset, ordered by category, then {@code sortOrder}, then id. */
    public List<Entry> presets() {
        Map<ResourceLocation, VehiclePreset> all = registry().all(DefinitionType.PRESET);
        List<Entry> entries = new ArrayList<>(all.size());
        all.forEach((id, preset) -> entries.add(new Entry(id, preset)));
        // Category order follows the enum's declaration order, not its name. The id string breaks
        // ties, so the list comes out the same whatever order the registry map iterates in.
        entries.sort(Comparator.comparing((Entry e) -> e.preset().category().ordinal())
                .thenComparingInt(e -> e.preset().sortOrder())
                .thenComparing(e -> e.id().toString()));
        return entries;
    }

    /** Picks a preset and takes over its configuration and fuel. */
    public void selectPreset(Entry entry) {
        // The mode is left as it is. These three fields are assigned only here, so the
        // configuration and fuel always belong to presetId.
        this.presetId = entry.id();
        this.configuration = entry.preset().configurationFor(entry.id());
        this.fuel = entry.preset().fuel();
    }

    public record Entry(ResourceLocation id, VehiclePreset preset) {}
}
