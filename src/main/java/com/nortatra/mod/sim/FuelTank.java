package com.nortatra.mod.sim;

import com.nortatra.mod.vehicle.definition.FuelCategory;
import com.nortatra.mod.vehicle.definition.FuelDefinition;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Multi-fuel tank with level tracking and a cached, volume-weighted blend.
 *
 * <p>Determinism: insertion-ordered map; every mix/ratio is a fixed-order sum + fixed divide. The blend
 * is recomputed only when the contents revision changes, i.e. after add, drain, clear or load.</p>
 */
public final class FuelTank {
    /**
     * Below this a volume counts as nothing: isEmpty treats the tank as empty, drain prunes
     * residues, and load drops entries.
     */
    private static final double EPSILON = 0.0005D;

    private final LinkedHashMap<ResourceLocation, Double> contents = new LinkedHashMap<>();
    private double capacity;
    private int revision;
    /**
     * Starts unequal to revision (0), so the first blend() call always computes.
     */
    private int blendRevision = -1;
    private FuelBlend cachedBlend = FuelBlend.EMPTY;

    public FuelTank(double capacity) {
        this.capacity = capacity;
    }

    public double capacity() {
        return capacity;
    }

    public void setCapacity(double litres) {
        // Shrinking below the current fill drains the excess proportionally, keeping the mix
        // ratios.
        this.capacity = Math.max(0.0D, litres);
        double excess = total() - capacity;
        if (excess > 0.0D) {
            drain(excess);
        }
    }

    public double total() {
        double sum = 0.0D;
        for (double v : contents.values()) {
            sum += v;
        }
        return sum;
    }

    public double space() {
        return Math.max(0.0D, capacity - total());
    }

    public boolean isEmpty() {
        return total() <= EPSILON;
    }

    /** Read-only view of the current contents, in insertion order. */
    public Map<ResourceLocation, Double> contents() {
        return Collections.unmodifiableMap(contents);
    }

    /** Adds up to {@code litres} of {@code fuelId}; returns the amount actually accepted. */
    public double add(ResourceLocation fuelId, double litres) {
        // Negative requests accept nothing. With capacity 50 holding 45, asking for 10 accepts 5.
        double accepted = Math.min(Math.max(0.0D, litres), space());
        if (accepted > 0.0D) {
            contents.merge(fuelId, accepted, Double::sum);
            // Bumped only on a real change, so the cached blend stays valid for zero-litre adds.
            revision++;
        }
        return accepted;
    }

    /** Drains up to {@code litres} proportionally across all fuels; returns the amount removed. */
    public double drain(double litres) {
        double total = total();
        if (total <= 0.0D || litres <= 0.0D) {
            return 0.0D;
        }
        double removed = Math.min(litres, total);
        // Every fuel is scaled by the same factor. With 40 L total, draining 10 scales each by
        // 0.75.
        double keep = (total - removed) / total;
        contents.replaceAll((id, v) -> v * keep);
        // Pruned traces also leave the tank, so the volume actually lost can slightly exceed the
        // returned amount.
        contents.values().removeIf(v -> v < EPSILON);
        revision++;
        return removed;
    }

    /** Empties the tank entirely. */
    public void clear() {
        contents.clear();
        revision++;
    }

    /** The fuel with the largest single volume, or null when the tank is empty. */
    public ResourceLocation dominantFuel() {
        ResourceLocation best = null;
        // -1 lets the first entry win. A strict comparison keeps the earlier-inserted fuel on
        // ties.
        double bestVolume = -1.0D;
        for (Map.Entry<ResourceLocation, Double> entry : contents.entrySet()) {
            if (entry.getValue() > bestVolume) {
                bestVolume = entry.getValue();
                best = entry.getKey();
            }
        }
        return best;
    }

    /**
     * Returns the volume-weighted blend, recomputing only when the contents changed since the last poll.
     *
     * @param resolver maps a fuel id to its definition (an unresolvable id is skipped)
     */
    public FuelBlend blend(Function<ResourceLocation, FuelDefinition> resolver) {
        // The cache is keyed only on revision. A different resolver still gets the blend built
        // with the previous one.
        if (blendRevision == revision) {
            return cachedBlend;
        }
        double total = 0.0D;
        double gas = 0.0D;
        double diesel = 0.0D;
        double sumOctane = 0.0D;
        double sumCetane = 0.0D;
        double sumEnergy = 0.0D;
        double sumDensity = 0.0D;
        double sumOil = 0.0D;
        double sumEfficiency = 0.0D;
        double sumBurn = 0.0D;
        for (Map.Entry<ResourceLocation, Double> entry : contents.entrySet()) {
            FuelDefinition fuel = resolver.apply(entry.getKey());
            // Skipped fuels are left out of total too, so fractions and averages cover resolved
            // fuels only.
            if (fuel == null) {
                continue;
            }
            double v = entry.getValue();
            total += v;
            // Every non-DIESEL category counts as gas, so gas and diesel fractions sum to 1.
            if (fuel.category() == FuelCategory.DIESEL) {
                diesel += v;
            } else {
                gas += v;
            }
            // Example: 30 L at octane 95 plus 10 L at 87 gives (2850 + 870) / 40 = 93.
            sumOctane += fuel.octane() * v;
            sumCetane += fuel.cetane() * v;
            sumEnergy += fuel.energyDensity() * v;
            sumDensity += fuel.density() * v;
            sumOil += fuel.oilRatio() * v;
            sumEfficiency += fuel.efficiency() * v;
            sumBurn += fuel.burnTemperature() * v;
        }
        // An empty tank, or one where nothing resolves, yields EMPTY.
        if (total <= 0.0D) {
            cachedBlend = FuelBlend.EMPTY;
        } else {
            cachedBlend = new FuelBlend(gas / total, diesel / total, sumOctane / total, sumCetane / total,
                    sumEnergy / total, sumDensity / total, sumOil / total, sumEfficiency / total,
                    sumBurn / total);
        }
        blendRevision = revision;
        return cachedBlend;
    }

    public void save(CompoundTag tag) {
        CompoundTag fuels = new CompoundTag();
        contents.forEach((id, litres) -> fuels.putDouble(id.toString(), litres));
        tag.put("Fuels", fuels);
    }

    public void load(CompoundTag tag) {
        contents.clear();
        CompoundTag fuels = tag.getCompound("Fuels");
        for (String key : fuels.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            double litres = fuels.getDouble(key);
            if (id != null && litres > EPSILON) {
                contents.put(id, litres);
            }
        }
        // Invalidates the cached blend even if the loaded contents match the old ones.
        revision++;
    }
}
