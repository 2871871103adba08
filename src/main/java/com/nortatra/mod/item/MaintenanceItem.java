/*
 * Defines maintenance items whose behaviour lives entirely in the Kind enum. Each constant
 * overrides apply to change a ConditionState in place and return a translated message, or return
 * null to signal that nothing changed. Every check uses a near-full threshold of 0.98 or 0.95, so
 * parts that are already almost perfect report null instead of being reset. The item itself only
 * carries its Kind and builds its tooltip key from it.
 */
package com.nortatra.mod.item;

import com.nortatra.mod.sim.ConditionState;
import com.nortatra.mod.sim.VehicleComponent;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

/**
 * Maintenance consumables. Each applies a flat, perfect-service effect to a
 * {@link ConditionState}; one class with a {@link Kind} selects the effect.
 *
 * <p>Each {@code apply} returns a feedback message, or {@code null} when the
 * item is not needed.
 */
public class MaintenanceItem extends Item
{
    /** The effect behind each item. */
    public enum Kind
    {
        ENGINE_OIL
        {
            @Override
            public Component apply(ConditionState condition)
            {
                // Skips only when both level and quality exceed 0.98; if either one is low, both
                // are reset to full.
                if (condition.oilLevel > 0.98 && condition.oilQuality > 0.98)
                {
                    return null;
                }
                condition.oilLevel = 1.0;
                condition.oilQuality = 1.0;
                return Component.translatable("nortatra.message.oil_changed");
            }
        },
        COOLANT
        {
            @Override
            public Component apply(ConditionState condition)
            {
                if (condition.coolantLevel > 0.98)
                {
                    return null;
                }
                condition.coolantLevel = 1.0;
                return Component.translatable("nortatra.message.coolant_topped");
            }
        },
        REPAIR_KIT
        {
            @Override
            public Component apply(ConditionState condition)
            {
                // Finds the component with the lowest health. The strict comparison means a tie
                // keeps the earliest constant in VehicleComponent order.
                VehicleComponent worst = null;
                for (VehicleComponent part : VehicleComponent.values())
                {
                    if (worst == null || condition.health(part) < condition.health(worst))
                    {
                        worst = part;
                    }
                }
                // worst is null here only when VehicleComponent declares no constants.
                if (worst == null || condition.health(worst) > 0.98)
                {
                    return null;
                }
                // The kit nurses the worst part back to usable and steadies
                // the rest a touch.
                for (VehicleComponent part : VehicleComponent.values())
                {
                    // Every part gains 0.1 and the worst gains 0.4 instead. For example, a worst
                    // part at 0.30 is passed to setHealth as 0.70, and another part at 0.90 is
                    // passed as 1.00.
                    condition.setHealth(part, condition.health(part) + (part == worst ? 0.4 : 0.1));
                }
                // The percentage is read back after setHealth, so it reports the value actually
                // stored, e.g. 0.70 shows as 70.
                return Component.translatable("nortatra.message.repaired",
                    worst.displayName(), Math.round(condition.health(worst) * 100));
            }
        },
        TIRE_SET
        {
            @Override
            public Component apply(ConditionState condition)
            {
                // The service is skipped only when both treads and the TIRES health are all above
                // 0.95; otherwise all three are reset to full.
                if (condition.treadFront > 0.95 && condition.treadRear > 0.95
                    && condition.health(VehicleComponent.TIRES) > 0.95)
                {
                    return null;
                }
                condition.treadFront = 1.0;
                condition.treadRear = 1.0;
                condition.setHealth(VehicleComponent.TIRES, 1.0);
                return Component.translatable("nortatra.message.tires_replaced");
            }
        },
        BRAKE_PADS
        {
            @Override
            public Component apply(ConditionState condition)
            {
                if (condition.brakePadFront > 0.95 && condition.brakePadRear > 0.95)
                {
                    return null;
                }
                condition.brakePadFront = 1.0;
                condition.brakePadRear = 1.0;
                return Component.translatable("nortatra.message.pads_replaced");
            }
        },
        BATTERY_CHARGE
        {
            @Override
            public Component apply(ConditionState condition)
            {
                if (condition.battery > 0.95)
                {
                    return null;
                }
                // Adds half a full charge, capped at full: 0.30 becomes 0.80 and shows 80, while
                // 0.70 becomes 1.0 and shows 100.
                condition.battery = Math.min(1.0, condition.battery + 0.5);
                return Component.translatable("nortatra.message.battery_charged",
                    Math.round(condition.battery * 100));
            }
        };

        /** Applies the effect, or returns {@code null} if not needed. */
        @Nullable
        public abstract Component apply(ConditionState condition);
    }

    /**
     * Fixed at construction, it selects which effect and tooltip this item uses.
     */
    private final Kind kind;

    public MaintenanceItem(Kind kind, Properties properties)
    {
        super(properties);
        this.kind = kind;
    }

    public Kind kind()
    {
        return kind;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
        TooltipFlag flag)
    {
        // The key is built from the enum name lowercased under Locale.ROOT, so BRAKE_PADS gives
        // nortatra.tooltip.maintenance.brake_pads whatever the default locale is.
        tooltip.add(Component.translatable("nortatra.tooltip.maintenance."
            + kind.name().toLowerCase(Locale.ROOT))
            .withStyle(ChatFormatting.GRAY));
    }
}
