/*
 * Tests the loading of vehicle definitions. The first test reloads the pack on the class path
 * through DefinitionReloadListener and reads the registry back through VehicleData.get(false). It
 * then checks the count for each type and expects DefinitionValidator to log no errors. The second
 * test gives DefinitionRegistry.decode hand-built JSON and checks two things: entries that fail to
 * decode drop out of both the definitions and the recorded sources, and each failure produces
 * exactly one logged error.
 */
package com.nortatra.mod.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.nortatra.mod.RecordingLogger;

import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClassPathResourceManager;

import org.junit.jupiter.api.Test;

/** D1: the shipped data pack loads through the reload listener; a bad file is skipped with its message. */
class DefinitionLoadTest {
    @Test
    void shippedPackLoadsAndValidates() {
        // The reload runs before VehicleData.get(false) is read, and the counts below are checked
        // on what that call returns.
        new DefinitionReloadListener(RegistryAccess.EMPTY).reload(new ClassPathResourceManager());
        DefinitionRegistry registry = VehicleData.get(false);
        // Seven fuels are expected, and every other definition type must have exactly one entry.
        assertEquals(7, registry.count(DefinitionType.FUEL));
        for (DefinitionType<?> type : DefinitionType.all()) {
            if (type != DefinitionType.FUEL) {
                assertEquals(1, registry.count(type), type.name());
            }
        }
        assertNotNull(registry.get(DefinitionType.PRESET, ResourceLocation.fromNamespaceAndPath("nortatra", "brisa")));
        RecordingLogger logger = new RecordingLogger();
        // The validator reports into the recording logger, and an empty error list means the
        // shipped definitions pass it.
        DefinitionValidator.validate(registry, logger);
        assertEquals(java.util.List.of(), logger.errors);
    }

    @Test
    void brokenDefinitionIsSkippedWithItsMessage() {
        JsonElement good = JsonParser.parseString("{\"name\":\"Petrol\",\"category\":\"gasoline\",\"octane\":95,"
                + "\"energy_density\":32,\"density\":0.74}");
        // This is the good fuel with octane changed to -5, so only the range check rejects it and
        // the message must quote the value.
        JsonElement badRange = JsonParser.parseString("{\"name\":\"Bad\",\"category\":\"gasoline\",\"octane\":-5,"
                + "\"energy_density\":32,\"density\":0.74}");
        // Lacks name and the numeric fields, so decoding fails with a message containing "No key".
        JsonElement missing = JsonParser.parseString("{\"category\":\"gasoline\"}");
        ResourceLocation goodId = ResourceLocation.fromNamespaceAndPath("test", "good");
        ResourceLocation badId = ResourceLocation.fromNamespaceAndPath("test", "bad");
        ResourceLocation missingId = ResourceLocation.fromNamespaceAndPath("test", "missing");
        RecordingLogger logger = new RecordingLogger();

        DefinitionRegistry registry = DefinitionRegistry.decode(
                Map.of(DefinitionType.FUEL, Map.of(goodId, good, badId, badRange, missingId, missing)),
                JsonOps.INSTANCE, 1, logger);

        assertNotNull(registry.get(DefinitionType.FUEL, goodId));
        assertNull(registry.get(DefinitionType.FUEL, badId));
        assertNull(registry.get(DefinitionType.FUEL, missingId));
        // sources holds raw JSON only for entries that decoded, here just the good one. Two
        // errors, each matched by its own prefix below, means exactly one error per bad entry.
        assertEquals(Map.of(goodId, good), registry.sources().get(DefinitionType.FUEL));
        assertEquals(2, logger.errors.size());
        assertTrue(logger.errors.stream().anyMatch(e -> e.startsWith("Skipping fuel definition test:bad")
                && e.contains("-5")), logger.errors::toString);
        assertTrue(logger.errors.stream().anyMatch(e -> e.startsWith("Skipping fuel definition test:missing")
                && e.contains("No key")), logger.errors::toString);
    }
}
