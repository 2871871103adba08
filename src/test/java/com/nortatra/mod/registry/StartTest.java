/*
 * Checks the mod once it has started: every deferred register holds entries that all resolve, both
 * config specs are loaded with the default physics mode and gravity, the two definition sets agree
 * on presets and hold seven fuels, and the two creative tabs list their items in a fixed order and
 * number. The static block makes sure StartedGame is initialised before any test runs, and every
 * test reads only the state that start-up leaves behind.
 */
package com.nortatra.mod.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.config.ClientConfig;
import com.nortatra.mod.config.ServerConfig;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.item.VehicleItem;
import com.nortatra.mod.sim.PhysicsMode;

import java.util.List;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.junit.jupiter.api.Test;

/** S1, S3, S4 and D2: the started mod's registries, creative tabs, configs and definition sync. */
class StartTest {
    static {
        // The call only forces StartedGame to be loaded and initialised; its result is not used.
        StartedGame.GAME.getClass();
    }

    @Test
    void everyHolderResolvesAfterRegistration() {
        for (DeferredRegister<?> register : List.of(ModBlocks.BLOCKS, ModItems.ITEMS, ModDataComponents.COMPONENTS,
                ModEntities.ENTITIES, ModBlockEntities.BLOCK_ENTITIES, ModMenus.MENUS, ModSounds.SOUNDS,
                ModRecipes.TYPES, ModRecipes.SERIALIZERS, ModCreativeTabs.TABS)) {
            // An empty register would pass the inner loop without checking anything, so each
            // register must hold at least one entry; its registry key labels the failure.
            assertTrue(register.getEntries().size() > 0, register.getRegistryKey().toString());
            for (DeferredHolder<?, ?> holder : register.getEntries()) {
                // The holder's id names which entry failed to resolve.
                assertNotNull(holder.get(), holder.getId().toString());
            }
        }
    }

    @Test
    void configsLoadWithTheirDefaults() {
        assertTrue(ServerConfig.SPEC.isLoaded() && ClientConfig.SPEC.isLoaded());
        assertEquals(PhysicsMode.ARCADE, ServerConfig.simSettings().mode());
        // The expected gravity is 1.5 × 9.81 = 14.715, compared within 1e-9.
        assertEquals(9.81 * 1.5, ServerConfig.gravity(), 1e-9);
    }

    @Test
    void joinedPlayerGetsTheDefinitions() {
        // get(true) must report as many presets as get(false).
        assertEquals(VehicleData.get(false).count(DefinitionType.PRESET), VehicleData.get(true).count(DefinitionType.PRESET));
        assertEquals(7, VehicleData.get(true).count(DefinitionType.FUEL));
    }

    @Test
    void creativeTabsListPresetsThenMachinesToolsFuelsAndMaterials() {
        CreativeModeTab vehicles = ModCreativeTabs.VEHICLES.get();
        // The tab is built before its display items are read, so the list reflects this build.
        vehicles.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        List<ItemStack> presets = List.copyOf(vehicles.getDisplayItems());
        assertEquals(1, presets.size());
        assertTrue(presets.get(0).getItem() instanceof VehicleItem);

        CreativeModeTab parts = ModCreativeTabs.PARTS.get();
        parts.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        List<ItemStack> items = List.copyOf(parts.getDisplayItems());
        assertEquals(ModItems.AUTOMOTIVE_WORKBENCH.get(), items.get(0).getItem());
        long filledCans = items.stream().filter(stack -> stack.get(ModDataComponents.FUEL_CONTENTS.get()) != null).count();
        assertEquals(7, filledCans);
        assertEquals(32, ModItems.MATERIALS.size());
        // 5 + 7 + 6 + 3 + 32 = 53 items in all; the 7 matches the filled cans counted above and
        // the 32 the MATERIALS size.
        assertEquals(5 + 7 + 6 + 3 + 32, items.size());
        // The tab must end with the last entry of MATERIALS.
        assertEquals(ModItems.MATERIALS.get(ModItems.MATERIALS.size() - 1).get(), items.get(items.size() - 1).getItem());
    }
}
