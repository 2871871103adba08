/*
 * Loads the shipped definitions once and takes the brisa preset and its configuration. Resolving
 * must list no missing parts and pick the inline4_1_4 engine, while an unknown engine id must give
 * no vehicle and exactly one missing entry. The compatibility checker must allow a build with the
 * preset's fuel and report an engine error for diesel or an unknown fuel. The estimator's figures
 * must fall in set ranges, and the display names must come out in English.
 */
package com.nortatra.mod.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.data.DefinitionRegistry;
import com.nortatra.mod.data.DefinitionReloadListener;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.sim.SimSettings;
import com.nortatra.mod.vehicle.CompatibilityChecker.Issue;
import com.nortatra.mod.vehicle.CompatibilityChecker.Severity;
import com.nortatra.mod.vehicle.definition.VehiclePreset;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClassPathResourceManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** D3: the shipped preset resolves, passes the compatibility check, gets sane estimates and names. */
class VehicleResolveTest {
    private static final ResourceLocation BRISA = id("brisa");
    private static DefinitionRegistry registry;
    private static VehiclePreset preset;
    private static VehicleConfiguration config;

    @BeforeAll
    static void load() {
        new DefinitionReloadListener(RegistryAccess.EMPTY).reload(new ClassPathResourceManager());
        registry = VehicleData.get(false);
        preset = registry.get(DefinitionType.PRESET, BRISA);
        // The preset's own id is passed in; the naming test compares this configuration with one
        // that has lost it.
        config = preset.configurationFor(BRISA);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("nortatra", path);
    }

    @Test
    void resolveBuildsThePresetAndListsMissingParts() {
        ResolvedVehicle.Result ok = ResolvedVehicle.resolve(config, registry);
        // No missing parts gives an empty list, not null.
        assertEquals(List.of(), ok.missing());
        assertEquals(registry.get(DefinitionType.ENGINE, id("inline4_1_4")), ok.vehicle().orElseThrow().engine);

        ResolvedVehicle.Result broken = ResolvedVehicle.resolve(
                config.withPart(ComponentSlot.ENGINE, id("no_such_engine")), registry);
        assertTrue(broken.vehicle().isEmpty());
        // Each missing entry reads as the slot name, a space and the id, as in "engine
        // nortatra:no_such_engine".
        assertEquals(List.of("engine nortatra:no_such_engine"), broken.missing());
    }

    @Test
    void checkerAcceptsPresetFuelAndRejectsWrongOrUnknownFuel() {
        assertEquals(id("gasoline_95"), preset.fuel());
        // check returns the list of issues, and canBuild judges whether that list allows a build.
        assertTrue(CompatibilityChecker.canBuild(CompatibilityChecker.check(config, preset.fuel(), registry)));

        for (ResourceLocation fuel : List.of(id("diesel"), id("no_such_fuel"))) {
            List<Issue> issues = CompatibilityChecker.check(config, fuel, registry);
            assertFalse(CompatibilityChecker.canBuild(issues), fuel::toString);
            // Blocking the build is not enough: there must be an ERROR issue on the ENGINE slot.
            assertTrue(issues.stream().anyMatch(i -> i.severity() == Severity.ERROR
                    && i.slot() == ComponentSlot.ENGINE), issues::toString);
        }
    }

    @Test
    void estimatorGivesPlausibleStatsForThePreset() {
        ResolvedVehicle vehicle = ResolvedVehicle.resolve(config, registry).vehicle().orElseThrow();
        // Estimated with the preset's own fuel and the default settings.
        VehicleStats stats = VehicleEstimator.estimate(vehicle, preset.fuel(),
                fuel -> registry.get(DefinitionType.FUEL, fuel), SimSettings.DEFAULT);
        // The curve peaks in power at 112 N·m and 6000 rpm: 112 × 6000 × π / 30 W = 70.4 kW.
        assertEquals(70.4, vehicle.engine.peakPowerKw(), 0.5);
        // The estimated power may differ from the curve's peak by up to 3.5 kW, about 66.9 to 73.9
        // kW for a 70.4 kW peak.
        assertEquals(vehicle.engine.peakPowerKw(), stats.powerKw(), 3.5, stats::toString);
        // Each bound is exclusive.
        assertTrue(stats.zeroToHundred() > 6 && stats.zeroToHundred() < 20, stats::toString);
        assertTrue(stats.topSpeedKmh() > 150 && stats.topSpeedKmh() < 220, stats::toString);
        assertTrue(stats.brakingDistance() > 25 && stats.brakingDistance() < 70, stats::toString);
        assertTrue(stats.consumption() > 2 && stats.consumption() < 15, stats::toString);
    }

    @Test
    void namesAreEnglish() {
        assertEquals("Brisa", VehicleNames.vehicle(config).getString());
        // A slot is named after the part the configuration puts in it.
        assertEquals("1.4 L Inline-4", VehicleNames.slot(ComponentSlot.ENGINE, config).getString());
        // A part with no English name falls back to its id's path.
        assertEquals("no_such_engine", VehicleNames.part(DefinitionType.ENGINE, id("no_such_engine")).getString());

        // Without the preset id the vehicle is named after its chassis.
        VehicleConfiguration custom = config.withPart(ComponentSlot.ENGINE, id("inline4_1_4"));
        // inline4_1_4 is the preset's own engine, as the resolve test shows, so the name changes
        // only because the configuration from withPart has no preset id.
        assertEquals("Custom Brisa", VehicleNames.vehicle(custom).getString());
    }
}
