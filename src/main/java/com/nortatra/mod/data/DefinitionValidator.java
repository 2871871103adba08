/*
 * Checks references between definitions in an already decoded registry and logs each problem as an
 * error without changing the registry. Each chassis must name a body that exists. Each preset must
 * resolve all of its parts and pass the compatibility check.
 */
package com.nortatra.mod.data;

import com.nortatra.mod.vehicle.CompatibilityChecker;
import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.definition.ChassisDefinition;
import com.nortatra.mod.vehicle.definition.VehiclePreset;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/** Cross-reference validation of a freshly loaded registry, logged as errors. */
final class DefinitionValidator {
    private DefinitionValidator() {
    }

    static void validate(DefinitionRegistry registry, Logger logger) {
        // Every chassis must reference an existing body.
        for (Map.Entry<ResourceLocation, ChassisDefinition> entry
                : registry.all(DefinitionType.CHASSIS).entrySet()) {
            // Looks up the chassis' body id in the same registry, so a body that failed to decode
            // also counts as missing.
            if (registry.get(DefinitionType.BODY, entry.getValue().body()) == null) {
                logger.error("Chassis {} uses missing body {}", entry.getKey(), entry.getValue().body());
            }
        }
        // Presets must resolve and produce a valid configuration.
        for (Map.Entry<ResourceLocation, VehiclePreset> entry
                : registry.all(DefinitionType.PRESET).entrySet()) {
            VehiclePreset preset = entry.getValue();
            ResolvedVehicle.Result result = ResolvedVehicle.resolve(
                    preset.configurationFor(entry.getKey()), registry);
            // A preset with missing parts skips the compatibility check, so it gets only this one
            // error.
            if (!result.missing().isEmpty()) {
                logger.error("Preset {} references missing parts: {}", entry.getKey(), result.missing());
                continue;
            }
            List<CompatibilityChecker.Issue> issues = CompatibilityChecker.check(
                    preset.configurationFor(entry.getKey()), preset.fuel(), registry);
            for (CompatibilityChecker.Issue issue : issues) {
                // Only ERROR issues are logged here; issues of any other severity are dropped
                // without a message.
                if (issue.severity() == CompatibilityChecker.Severity.ERROR) {
                    logger.error("Preset {} cannot be built: {}",
                            entry.getKey(), issue.message().getString());
                }
            }
        }
    }
}
