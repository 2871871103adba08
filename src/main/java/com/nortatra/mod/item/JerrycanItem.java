/*
 * Models a fuel can whose whole state is one optional FuelContents component. setContents writes
 * that component, and every override reads it back to derive the name, bar, colour and tooltip. A
 * missing component means an empty can. Fuel details such as colour and octane are looked up by
 * the stored fuel id in the VehicleData registry each time they are shown.
 */
package com.nortatra.mod.item;

import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.item.component.FuelContents;
import com.nortatra.mod.registry.ModDataComponents;
import com.nortatra.mod.vehicle.VehicleNames;
import com.nortatra.mod.vehicle.definition.FuelDefinition;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

/**
 * A portable fuel container. It stores a single fuel kind with a
 * {@link FuelContents} data component; a stack without the component is an
 * empty can.
 *
 * <p>This class gives the can its identity — naming by contents, a fuel
 * colored bar, tooltip details, and the static {@link #setContents} to write
 * contents through.
 */
public class JerrycanItem extends Item
{
    /** Capacity, in millilitres — 20 litres. */
    public static final int CAPACITY_ML = 20_000;

    public JerrycanItem(Properties properties)
    {
        super(properties);
    }

    /**
     * Writes {@code contents} onto the can, or clears its contents when they
     * are {@code null} or empty. Clamps to {@link #CAPACITY_ML}.
     */
    public static void setContents(ItemStack stack, @Nullable FuelContents contents)
    {
        // Zero or negative amounts are treated like null, so a drained can loses the component and
        // reads as empty everywhere else instead of holding a 0 ml entry.
        if (contents == null || contents.millilitres() <= 0)
        {
            stack.remove(ModDataComponents.FUEL_CONTENTS.get());
        }
        else
        {
            // Overfill is cut to capacity: contents of 25,000 ml are stored as 20,000 ml.
            stack.set(ModDataComponents.FUEL_CONTENTS.get(),
                contents.withMillilitres(Math.min(CAPACITY_ML, contents.millilitres())));
        }
    }

    @Override
    public Component getName(ItemStack stack)
    {
        FuelContents contents = stack.get(ModDataComponents.FUEL_CONTENTS.get());
        // An empty can has its own name, and a filled one puts the fuel's display name into the
        // filled key.
        return contents == null
            ? Component.translatable("item.nortatra.jerrycan.empty")
            : Component.translatable("item.nortatra.jerrycan.filled",
                VehicleNames.part(DefinitionType.FUEL, contents.fuel()));
    }

    @Override
    public boolean isBarVisible(ItemStack stack)
    {
        return stack.has(ModDataComponents.FUEL_CONTENTS.get());
    }

    @Override
    public int getBarWidth(ItemStack stack)
    {
        FuelContents contents = stack.get(ModDataComponents.FUEL_CONTENTS.get());
        // Width is the fill fraction scaled to MAX_BAR_WIDTH and rounded, so 10,000 ml gives half
        // of MAX_BAR_WIDTH. The clamp keeps the result inside the bar even if a stack carries more
        // than capacity.
        return contents == null
            ? 0
            : Mth.clamp(Math.round((float) contents.millilitres() * MAX_BAR_WIDTH / CAPACITY_ML), 0, MAX_BAR_WIDTH);
    }

    @Override
    public int getBarColor(ItemStack stack)
    {
        FuelContents contents = stack.get(ModDataComponents.FUEL_CONTENTS.get());
        FuelDefinition fuel = contents == null
            ? null
            : VehicleData.get(true).get(DefinitionType.FUEL, contents.fuel());
        // Light grey is used both for an empty can and for a fuel id the registry does not know.
        return fuel == null ? 0xC0C0C0 : fuel.color();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
        List<Component> tooltip, TooltipFlag flag)
    {
        FuelContents contents = stack.get(ModDataComponents.FUEL_CONTENTS.get());
        if (contents != null)
        {
            // Shows the amount to one decimal against the whole-litre capacity, e.g. 12.5 of 20.
            tooltip.add(Component.translatable("nortatra.tooltip.litres",
                String.format("%.1f", contents.litres()), CAPACITY_ML / 1000)
                .withStyle(ChatFormatting.GRAY));

            FuelDefinition fuel = VehicleData.get(true).get(DefinitionType.FUEL, contents.fuel());
            if (fuel != null)
            {
                // Octane and cetane are each shown only when positive, so a fuel may list either,
                // both or neither.
                if (fuel.octane() > 0)
                {
                    tooltip.add(Component.translatable("nortatra.tooltip.octane", fuel.octane())
                        .withStyle(ChatFormatting.DARK_GRAY));
                }
                if (fuel.cetane() > 0)
                {
                    tooltip.add(Component.translatable("nortatra.tooltip.cetane", fuel.cetane())
                        .withStyle(ChatFormatting.DARK_GRAY));
                }
            }
        }
        // The usage hint is added for every can, including empty ones.
        tooltip.add(Component.translatable("nortatra.tooltip.jerrycan_usage")
            .withStyle(ChatFormatting.DARK_GRAY));
    }
}
