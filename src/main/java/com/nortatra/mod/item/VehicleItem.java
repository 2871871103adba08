/*
 * Stores a whole vehicle in one StoredVehicle component that holds its configuration, saved
 * condition and optional owner. create builds such a stack. useOn resolves the configuration
 * against VehicleData, checks that the hull fits, sets an owner if none is present, spawns a
 * VehicleEntity and uses up the item. The tooltip resolves the configuration again, through
 * VehicleData.get(true), to show specs, while the name comes straight from the configuration. A
 * stack whose parts cannot be resolved is therefore still named but shows only a warning.
 */
package com.nortatra.mod.item;

import com.nortatra.mod.data.DefinitionRegistry;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.item.component.StoredVehicle;
import com.nortatra.mod.registry.ModDataComponents;
import com.nortatra.mod.registry.ModItems;
import com.nortatra.mod.sim.ConditionState;
import com.nortatra.mod.vehicle.ComponentSlot;
import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.VehicleConfiguration;
import com.nortatra.mod.vehicle.VehicleNames;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A stored vehicle: right-click the ground to place it as a
 * {@link VehicleEntity}.
 *
 * <p>The stack's {@link StoredVehicle} component carries the blueprint;
 * placing resolves it into a live entity and takes the item.
 */
public class VehicleItem extends Item
{
    public VehicleItem(Properties properties)
    {
        super(properties);
    }

    /** A vehicle stack holding {@code stored}. */
    public static ItemStack create(StoredVehicle stored)
    {
        ItemStack stack = new ItemStack(ModItems.VEHICLE.get());
        stack.set(ModDataComponents.STORED_VEHICLE.get(), stored);
        return stack;
    }

    @Override
    public InteractionResult useOn(UseOnContext context)
    {
        ItemStack stack = context.getItemInHand();
        StoredVehicle stored = stack.get(ModDataComponents.STORED_VEHICLE.get());
        Level level = context.getLevel();
        // Without the component there is nothing to place, so both client and server fail.
        if (stored == null)
        {
            return InteractionResult.FAIL;
        }
        // The client reports success without any checks; resolving, the space test and spawning
        // happen only on the server.
        if (level.isClientSide)
        {
            return InteractionResult.SUCCESS;
        }
        Player player = context.getPlayer();

        ResolvedVehicle.Result result =
            ResolvedVehicle.resolve(stored.configuration(), VehicleData.get(false));
        // Resolution gives either a vehicle or a list of missing names, which are joined with
        // commas into the chat message.
        if (result.vehicle().isEmpty())
        {
            // A configuration referencing unknown parts can't be placed —
            // name what is missing.
            if (player != null)
            {
                player.displayClientMessage(Component.translatable(
                    "nortatra.message.unknown_parts", String.join(", ", result.missing())), false);
            }
            return InteractionResult.FAIL;
        }
        ResolvedVehicle vehicle = result.vehicle().get();

        // The vehicle spawns in the block beside the clicked face, at the bottom centre of that
        // block. It faces the player's yaw, or 0 when there is no player.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        Vec3 spawn = Vec3.atBottomCenterOf(pos);
        float yaw = player != null ? player.getYRot() : 0.0f;

        // Room for the hull: the spawn footprint must be free of blocks.
        double half = Math.max(vehicle.body.size().width(), vehicle.body.size().length()) * 0.5;
        // The box reaches 0.6 of half the larger hull side in each direction, so width 2 and
        // length 4.5 give half 2.25 and a 2.7 by 2.7 square. It rises from 0.1 above the base to
        // the body height.
        AABB footprint = new AABB(
            spawn.x - half * 0.6, spawn.y + 0.1, spawn.z - half * 0.6,
            spawn.x + half * 0.6, spawn.y + vehicle.body.size().height(), spawn.z + half * 0.6);
        if (!level.noBlockCollision(null, footprint))
        {
            if (player != null)
            {
                // Passing true sends the text to the action bar instead of chat.
                player.displayClientMessage(
                    Component.translatable("nortatra.message.no_space"), true);
            }
            return InteractionResult.FAIL;
        }

        // An item that names no owner is claimed by the player who places it.
        StoredVehicle owned = stored.owner().isPresent() || player == null
            ? stored
            : new StoredVehicle(stored.configuration(), stored.condition(),
                Optional.of(player.getUUID()));
        // The entity is built from the copy that may have been given an owner; the stack's own
        // component is not rewritten.
        VehicleEntity entity = VehicleEntity.create(level, owned, spawn.x, spawn.y, spawn.z, yaw);
        ((ServerLevel) level).addFreshEntity(entity);
        // Players in creative mode (instabuild) keep the stack, while everyone else, and a
        // placement with no player, uses one up.
        if (player == null || !player.getAbilities().instabuild)
        {
            stack.shrink(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public Component getName(ItemStack stack)
    {
        StoredVehicle stored = stack.get(ModDataComponents.STORED_VEHICLE.get());
        // The stack is named from its configuration when the component is present, and otherwise
        // gets the plain item name.
        return stored == null ? super.getName(stack) : VehicleNames.vehicle(stored.configuration());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
        TooltipFlag flag)
    {
        StoredVehicle stored = stack.get(ModDataComponents.STORED_VEHICLE.get());
        if (stored == null)
        {
            return;
        }
        DefinitionRegistry registry = VehicleData.get(true);
        VehicleConfiguration config = stored.configuration();
        ResolvedVehicle.Result result = ResolvedVehicle.resolve(config, registry);
        // An unresolvable configuration shows only a red warning and no specs.
        if (result.vehicle().isEmpty())
        {
            tooltip.add(Component.translatable("nortatra.tooltip.unresolved")
                .withStyle(ChatFormatting.RED));
            return;
        }
        ResolvedVehicle vehicle = result.vehicle().get();

        // The preset's category reads as a tag above the specs.
        config.preset().map(id -> registry.get(DefinitionType.PRESET, id))
            .ifPresent(preset -> tooltip.add(preset.category().displayName()
                .copy().withStyle(ChatFormatting.GOLD)));
        // Power is converted from kW by 1.341, the kW-to-horsepower factor, so 150 kW shows as
        // 201. Torque is only rounded.
        tooltip.add(Component.translatable("nortatra.tooltip.engine",
            VehicleNames.slot(ComponentSlot.ENGINE, config),
            Math.round(vehicle.engine.peakPowerKw() * 1.341),
            Math.round(vehicle.engine.peakTorque())).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("nortatra.tooltip.transmission",
            VehicleNames.slot(ComponentSlot.TRANSMISSION, config),
            config.drivetrain().displayName()).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("nortatra.tooltip.mass",
            Math.round(vehicle.dryMass)).withStyle(ChatFormatting.GRAY));
        // Condition appears only when the stack carries saved condition data. A new ConditionState
        // sized to the chassis tank is loaded with that data to give overall health, the fuel in
        // the tank against the tank's capacity, and the odometer divided by 1000 to one decimal,
        // so 12,345 shows as 12.3.
        if (!stored.condition().isEmpty())
        {
            ConditionState condition = new ConditionState(vehicle.chassis.fuelTank());
            condition.load(stored.condition());
            tooltip.add(Component.translatable("nortatra.tooltip.condition",
                Math.round(condition.overallHealth() * 100),
                String.format("%.1f", condition.tank.total()),
                Math.round(vehicle.chassis.fuelTank()),
                String.format("%.1f", condition.odometer / 1000.0))
                .withStyle(ChatFormatting.DARK_GREEN));
        }
    }
}
