/*
 * Checks the data generator and the resources it produces. One test runs generation into a
 * temporary directory and compares the result file by file with src/generated/resources. Two tests
 * read those committed files from disk to check texture references and crafting-grid uniqueness.
 * The rest inspect what the started server loaded: refining recipes through the recipe manager,
 * and surface block tags through terrain sampling under a spawned vehicle. The files helper walks
 * a directory into a sorted map from relative path to content, which the comparison and the disk
 * checks share.
 */
package com.nortatra.mod.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.crafting.RefiningRecipe;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.entity.VehicleTerrain;
import com.nortatra.mod.registry.ModRecipes;
import com.nortatra.mod.sim.Environment;
import com.nortatra.mod.vehicle.definition.Surface;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** G1: data generation run by the host, and its committed output as the started server loads it. */
class DataGenerationTest {
    private final Main game = StartedGame.GAME;

    @Test
    void generationReproducesTheCommittedResources(@TempDir Path output) throws IOException {
        // Generation output goes to the per-test temporary directory that JUnit passes in.
        Main.gatherData(game.modBus, output);
        Map<String, String> generated = files(output);
        Map<String, String> committed = files(Path.of("src/generated/resources"));
        // Comparing the key sets first reports extra or missing files before any content mismatch.
        // Each content assertion is labelled with its file's path.
        assertEquals(committed.keySet(), generated.keySet());
        committed.forEach((path, content) -> assertEquals(content, generated.get(path), path));
        // Exactly seven refining recipes and seven surface block tags must be among the generated
        // files.
        assertEquals(7, generated.keySet().stream().filter(path -> path.startsWith("data/nortatra/recipe/refining/")).count());
        assertEquals(7, generated.keySet().stream().filter(path -> path.startsWith("data/nortatra/tags/block/surface/")).count());
    }

    @Test
    void everyTextureTheGeneratedModelsNameShipsInTheAssets() throws IOException {
        int named = 0;
        for (String content : files(Path.of("src/generated/resources/assets/nortatra/models")).values()) {
            JsonObject textures = JsonParser.parseString(content).getAsJsonObject().getAsJsonObject("textures");
            // A model without a textures object contributes nothing. Each texture value is a
            // resource location, mapped to
            // src/main/resources/assets/<namespace>/textures/<path>.png.
            for (JsonElement texture : textures == null ? List.<JsonElement>of() : textures.asMap().values()) {
                ResourceLocation id = ResourceLocation.parse(texture.getAsString());
                Path file = Path.of("src/main/resources/assets", id.getNamespace(), "textures", id.getPath() + ".png");
                assertTrue(Files.isRegularFile(file), file.toString());
                named++;
            }
        }
        // The count keeps the test from passing vacuously, for example when no model names any
        // texture.
        assertTrue(named > 50, named + " textures named");
    }

    @Test
    void noTwoCraftingRecipesTakeTheSameGridOrItsMirrorImage() throws IOException {
        Map<String, String> grids = new TreeMap<>();
        for (Map.Entry<String, String> file : files(Path.of("src/generated/resources/data/nortatra/recipe")).entrySet()) {
            JsonObject recipe = JsonParser.parseString(file.getValue()).getAsJsonObject();
            // Only shaped recipes carry a pattern, so shapeless ones are skipped.
            if (!recipe.has("pattern")) {
                continue;
            }
            // Each row as its cells' ingredients; a shaped recipe also matches its rows reversed.
            List<List<String>> grid = new ArrayList<>();
            List<List<String>> mirror = new ArrayList<>();
            for (JsonElement row : recipe.getAsJsonArray("pattern")) {
                List<String> cells = row.getAsString().chars().mapToObj(symbol -> symbol == ' ' ? ""
                        : recipe.getAsJsonObject("key").get(String.valueOf((char) symbol)).toString()).toList();
                grid.add(cells);
                mirror.add(new ArrayList<>(cells));
                Collections.reverse(mirror.get(mirror.size() - 1));
            }
            // put returns the file that already held this exact grid, so any non-null result is a
            // duplicate, reported under the later file's name.
            assertEquals(null, grids.put(grid.toString(), file.getKey()), file.getKey());
            // The mirror is recorded only if its slot is free. A symmetric grid, whose mirror
            // equals itself, therefore does not trip over itself, while a later recipe whose grid
            // equals this mirror fails the put above.
            grids.putIfAbsent(mirror.toString(), file.getKey());
        }
    }

    @Test
    void generatedRefiningRecipesDecodeThroughTheirSerializer() {
        // Reads what the started server loaded, so this covers decoding the committed JSON rather
        // than the generator's own objects.
        List<RecipeHolder<RefiningRecipe>> recipes = game.server.getRecipeManager().getAllRecipesFor(ModRecipes.REFINING.get());
        assertEquals(7, recipes.size());
        RefiningRecipe raceFuel = (RefiningRecipe) game.server.getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("nortatra", "refining/race_fuel")).orElseThrow().value();
        assertEquals(ResourceLocation.fromNamespaceAndPath("nortatra", "race_fuel"), raceFuel.fuel());
        // race_fuel must decode to amount 500, time 400 and three sized ingredients.
        assertEquals(List.of(500, 400, 3), List.of(raceFuel.amount(), raceFuel.time(), raceFuel.ingredients().size()));
        // gasoline_95 takes the default time, which the encoder leaves out of its file.
        RefiningRecipe gasoline = (RefiningRecipe) game.server.getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("nortatra", "refining/gasoline_95")).orElseThrow().value();
        assertEquals(200, gasoline.time());
    }

    @Test
    void eachRefiningRecipesInputsMatchThatRecipeAlone() {
        List<RecipeHolder<RefiningRecipe>> recipes = game.server.getRecipeManager().getAllRecipesFor(ModRecipes.REFINING.get());
        for (RecipeHolder<RefiningRecipe> fed : recipes) {
            // Builds the input from the first item that each ingredient accepts, stacked to that
            // ingredient's count, so it is exactly what this recipe asks for.
            RefiningRecipe.Input input = new RefiningRecipe.Input(fed.value().ingredients().stream()
                    .map(sized -> sized.ingredient().getItems()[0].copyWithCount(sized.count())).toList());
            // The matching list must be this recipe alone. A second entry would mean two refining
            // recipes accept the same inputs, and an empty list would mean the recipe rejects its
            // own ingredients.
            assertEquals(List.of(fed.id()), recipes.stream()
                    .filter(recipe -> recipe.value().matches(input, game.server.overworld())).map(RecipeHolder::id).toList());
        }
    }

    @Test
    void vehicleOnSandTaggedBlocksReadsSand() {
        ServerLevel level = game.server.overworld();
        BlockPos below = game.player.blockPosition().below();
        game.command("vehicle spawn nortatra:brisa");
        // The box is the block under the player inflated by two blocks, so the spawned vehicle
        // must stand within that reach.
        VehicleEntity vehicle = level.getEntitiesOfClass(VehicleEntity.class, new AABB(below).inflate(2)).get(0);
        try {
            // One tick runs before each sample, and the ground as it starts reads tarmac under
            // both axles.
            game.server.tick();
            assertEquals(List.of(Surface.TARMAC, Surface.TARMAC), surfaces(level, vehicle));
            // Suspicious sand is in nortatra:surface/sand by the generated block tag.
            fill(level, below, Blocks.SUSPICIOUS_SAND.defaultBlockState());
            game.server.tick();
            assertEquals(List.of(Surface.SAND, Surface.SAND), surfaces(level, vehicle));
        } finally {
            // The finally block discards the vehicle and sets the patch to stone even when an
            // assertion fails, so later tests do not inherit the sand.
            vehicle.discard();
            fill(level, below, Blocks.STONE.defaultBlockState());
        }
    }

    /** The 11 x 11 blocks around centre, at its height. */
    private static void fill(ServerLevel level, BlockPos centre, BlockState state) {
        // Offsets -5 to 5 on x and z give 11 x 11 = 121 blocks, all at the centre's y.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                level.setBlockAndUpdate(centre.offset(dx, 0, dz), state);
            }
        }
    }

    /** What VehicleTerrain reports for the front and rear axles of the vehicle where it stands. */
    private static List<Surface> surfaces(ServerLevel level, VehicleEntity vehicle) {
        // A new Environment receives the sample, and only the front and rear surfaces are read
        // back from it.
        Environment environment = new Environment();
        // Yaw goes in as radians: a vehicle yaw of 90 degrees is passed as about 1.571.
        new VehicleTerrain().sample(level, vehicle.getX(), vehicle.getY(), vehicle.getZ(), Math.toRadians(vehicle.getYRot()),
                vehicle.vehicle(), vehicle.onGround(), environment);
        return List.of(environment.front.surface, environment.rear.surface);
    }

    /** Every file under root, by its path relative to root, with its content. */
    private static Map<String, String> files(Path root) throws IOException {
        // A TreeMap keeps the paths sorted, so iteration and mismatch reports follow path order.
        Map<String, String> files = new TreeMap<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path file : walk.filter(Files::isRegularFile).toList()) {
                // Backslashes become forward slashes, so keys match the resource paths the tests
                // compare and filter on whatever the host's separator.
                files.put(root.relativize(file).toString().replace('\\', '/'), Files.readString(file));
            }
        }
        return files;
    }
}
