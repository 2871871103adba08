/*
 * Registers two creative inventory tabs, one listing complete vehicles and one listing blocks,
 * tools, fuel cans and materials. Both tabs fill their contents in displayItems, which runs when
 * the tab contents are built. Definition data from VehicleData is therefore read at that point,
 * not at registration. The parts tab is placed after the vehicles tab through withTabsBefore.
 */
package com.nortatra.mod.registry;

import com.nortatra.mod.data.DefinitionRegistry;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.item.JerrycanItem;
import com.nortatra.mod.item.VehicleItem;
import com.nortatra.mod.item.component.FuelContents;
import com.nortatra.mod.item.component.StoredVehicle;
import com.nortatra.mod.vehicle.definition.VehiclePreset;

import java.util.Comparator;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "nortatra");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> VEHICLES = TABS.register("vehicles",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.nortatra.vehicles"))
                    .icon(() -> new ItemStack(ModItems.WRENCH.get()))
                    .displayItems((parameters, output) -> {
                        // Every preset found in this definition registry becomes one vehicle item
                        // in the tab.
                        DefinitionRegistry registry = VehicleData.get(true);
                        // Presets are sorted by the ordinal of their category and then by
                        // sortOrder. For two presets in the same category with sortOrder 2 and 1,
                        // the one with 1 is listed first. Presets equal on both keys keep the
                        // map's iteration order. Each preset key is passed to configurationFor,
                        // and the result becomes a fresh StoredVehicle inside a vehicle item.
                        registry.all(DefinitionType.PRESET).entrySet().stream()
                                .sorted(Comparator.<Map.Entry<ResourceLocation, VehiclePreset>>comparingInt(e -> e.getValue().category().ordinal())
                                        .thenComparingInt(e -> e.getValue().sortOrder()))
                                .forEach(entry -> output.accept(VehicleItem.create(
                                        StoredVehicle.fresh(entry.getValue().configurationFor(entry.getKey())))));
                    })
                    .build());

    /**
     * withTabsBefore uses VEHICLES.getId(), which is known from the register call without
     * resolving the holder.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> PARTS = TABS.register("parts",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.nortatra.parts"))
                    .icon(() -> new ItemStack(ModItems.ENGINE_BLOCK.get()))
                    .withTabsBefore(VEHICLES.getId())
                    .displayItems((parameters, output) -> {
                        output.accept(ModItems.AUTOMOTIVE_WORKBENCH.get());
                        output.accept(ModItems.GARAGE.get());
                        output.accept(ModItems.REFINERY.get());
                        output.accept(ModItems.WRENCH.get());
                        output.accept(ModItems.JERRYCAN.get());
                        // One extra jerrycan is added for each fuel definition, filled to
                        // CAPACITY_ML with that fuel, after the empty jerrycan above. With no fuel
                        // definitions, only the empty can appears.
                        VehicleData.get(true).all(DefinitionType.FUEL).keySet().forEach(fuel -> {
                            ItemStack can = new ItemStack(ModItems.JERRYCAN.get());
                            JerrycanItem.setContents(can, new FuelContents(fuel, JerrycanItem.CAPACITY_ML));
                            output.accept(can);
                        });
                        output.accept(ModItems.ENGINE_OIL.get());
                        output.accept(ModItems.COOLANT.get());
                        output.accept(ModItems.REPAIR_KIT.get());
                        output.accept(ModItems.TIRE_SET.get());
                        output.accept(ModItems.BRAKE_PADS.get());
                        output.accept(ModItems.CAR_BATTERY_CHARGER.get());
                        output.accept(ModItems.BAUXITE_ORE.get());
                        output.accept(ModItems.DEEPSLATE_BAUXITE_ORE.get());
                        output.accept(ModItems.STEEL_BLOCK.get());
                        // Materials come last, in the iteration order of ModItems.MATERIALS.
                        ModItems.MATERIALS.forEach(item -> output.accept(item.get()));
                    })
                    .build());

    private ModCreativeTabs() {
    }
}
