/*
 * Generates the mod's recipe data at data-generation time. buildRecipes hands one RecipeOutput to
 * eight grouping methods in turn. Seven of them build vanilla smelting, blasting, shaped or
 * shapeless recipes and save each one under an id made by id() in the "nortatra" namespace. fuels
 * instead builds RefiningRecipe objects through refine and sized() and passes them straight to the
 * output. The groups share no state except that output, and every recipe id they save has to be
 * distinct.
 */
package com.nortatra.mod.data.gen;

import com.nortatra.mod.crafting.RefiningRecipe;
import com.nortatra.mod.registry.ModBlocks;
import com.nortatra.mod.registry.ModItems;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.data.recipes.SimpleCookingRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * Data-generated recipes for materials, vehicle parts, tools, machines and the
 * refining recipes for every fuel type.
 */
public class ModRecipeProvider extends RecipeProvider {
    /**
     * The registry lookup future is only handed to the superclass, which waits on it before it
     * asks for recipes.
     */
    public ModRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
        // Recipes name items, not other recipes, so the order of these calls only sets the order
        // in which recipes are emitted. Cross-group inputs such as gear sets or copper wire still
        // resolve in any order.
        materials(output);
        engineParts(output);
        drivetrainParts(output);
        chassisParts(output);
        electricalParts(output);
        tools(output);
        machines(output);
        fuels(output);
    }

    private void materials(RecipeOutput output) {
        // Cooking times are in ticks, and vanilla runs 20 per second. The furnace takes 200 ticks
        // (10 s) for one ingot and the blast furnace takes 100 ticks (5 s). Both give the same 0.7
        // experience.
        SimpleCookingRecipeBuilder.smelting(Ingredient.of(ModItems.RAW_ALUMINIUM), RecipeCategory.MISC, ModItems.ALUMINIUM_INGOT, 0.7F, 200)
                .unlockedBy("has_raw_aluminium", has(ModItems.RAW_ALUMINIUM)).save(output, id("aluminium_ingot_from_smelting"));
        SimpleCookingRecipeBuilder.blasting(Ingredient.of(ModItems.RAW_ALUMINIUM), RecipeCategory.MISC, ModItems.ALUMINIUM_INGOT, 0.7F, 100)
                .unlockedBy("has_raw_aluminium", has(ModItems.RAW_ALUMINIUM)).save(output, id("aluminium_ingot_from_blasting"));
        // Both ore blocks smelt straight to an ingot and skip raw aluminium. Their criterion names
        // match, which is fine because criterion names are scoped to a single recipe.
        SimpleCookingRecipeBuilder.smelting(Ingredient.of(ModBlocks.BAUXITE_ORE), RecipeCategory.MISC, ModItems.ALUMINIUM_INGOT, 0.7F, 200)
                .unlockedBy("has_bauxite", has(ModBlocks.BAUXITE_ORE)).save(output, id("aluminium_from_ore"));
        SimpleCookingRecipeBuilder.smelting(Ingredient.of(ModBlocks.DEEPSLATE_BAUXITE_ORE), RecipeCategory.MISC, ModItems.ALUMINIUM_INGOT, 0.7F, 200)
                .unlockedBy("has_bauxite", has(ModBlocks.DEEPSLATE_BAUXITE_ORE)).save(output, id("aluminium_from_deepslate_ore"));

        // Steel only comes from blasting an iron ingot, one for one, with no furnace route. Every
        // steel-based part below therefore depends on owning a blast furnace.
        SimpleCookingRecipeBuilder.blasting(Ingredient.of(Items.IRON_INGOT), RecipeCategory.MISC, ModItems.STEEL_INGOT, 0.8F, 200)
                .unlockedBy("has_iron", has(Items.IRON_INGOT)).save(output, id("steel_ingot_from_blasting"));

        // The furnace is the only route from raw rubber to rubber, at 120 ticks per item.
        SimpleCookingRecipeBuilder.smelting(Ingredient.of(ModItems.RAW_RUBBER), RecipeCategory.MISC, ModItems.RUBBER, 0.3F, 120)
                .unlockedBy("has_raw_rubber", has(ModItems.RAW_RUBBER)).save(output, id("rubber_from_smelting"));

        // Each requires() call adds its own slot, so three leaves of any mix of types plus one
        // slime ball give 2 raw rubber. After smelting, four inputs come to 2 rubber.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.RAW_RUBBER, 2)
                .requires(ItemTags.LEAVES).requires(ItemTags.LEAVES).requires(ItemTags.LEAVES).requires(Items.SLIME_BALL)
                .unlockedBy("has_slime", has(Items.SLIME_BALL)).save(output, id("raw_rubber_from_latex"));

        // Eight coal ring one diamond for a single carbon fiber, since the count defaults to 1.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.CARBON_FIBER)
                .pattern("CCC").pattern("CDC").pattern("CCC")
                .define('C', Items.COAL).define('D', Items.DIAMOND)
                .unlockedBy("has_diamond", has(Items.DIAMOND)).save(output, id("carbon_fiber"));

        // A one-row, two-column pattern fits anywhere in the grid, including the 2x2 inventory
        // grid. Two copper ingots give 4 wire.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.COPPER_WIRE, 4)
                .pattern("CC")
                .define('C', Items.COPPER_INGOT)
                .unlockedBy("has_copper", has(Items.COPPER_INGOT)).save(output, id("copper_wire"));

        // Nine steel ingots make one block, and the shapeless recipe below gives all nine back.
        // The round trip loses nothing, and the two recipes use different ids.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, ModBlocks.STEEL_BLOCK)
                .pattern("SSS").pattern("SSS").pattern("SSS")
                .define('S', ModItems.STEEL_INGOT)
                .unlockedBy("has_steel", has(ModItems.STEEL_INGOT)).save(output, id("steel_block"));
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.STEEL_INGOT, 9)
                .requires(ModBlocks.STEEL_BLOCK)
                .unlockedBy("has_steel_block", has(ModBlocks.STEEL_BLOCK)).save(output, id("steel_ingot_from_block"));
    }

    private void engineParts(RecipeOutput output) {
        // The blank centre slot must stay empty, so eight steel make one engine block. A ninth
        // ingot in the middle matches nothing here.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.ENGINE_BLOCK)
                .pattern("SSS").pattern("S S").pattern("SSS")
                .define('S', ModItems.STEEL_INGOT)
                .unlockedBy("has_steel", has(ModItems.STEEL_INGOT)).save(output, id("engine_block"));
        // Four aluminium in a T over one steel give 4 pistons. Blank slots have to be empty for
        // the shape to match.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.PISTON, 4)
                .pattern(" A ").pattern("AAA").pattern(" S ")
                .define('A', ModItems.ALUMINIUM_INGOT).define('S', ModItems.STEEL_INGOT)
                .unlockedBy("has_aluminium", has(ModItems.ALUMINIUM_INGOT)).save(output, id("piston"));
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.CRANKSHAFT)
                .pattern("S S").pattern(" S ").pattern("S S")
                .define('S', ModItems.STEEL_INGOT)
                .unlockedBy("has_steel", has(ModItems.STEEL_INGOT)).save(output, id("crankshaft"));
        // A two-row pattern can sit in the top or bottom two rows of the 3x3 grid. It needs a
        // spark plug, which in turn needs copper wire from materials.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.CYLINDER_HEAD)
                .pattern("AAA").pattern("SPS")
                .define('A', ModItems.ALUMINIUM_INGOT).define('S', ModItems.STEEL_INGOT).define('P', ModItems.SPARK_PLUG)
                .unlockedBy("has_spark_plug", has(ModItems.SPARK_PLUG)).save(output, id("cylinder_head"));
        // A single-column pattern can be placed in any of the three columns. One quartz, one wire
        // and one steel give 4 plugs.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.SPARK_PLUG, 4)
                .pattern(" Q ").pattern(" C ").pattern(" S ")
                .define('Q', Items.QUARTZ).define('C', ModItems.COPPER_WIRE).define('S', ModItems.STEEL_INGOT)
                .unlockedBy("has_quartz", has(Items.QUARTZ)).save(output, id("spark_plug"));
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.FUEL_INJECTOR, 2)
                .pattern(" S ").pattern("SRS").pattern(" S ")
                .define('S', ModItems.STEEL_INGOT).define('R', Items.REDSTONE)
                .unlockedBy("has_redstone", has(Items.REDSTONE)).save(output, id("fuel_injector"));
        // The turbocharger uses a gear set from drivetrainParts. That works even though
        // drivetrainParts is called after this method, because only the item is referenced.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.TURBOCHARGER)
                .pattern(" A ").pattern("AGA").pattern("SSS")
                .define('A', ModItems.ALUMINIUM_INGOT).define('G', ModItems.GEAR_SET).define('S', ModItems.STEEL_INGOT)
                .unlockedBy("has_gear_set", has(ModItems.GEAR_SET)).save(output, id("turbocharger"));
        // A one-row pattern fits any of the three rows. Three steel give 2 pipes.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.EXHAUST_PIPE, 2)
                .pattern("SSS").define('S', ModItems.STEEL_INGOT)
                .unlockedBy("has_steel", has(ModItems.STEEL_INGOT)).save(output, id("exhaust_pipe"));
    }

    private void drivetrainParts(RecipeOutput output) {
        // Four steel around one iron ingot give 2 gear sets. Turbocharger, steering rack and the
        // automotive workbench all use this item.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.GEAR_SET, 2)
                .pattern(" S ").pattern("SIS").pattern(" S ")
                .define('S', ModItems.STEEL_INGOT).define('I', Items.IRON_INGOT)
                .unlockedBy("has_steel", has(ModItems.STEEL_INGOT)).save(output, id("gear_set"));
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.GEARBOX_HOUSING)
                .pattern("AAA").pattern("A A").pattern("AAA")
                .define('A', ModItems.ALUMINIUM_INGOT)
                .unlockedBy("has_aluminium", has(ModItems.ALUMINIUM_INGOT)).save(output, id("gearbox_housing"));
        // Rubber in the corners means the smelted rubber chain has to come first.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.CLUTCH_PLATE, 2)
                .pattern("RSR").pattern("SIS").pattern("RSR")
                .define('R', ModItems.RUBBER).define('S', ModItems.STEEL_INGOT).define('I', Items.IRON_INGOT)
                .unlockedBy("has_rubber", has(ModItems.RUBBER)).save(output, id("clutch_plate"));
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.BRAKE_DISC, 2)
                .pattern("SSS").pattern("SIS").pattern("SSS")
                .define('S', ModItems.STEEL_INGOT).define('I', Items.IRON_INGOT)
                .unlockedBy("has_steel", has(ModItems.STEEL_INGOT)).save(output, id("brake_disc"));
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.BRAKE_CALIPER, 2)
                .pattern("AAA").pattern("S S")
                .define('A', ModItems.ALUMINIUM_INGOT).define('S', ModItems.STEEL_INGOT)
                .unlockedBy("has_aluminium", has(ModItems.ALUMINIUM_INGOT)).save(output, id("brake_caliper"));
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.BRAKE_PADS, 4)
                .pattern("CCC").pattern("SSS")
                .define('C', Items.COAL).define('S', ModItems.STEEL_INGOT)
                .unlockedBy("has_steel", has(ModItems.STEEL_INGOT)).save(output, id("brake_pads"));
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.WHEEL_RIM, 2)
                .pattern(" A ").pattern("A A").pattern(" A ")
                .define('A', ModItems.ALUMINIUM_INGOT)
                .unlockedBy("has_aluminium", has(ModItems.ALUMINIUM_INGOT)).save(output, id("wheel_rim"));
        // Eight rubber make one tire set. Through the latex route that is 8 raw rubber, or four
        // shapeless crafts using 12 leaves and 4 slime balls.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.TIRE_SET)
                .pattern("RRR").pattern("R R").pattern("RRR")
                .define('R', ModItems.RUBBER)
                .unlockedBy("has_rubber", has(ModItems.RUBBER)).save(output, id("tire_set"));
        // A diagonal of three steel gives 4 coils. Vanilla shaped matching also accepts the
        // mirrored pattern, so the other diagonal works too.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.SPRING_COIL, 4)
                .pattern("S  ").pattern(" S ").pattern("  S")
                .define('S', ModItems.STEEL_INGOT)
                .unlockedBy("has_steel", has(ModItems.STEEL_INGOT)).save(output, id("spring_coil"));
        // Each pair of shock absorbers uses one spring coil, and a single coil craft covers two
        // such pairs.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.SHOCK_ABSORBER, 2)
                .pattern(" S ").pattern("SKS").pattern(" S ")
                .define('S', ModItems.STEEL_INGOT).define('K', ModItems.SPRING_COIL)
                .unlockedBy("has_spring", has(ModItems.SPRING_COIL)).save(output, id("shock_absorber"));
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.STEERING_RACK)
                .pattern("SGS").pattern(" S ")
                .define('S', ModItems.STEEL_INGOT).define('G', ModItems.GEAR_SET)
                .unlockedBy("has_gear_set", has(ModItems.GEAR_SET)).save(output, id("steering_rack"));
    }

    private void chassisParts(RecipeOutput output) {
        // Seven steel in an H shape give one frame, and the two middle-column slots at top and
        // bottom must be empty.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.CHASSIS_FRAME)
                .pattern("S S").pattern("SSS").pattern("S S")
                .define('S', ModItems.STEEL_INGOT)
                .unlockedBy("has_steel", has(ModItems.STEEL_INGOT)).save(output, id("chassis_frame"));
        // A 2x2 pattern fits the inventory grid. Four aluminium give 4 panels, one per ingot.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.BODY_PANEL, 4)
                .pattern("AA").pattern("AA")
                .define('A', ModItems.ALUMINIUM_INGOT)
                .unlockedBy("has_aluminium", has(ModItems.ALUMINIUM_INGOT)).save(output, id("body_panel"));
        // Three glass panes over three steel give 2 windshields. The two-row shape fits the upper
        // or lower rows.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.WINDSHIELD, 2)
                .pattern("GGG").pattern("SSS")
                .define('G', Items.GLASS_PANE).define('S', ModItems.STEEL_INGOT)
                .unlockedBy("has_glass", has(Items.GLASS)).save(output, id("windshield"));
        // The wool tag lets any colour of wool fill the W slots. Four wool and two steel give 2
        // seats, and the mirrored layout also matches.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.SEAT, 2)
                .pattern("W  ").pattern("WWW").pattern("S S")
                .define('W', ItemTags.WOOL).define('S', ModItems.STEEL_INGOT)
                .unlockedBy("has_wool", has(ItemTags.WOOL)).save(output, id("seat"));
        // In this recipe the key S is defined as aluminium, so seven aluminium ingots make one
        // tank.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.FUEL_TANK)
                .pattern("S S").pattern("S S").pattern("SSS")
                .define('S', ModItems.ALUMINIUM_INGOT)
                .unlockedBy("has_aluminium", has(ModItems.ALUMINIUM_INGOT)).save(output, id("fuel_tank"));
    }

    private void electricalParts(RecipeOutput output) {
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.BATTERY)
                .pattern(" C ").pattern("LRL").pattern("LRL")
                .define('C', ModItems.COPPER_WIRE).define('L', Items.LEAD).define('R', Items.REDSTONE)
                .unlockedBy("has_copper_wire", has(ModItems.COPPER_WIRE)).save(output, id("battery"));
        // Every slot is filled: three wire, two redstone, one quartz and three steel make one ECU.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.ECU)
                .pattern("CCC").pattern("RQR").pattern("SSS")
                .define('C', ModItems.COPPER_WIRE).define('R', Items.REDSTONE).define('Q', Items.QUARTZ).define('S', ModItems.STEEL_INGOT)
                .unlockedBy("has_quartz", has(Items.QUARTZ)).save(output, id("ecu"));
        // Six panes, a torch, two steel and one wire give 2 headlight units.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.HEADLIGHT_UNIT, 2)
                .pattern("GGG").pattern("GTG").pattern("SCS")
                .define('G', Items.GLASS_PANE).define('T', Items.TORCH).define('S', ModItems.STEEL_INGOT).define('C', ModItems.COPPER_WIRE)
                .unlockedBy("has_copper_wire", has(ModItems.COPPER_WIRE)).save(output, id("headlight_unit"));
    }

    private void tools(RecipeOutput output) {
        // The TOOLS category puts these first two in the tools tab of the recipe book, while the
        // later items stay under MISC.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ModItems.WRENCH)
                .pattern(" S ").pattern(" S ").pattern("S S")
                .define('S', ModItems.STEEL_INGOT)
                .unlockedBy("has_steel", has(ModItems.STEEL_INGOT)).save(output, id("wrench"));
        // This one uses vanilla iron rather than steel, so the jerrycan can be crafted before any
        // blast furnace exists.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ModItems.JERRYCAN)
                .pattern("S S").pattern("SSS").pattern("SSS")
                .define('S', Items.IRON_INGOT)
                .unlockedBy("has_iron", has(Items.IRON_INGOT)).save(output, id("jerrycan"));
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.REPAIR_KIT)
                .pattern("SWS").pattern("WCW").pattern("SWS")
                .define('S', ModItems.STEEL_INGOT).define('W', ModItems.COPPER_WIRE).define('C', Items.CHEST)
                .unlockedBy("has_steel", has(ModItems.STEEL_INGOT)).save(output, id("repair_kit"));
        // The recipe id "battery_charger" is independent of the item's registry name. Changing the
        // id leaves the item alone but changes the generated file name.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.CAR_BATTERY_CHARGER)
                .pattern("CCC").pattern("CRC").pattern("SSS")
                .define('C', ModItems.COPPER_WIRE).define('R', Items.REDSTONE_BLOCK).define('S', ModItems.STEEL_INGOT)
                .unlockedBy("has_redstone_block", has(Items.REDSTONE_BLOCK)).save(output, id("battery_charger"));
        // Shapeless, so any arrangement of two bottles, a coal and a kelp gives 2 engine oil.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.ENGINE_OIL, 2)
                .requires(Items.GLASS_BOTTLE).requires(Items.GLASS_BOTTLE).requires(Items.COAL).requires(Items.KELP)
                .unlockedBy("has_coal", has(Items.COAL)).save(output, id("engine_oil"));
        // In vanilla, a water bucket leaves an empty bucket in the grid after crafting, while the
        // two bottles are used up.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.COOLANT, 2)
                .requires(Items.GLASS_BOTTLE).requires(Items.GLASS_BOTTLE).requires(Items.WATER_BUCKET).requires(Items.SUGAR)
                .unlockedBy("has_water_bucket", has(Items.WATER_BUCKET)).save(output, id("coolant"));
    }

    private void machines(RecipeOutput output) {
        // The DECORATIONS category files all three machine blocks under the same recipe-book tab,
        // apart from the parts.
        ShapedRecipeBuilder.shaped(RecipeCategory.DECORATIONS, ModBlocks.AUTOMOTIVE_WORKBENCH)
                .pattern("SSS").pattern("ICI").pattern("SES")
                .define('S', ModItems.STEEL_INGOT).define('I', Items.IRON_INGOT).define('C', Items.CRAFTING_TABLE).define('E', ModItems.GEAR_SET)
                .unlockedBy("has_steel", has(ModItems.STEEL_INGOT)).save(output, id("automotive_workbench"));
        ShapedRecipeBuilder.shaped(RecipeCategory.DECORATIONS, ModBlocks.GARAGE)
                .pattern("SSS").pattern("SCS").pattern("SSS")
                .define('S', ModItems.STEEL_INGOT).define('C', Items.CHEST)
                .unlockedBy("has_steel", has(ModItems.STEEL_INGOT)).save(output, id("garage"));
        // The refinery uses up a blast furnace, the same block that steel production needs, along
        // with seven steel and a bucket.
        ShapedRecipeBuilder.shaped(RecipeCategory.DECORATIONS, ModBlocks.REFINERY)
                .pattern("SSS").pattern("SFS").pattern("SBS")
                .define('S', ModItems.STEEL_INGOT).define('F', Items.BLAST_FURNACE).define('B', Items.BUCKET)
                .unlockedBy("has_blast_furnace", has(Items.BLAST_FURNACE)).save(output, id("refinery"));
    }

    /**
     * Each call gives the recipe name, the output fuel id, the output amount, the processing time,
     * and then the inputs as item/count pairs. race_fuel yields 500 where the others yield 1000,
     * and it has the longest time at 400.
     */
    private void fuels(RecipeOutput output) {
        refine(output, "gasoline_95", "gasoline_95", 1000, 200, sized(Items.COAL, 2), sized(Items.KELP, 1));
        // A vanilla coal block crafts from nine coal, so the 98 variant costs far more coal than
        // the 95 variant's two, and it takes 320 against 200.
        refine(output, "gasoline_98", "gasoline_98", 1000, 320, sized(Items.COAL_BLOCK, 1), sized(Items.KELP, 2));
        refine(output, "diesel", "diesel", 1000, 240, sized(Items.COAL, 3), sized(Items.CLAY_BALL, 1));
        refine(output, "diesel_premium", "diesel_premium", 1000, 360, sized(Items.COAL_BLOCK, 1), sized(Items.CLAY_BALL, 2), sized(Items.GLOWSTONE_DUST, 1));
        // Eight sugar cane plus one coal give the same 1000 amount as gasoline_95 in the same time
        // of 200.
        refine(output, "e85", "e85", 1000, 200, sized(Items.SUGAR_CANE, 8), sized(Items.COAL, 1));
        refine(output, "race_fuel", "race_fuel", 500, 400, sized(Items.COAL_BLOCK, 1), sized(Items.BLAZE_POWDER, 2), sized(Items.GLOWSTONE_DUST, 2));
        // Engine oil here is the crafted item from tools(), so this fuel needs the engine_oil
        // recipe to stay obtainable. Charcoal keeps its inputs from also matching gasoline_95.
        refine(output, "two_stroke_mix", "two_stroke_mix", 1000, 220, sized(Items.CHARCOAL, 2), sized(Items.KELP, 1), sized(ModItems.ENGINE_OIL, 1));
    }

    /**
     * Wraps one item with a required count, so sized(Items.COAL, 2) stands for a single input
     * needing two coal, not two separate inputs.
     */
    private static SizedIngredient sized(ItemLike item, int count) {
        return new SizedIngredient(Ingredient.of(item), count);
    }

    /**
     * name becomes the recipe id under "refining/", and fuel becomes the output id in the
     * "nortatra" namespace. They are the same in every call today but are kept separate so one
     * fuel could have several recipes with distinct names.
     */
    private void refine(RecipeOutput output, String name, String fuel, int amount, int time, SizedIngredient... ingredients) {
        // The varargs array becomes an immutable List.of in call order, and List.of rejects null
        // elements. The null third argument means no unlock advancement is saved, unlike the
        // builder recipes above with their unlockedBy criteria.
        output.accept(id("refining/" + name),
                new RefiningRecipe(List.of(ingredients),
                        ResourceLocation.fromNamespaceAndPath("nortatra", fuel), amount, time),
                null);
    }

    /**
     * Every id here is in the "nortatra" namespace. A slash in the path, as in "refining/diesel",
     * places the generated file in a matching subdirectory.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("nortatra", path);
    }
}
