/*
 * Registers the block entity types for the workbench, garage and refinery under the nortatra
 * namespace. Each type is created by a supplier when the deferred register fires, which binds a
 * block entity constructor to the matching block from ModBlocks. BLOCK_ENTITIES must be registered
 * on the mod event bus for these holders to resolve.
 */
package com.nortatra.mod.registry;

import com.nortatra.mod.block.entity.GarageBlockEntity;
import com.nortatra.mod.block.entity.RefineryBlockEntity;
import com.nortatra.mod.block.entity.WorkbenchBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "nortatra");

    /**
     * The supplier calls ModBlocks.AUTOMOTIVE_WORKBENCH.get(), so the block registry must be
     * filled before this one. build(null) passes no data fixer type, and the same pattern is used
     * for GARAGE and REFINERY.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WorkbenchBlockEntity>> WORKBENCH =
            BLOCK_ENTITIES.register("workbench",
                    () -> BlockEntityType.Builder.of(WorkbenchBlockEntity::new, ModBlocks.AUTOMOTIVE_WORKBENCH.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GarageBlockEntity>> GARAGE =
            BLOCK_ENTITIES.register("garage",
                    () -> BlockEntityType.Builder.of(GarageBlockEntity::new, ModBlocks.GARAGE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RefineryBlockEntity>> REFINERY =
            BLOCK_ENTITIES.register("refinery",
                    () -> BlockEntityType.Builder.of(RefineryBlockEntity::new, ModBlocks.REFINERY.get()).build(null));

    private ModBlockEntities() {
    }
}
