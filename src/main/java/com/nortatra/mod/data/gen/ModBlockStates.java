package com.nortatra.mod.data.gen;

import com.nortatra.mod.block.AutomotiveWorkbenchBlock;
import com.nortatra.mod.block.GarageBlock;
import com.nortatra.mod.block.RefineryBlock;
import com.nortatra.mod.registry.ModBlocks;

import net.minecraft.core.Direction;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.neoforged.neoforge.client.model.generators.BlockStateProvider;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

/** Block states and models for the core blocks.
 *  HEADLIGHT_BEAM gets the vanilla air model, so it has no visible model. */
public class ModBlockStates extends BlockStateProvider {

    public ModBlockStates(PackOutput output, ExistingFileHelper existingFileHelper) {
        // "nortatra" is the namespace used by modLoc for every texture path below.
        super(output, "nortatra", existingFileHelper);
    }

    @Override
    protected void registerStatesAndModels() {
        // Plain cube blocks.
        simpleBlockWithItem(ModBlocks.BAUXITE_ORE.get(), cubeAll(ModBlocks.BAUXITE_ORE.get()));
        simpleBlockWithItem(ModBlocks.DEEPSLATE_BAUXITE_ORE.get(), cubeAll(ModBlocks.DEEPSLATE_BAUXITE_ORE.get()));
        simpleBlockWithItem(ModBlocks.STEEL_BLOCK.get(), cubeAll(ModBlocks.STEEL_BLOCK.get()));

        // Bench: "_side", "_front" and "_top" textures, rotated per facing.
        ModelFile bench = models().orientable("automotive_workbench",
                blockTexture("automotive_workbench_side"),
                blockTexture("automotive_workbench_front"),
                blockTexture("automotive_workbench_top"));
        // The facing property passed here is the one whose value sets the Y rotation.
        horizontal(ModBlocks.AUTOMOTIVE_WORKBENCH.get(), AutomotiveWorkbenchBlock.FACING, bench);

        // Garage: same orientable layout.
        ModelFile garage = models().orientable("garage",
                blockTexture("garage_side"),
                blockTexture("garage_front"),
                blockTexture("garage_top"));
        horizontal(ModBlocks.GARAGE.get(), GarageBlock.FACING, garage);

        // Refinery: separate unlit/lit front faces.
        ModelFile refinery = models().orientable("refinery",
                blockTexture("refinery_side"),
                blockTexture("refinery_front"),
                blockTexture("refinery_top"));
        // Only the front texture differs from "refinery", so both variants rotate identically.
        ModelFile refineryOn = models().orientable("refinery_on",
                blockTexture("refinery_side"),
                blockTexture("refinery_front_on"),
                blockTexture("refinery_top"));
        // forAllStates must return a model for every LIT and FACING combination; LIT picks the
        // model, FACING only rotates it.
        getVariantBuilder(ModBlocks.REFINERY.get())
                .forAllStates(state -> ConfiguredModel.builder()
                        .modelFile(state.getValue(RefineryBlock.LIT) ? refineryOn : refinery)
                        .rotationY(yRotation(state.getValue(RefineryBlock.FACING)))
                        .build());
        // Item form mirrors the unlit model — pure item models can't react to block-state.
        simpleBlockItem(ModBlocks.REFINERY.get(), refinery);

        // Headlight beam: invisible placeholder block.
        getVariantBuilder(ModBlocks.HEADLIGHT_BEAM.get())
                .forAllStates(state -> ConfiguredModel.builder()
                        .modelFile(models().getExistingFile(mcLoc("block/air")))
                        .build());
    }

    private void horizontal(Block block, DirectionProperty facing,
                            ModelFile model) {
        // The lambda runs once per block state; any other property the block has gets the same
        // model and rotation.
        getVariantBuilder(block)
                .forAllStates(state -> ConfiguredModel.builder()
                        .modelFile(model)
                        .rotationY(yRotation(state.getValue(facing)))
                        .build());
        // The item uses the unrotated model, so it shows the front facing north.
        simpleBlockItem(block, model);
    }

    /** Y rotation for a facing; the orientable model's front faces north at rotation 0, so +180°. */
    private static int yRotation(Direction facing) {
        // Horizontal toYRot() gives SOUTH 0, WEST 90, NORTH 180, EAST 270; adding 180 mod 360 maps
        // NORTH to 0, EAST to 90 (450 % 360), SOUTH to 180 and WEST to 270.
        return ((int) facing.toYRot() + 180) % 360;
    }

    private ResourceLocation blockTexture(String name) {
        // Resolves in the mod namespace, e.g. "garage_top" becomes nortatra:block/garage_top.
        return modLoc("block/" + name);
    }
}
