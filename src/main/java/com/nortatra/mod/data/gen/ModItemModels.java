package com.nortatra.mod.data.gen;

import com.nortatra.mod.registry.ModItems;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

/** Item models: every item gets the standard flat "generated" model
 *  pointing at a texture under textures/item/ of the same name. */
public class ModItemModels extends ItemModelProvider {

    public ModItemModels(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, "nortatra", existingFileHelper);
    }

    @Override
    protected void registerModels() {
        // Every MATERIALS entry gets a flat model, so each needs a texture of the same name under
        // textures/item/.
        ModItems.MATERIALS.forEach(item -> flat(item.getId()));

        flat(ModItems.VEHICLE.getId());
        flat(ModItems.JERRYCAN.getId());
        flat(ModItems.WRENCH.getId());
        flat(ModItems.ENGINE_OIL.getId());
        flat(ModItems.COOLANT.getId());
        flat(ModItems.REPAIR_KIT.getId());
        flat(ModItems.TIRE_SET.getId());
        flat(ModItems.BRAKE_PADS.getId());
        flat(ModItems.CAR_BATTERY_CHARGER.getId());
    }

    private void flat(ResourceLocation id) {
        // Only the path is kept, e.g. nortatra:wrench becomes model item/wrench with texture
        // nortatra:item/wrench.
        withExistingParent(id.getPath(), mcLoc("item/generated"))
                .texture("layer0", modLoc("item/" + id.getPath()));
    }
}
