/*
 * Handles a player's use of a held item on a vehicle, choosing a jerrycan refuel, a maintenance
 * item, the wrench (sneaking picks up the vehicle, otherwise a diagnostics report) or, while
 * sneaking, a dye repaint. Item types are tested in that order, and anything else passes. On the
 * client most branches return success at once without touching vehicle state, and only the server
 * changes the condition, paint, ownership or inventory. The server then shows the result in the
 * action bar and plays a sound at the vehicle. Ownership-gated actions go through the vehicle's
 * canManage check.
 */
package com.nortatra.mod.entity;

import com.nortatra.mod.item.JerrycanItem;
import com.nortatra.mod.item.MaintenanceItem;
import com.nortatra.mod.item.WrenchItem;
import com.nortatra.mod.item.component.FuelContents;
import com.nortatra.mod.registry.ModDataComponents;
import com.nortatra.mod.registry.ModSounds;
import com.nortatra.mod.sim.ConditionState;
import com.nortatra.mod.sim.VehicleComponent;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;

/**
 * Player interactions with a vehicle: refuelling, maintenance, diagnostics,
 * repainting, locking, and picking it up with the wrench.
 */
final class VehicleInteractions {
    private VehicleInteractions() {
    }

    /** Dispatches a held item use. */
    static InteractionResult useItem(VehicleEntity vehicle, Player player, InteractionHand hand, ItemStack stack) {
        // An empty hand returns PASS, so the interaction falls through to whatever handles a
        // bare-hand use.
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        if (stack.getItem() instanceof JerrycanItem) {
            return refuel(vehicle, player, stack);
        }
        if (stack.getItem() instanceof MaintenanceItem maintenance) {
            // The client only reports success; the condition change and the item cost happen on
            // the server.
            if (vehicle.level().isClientSide) {
                return InteractionResult.SUCCESS;
            }
            // A null message means the item had nothing to do, in which case it is not consumed.
            Component message = maintenance.kind().apply(vehicle.condition);
            if (message == null) {
                player.displayClientMessage(Component.translatable("nortatra.message.maintenance_not_needed"), true);
                return InteractionResult.FAIL;
            }
            player.displayClientMessage(message, true);
            vehicle.level().playSound(null, vehicle.getX(), vehicle.getY(), vehicle.getZ(), ModSounds.WRENCH.get(),
                    SoundSource.PLAYERS, 0.8f, 1.0f);
            // Creative players keep the item. Damageable items lose 8 durability from the hand
            // that used them, and others are consumed one at a time.
            if (!player.getAbilities().instabuild) {
                if (stack.isDamageableItem()) {
                    stack.hurtAndBreak(8, player,
                            hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                } else {
                    stack.shrink(1);
                }
            }
            return InteractionResult.CONSUME;
        }
        if (stack.getItem() instanceof WrenchItem) {
            if (vehicle.level().isClientSide) {
                return InteractionResult.SUCCESS;
            }
            if (player.isSecondaryUseActive()) {
                return pickUp(vehicle, player, hand, stack);
            }
            showDiagnostics(vehicle, player);
            return InteractionResult.CONSUME;
        }
        // Without sneaking, a dye falls through to the final PASS.
        if (stack.getItem() instanceof DyeItem dye && player.isSecondaryUseActive()) {
            if (vehicle.level().isClientSide) {
                return InteractionResult.SUCCESS;
            }
            if (!vehicle.canManage(player)) {
                player.displayClientMessage(Component.translatable("nortatra.message.not_owner"), true);
                return InteractionResult.FAIL;
            }
            // The new paint is the dye colour's texture diffuse colour.
            vehicle.setConfiguration(vehicle.configuration().withPaint(dye.getDyeColor().getTextureDiffuseColor()));
            vehicle.level().playSound(null, vehicle.getX(), vehicle.getY(), vehicle.getZ(), SoundEvents.DYE_USE,
                    SoundSource.PLAYERS, 1.0f, 1.0f);
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    private static InteractionResult refuel(VehicleEntity vehicle, Player player, ItemStack stack) {
        FuelContents contents = stack.get(ModDataComponents.FUEL_CONTENTS.get());
        // This check runs on both sides so the client also returns FAIL, but only the server shows
        // the message, so it appears once.
        if (contents == null || contents.millilitres() <= 0) {
            if (!vehicle.level().isClientSide) {
                player.displayClientMessage(Component.translatable("nortatra.message.jerrycan_empty"), true);
            }
            return InteractionResult.FAIL;
        }
        if (vehicle.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        double space = vehicle.condition.tank.space();
        // Less than 0.05 litres of free space counts as full.
        if (space < 0.05) {
            player.displayClientMessage(Component.translatable("nortatra.message.tank_full"), true);
            return InteractionResult.FAIL;
        }
        // Caps the pour at the free space. For example, 20 litres in the can and 7.5 litres free
        // pours 7.5 litres.
        double litres = Math.min(contents.litres(), space);
        double added = vehicle.condition.tank.add(contents.fuel(), litres);
        // Subtracts what the tank actually accepted, rounded to millilitres: 20000 − 7500 leaves
        // 12500. Zero or less clears the can's contents.
        int remaining = contents.millilitres() - (int) Math.round(added * 1000.0);
        JerrycanItem.setContents(stack, remaining > 0 ? contents.withMillilitres(remaining) : null);
        player.displayClientMessage(Component.translatable("nortatra.message.refuelled",
                String.format(Locale.ROOT, "%.1f", added),
                String.format(Locale.ROOT, "%.1f", vehicle.condition.tank.total()),
                String.format(Locale.ROOT, "%.0f", vehicle.condition.tank.capacity())), true);
        vehicle.level().playSound(null, vehicle.getX(), vehicle.getY(), vehicle.getZ(), ModSounds.REFUEL.get(),
                SoundSource.PLAYERS, 0.9f, 1.0f);
        return InteractionResult.CONSUME;
    }

    /** Sneak-use with the wrench: the vehicle becomes an item again. */
    private static InteractionResult pickUp(VehicleEntity vehicle, Player player, InteractionHand hand,
            ItemStack wrench) {
        // Both refusals happen before the item is created, so a failed pickup changes nothing.
        if (!vehicle.canManage(player)) {
            player.displayClientMessage(Component.translatable("nortatra.message.not_owner"), true);
            return InteractionResult.FAIL;
        }
        if (vehicle.isVehicle()) {
            player.displayClientMessage(Component.translatable("nortatra.message.occupied"), true);
            return InteractionResult.FAIL;
        }
        // If the inventory cannot take the item, it is dropped at the player instead, so the
        // vehicle is never lost.
        ItemStack body = vehicle.toItem();
        if (!player.getInventory().add(body)) {
            player.drop(body, false);
        }
        vehicle.level().playSound(null, vehicle.getX(), vehicle.getY(), vehicle.getZ(), ModSounds.WRENCH.get(),
                SoundSource.PLAYERS, 1.0f, 0.8f);
        // The wrench loses 1 durability, and the entity is removed only after its item has been
        // handed over.
        wrench.hurtAndBreak(1, player,
                hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        vehicle.discard();
        return InteractionResult.CONSUME;
    }

    /** Toggles the lock. An unowned vehicle is first claimed by the player. */
    static InteractionResult toggleLock(VehicleEntity vehicle, Player player) {
        if (vehicle.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // Claiming comes before the permission check, so the first player to toggle an unowned
        // vehicle becomes its owner and passes that check.
        if (vehicle.owner() == null) {
            vehicle.setOwner(player.getUUID());
        }
        if (!vehicle.canManage(player)) {
            player.displayClientMessage(Component.translatable("nortatra.message.not_owner"), true);
            return InteractionResult.FAIL;
        }
        vehicle.locked = !vehicle.locked;
        player.displayClientMessage(
                Component.translatable(vehicle.locked ? "nortatra.message.lock" : "nortatra.message.unlock"), true);
        vehicle.level().playSound(null, vehicle.getX(), vehicle.getY(), vehicle.getZ(),
                ModSounds.LIGHT_SWITCH.get(), SoundSource.PLAYERS, 0.8f, vehicle.locked ? 0.8f : 1.2f);
        return InteractionResult.CONSUME;
    }

    private static void showDiagnostics(VehicleEntity vehicle, Player player) {
        player.sendSystemMessage(Component.translatable("nortatra.diagnostics.header",
                vehicle.getDisplayName()).withStyle(ChatFormatting.GOLD));
        for (VehicleComponent component : VehicleComponent.values()) {
            double health = vehicle.condition.health(component);
            // Health above 0.75 is green and above 0.4 is yellow; exactly 0.75 shows yellow and
            // exactly 0.4 shows red.
            ChatFormatting color = health > 0.75 ? ChatFormatting.GREEN
                    : health > 0.4 ? ChatFormatting.YELLOW : ChatFormatting.RED;
            // Health is shown as a rounded percentage, so 0.876 reads 88%.
            player.sendSystemMessage(Component.literal(" ")
                    .append(component.displayName()).append(": ")
                    .append(Component.literal(Math.round(health * 100) + "%").withStyle(color)));
        }
        ConditionState condition = vehicle.condition;
        // Each fluid and the battery are fractions that are multiplied by 100 and rounded for
        // display.
        player.sendSystemMessage(Component.translatable("nortatra.diagnostics.fluids",
                Math.round(condition.oilLevel * 100),
                Math.round(condition.oilQuality * 100),
                Math.round(condition.coolantLevel * 100),
                Math.round(condition.battery * 100))
                .withStyle(ChatFormatting.GRAY));
        player.sendSystemMessage(Component.translatable("nortatra.diagnostics.wear",
                Math.round(condition.treadFront * 100), Math.round(condition.treadRear * 100),
                Math.round(condition.brakePadFront * 100), Math.round(condition.brakePadRear * 100),
                Math.round(condition.clutchLife * 100))
                .withStyle(ChatFormatting.GRAY));
        // Tank contents show one decimal and capacity none. The odometer is divided by 1000 and
        // shown to one decimal, so 12345 reads 12.3.
        player.sendSystemMessage(Component.translatable("nortatra.diagnostics.fuel",
                String.format(Locale.ROOT, "%.1f", condition.tank.total()),
                String.format(Locale.ROOT, "%.0f", condition.tank.capacity()),
                String.format(Locale.ROOT, "%.1f", condition.odometer / 1000.0))
                .withStyle(ChatFormatting.GRAY));
    }
}
