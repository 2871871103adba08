// Stand-in for Minecraft's FeatureFlags: the vanilla feature flags of 1.21.1.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlags {
    public static final FeatureFlagRegistry REGISTRY = new FeatureFlagRegistry(Set.of("vanilla", "bundle", "trade_rebalance"));

    private FeatureFlags() {
    }
}
