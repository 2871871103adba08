// Stand-in for FML's ModContainer: the mod's id and the config specs it registers.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }

    /** The host's config step: every spec of the given types gets its default values and reports loaded. */
    public void loadConfigs(ModConfig.Type... types) {
        for (ModConfig config : configs) {
            for (ModConfig.Type type : types) {
                if (config.getType() == type) {
                    config.getSpec().setLoaded();
                }
            }
        }
    }

    /** Loads every registered config. */
    public void loadConfigs() {
        loadConfigs(ModConfig.Type.values());
    }
}
