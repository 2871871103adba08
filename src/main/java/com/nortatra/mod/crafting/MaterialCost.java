/*
 * Computes material bills for a whole vehicle or a single part, and pays them from a machine's
 * item handler plus an optional player inventory. forVehicle and forPart flatten part materials
 * into one list and pass it to merge, which combines equal ingredients and applies the cost
 * multiplier. hasAll checks a bill against both stores, and consume then removes it, taking from
 * machine slots first. consume checks nothing itself, so it depends on hasAll having passed for
 * the same handler, slot count and inventory.
 */
package com.nortatra.mod.crafting;

import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.definition.VehiclePart;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * What a vehicle or a single part costs, gathered from the parts' materials and scaled
 * by a multiplier.
 */
public final class MaterialCost {

    /**
     * Holds only static helpers.
     */
    private MaterialCost() {}

    /**
     * The full material list for a vehicle: the chassis plus every chosen component,
     * with one differential per driven axle.
     */
    public static List<SizedIngredient> forVehicle(ResolvedVehicle vehicle,
                                                   List<SizedIngredient> extra,
                                                   double multiplier) {
        List<SizedIngredient> all = new ArrayList<>();
        // Counts driven axles as 0, 1 or 2. An all-wheel-drive vehicle pays for the differential
        // twice, and a vehicle that drives neither axle pays nothing for it.
        int drivenAxles = (vehicle.drivesFront ? 1 : 0) + (vehicle.drivesRear ? 1 : 0);

        add(all, vehicle.chassis, 1);
        add(all, vehicle.engine, 1);
        add(all, vehicle.transmission, 1);
        add(all, vehicle.differential, drivenAxles);
        add(all, vehicle.suspension, 1);
        add(all, vehicle.brakes, 1);
        add(all, vehicle.wheels, 1);
        add(all, vehicle.tires, 1);
        add(all, vehicle.steering, 1);
        add(all, vehicle.electronics, 1);
        add(all, vehicle.exhaust, 1);
        // Extra ingredients join the list before merging, so they combine with matching part
        // materials and are scaled by the same multiplier.
        all.addAll(extra);

        return merge(all, multiplier);
    }

    /** Cost of a single part. */
    public static List<SizedIngredient> forPart(VehiclePart part, double multiplier) {
        return merge(part.materials(), multiplier);
    }

    /**
     * Appends the part's whole material list once per repetition; a times value of 0 adds nothing.
     */
    private static void add(List<SizedIngredient> into, VehiclePart part, int times) {
        for (int i = 0; i < times; i++) {
            into.addAll(part.materials());
        }
    }

    /**
     * Adds together entries that wrap the same ingredient, then scales each count by the
     * multiplier, rounding up to at least one.
     */
    private static List<SizedIngredient> merge(List<SizedIngredient> entries, double multiplier) {
        Map<String, Ingredient> ingredients = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();

        for (SizedIngredient entry : entries) {
            // Keys each ingredient on its JSON encoding, so two equal ingredients created
            // separately share one entry. If encoding fails, the ingredient's toString is used
            // instead, which may keep equal ingredients apart.
            String key = Ingredient.CODEC.encodeStart(JsonOps.INSTANCE, entry.ingredient())
                    .result()
                    .map(JsonElement::toString)
                    .orElseGet(() -> entry.ingredient().toString());
            // The first ingredient object seen for a key is the one returned, and the linked maps
            // keep the result in first-seen order.
            ingredients.putIfAbsent(key, entry.ingredient());
            counts.merge(key, entry.count(), Integer::sum);
        }

        List<SizedIngredient> merged = new ArrayList<>();
        // Scaling happens after summing. For example, 1 + 1 of the same item with a multiplier of
        // 1.5 gives ceil(3.0) = 3, where scaling each entry separately would give 2 + 2 = 4. A
        // multiplier of 0 still charges 1 of each ingredient.
        counts.forEach((key, count) -> merged.add(new SizedIngredient(
                ingredients.get(key),
                Math.max(1, (int) Math.ceil(count * multiplier))
        )));
        return merged;
    }

    /**
     * How many of an ingredient are held between the machine slots and the player's own
     * inventory.
     */
    public static int available(SizedIngredient ingredient,
                                IItemHandler handler, int handlerSlots,
                                Inventory inventory) {
        // Adds up the full count of every matching stack in the first handlerSlots handler slots
        // and, when an inventory is given, in every player slot; the ingredient's own count plays
        // no part here.
        int total = 0;
        for (int slot = 0; slot < handlerSlots; slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (ingredient.ingredient().test(stack)) {
                total += stack.getCount();
            }
        }
        // A null inventory limits the search to the machine.
        if (inventory != null) {
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (ingredient.ingredient().test(stack)) {
                    total += stack.getCount();
                }
            }
        }
        return total;
    }

    /** True only when every required stack can actually be paid. */
    public static boolean hasAll(List<SizedIngredient> cost,
                                 IItemHandler handler, int handlerSlots,
                                 Inventory inventory) {
        for (SizedIngredient ingredient : cost) {
            // Each cost entry is checked against the stores on its own.
            if (available(ingredient, handler, handlerSlots, inventory) < ingredient.count()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the materials out. Machine slots are drawn from first, then the player's
     * inventory.
     */
    public static void consume(List<SizedIngredient> cost,
                               IItemHandler handler, int handlerSlots,
                               Inventory inventory) {
        for (SizedIngredient ingredient : cost) {
            // If the stores run short, both loops end with remaining still above zero and the
            // shortfall is not reported.
            int remaining = ingredient.count();

            for (int slot = 0; slot < handlerSlots && remaining > 0; slot++) {
                ItemStack stack = handler.getStackInSlot(slot);
                if (ingredient.ingredient().test(stack)) {
                    // Subtracts what extractItem actually returned rather than what was asked for,
                    // since a handler can hand back fewer items; passing false makes the
                    // extraction real, not simulated.
                    remaining -= handler.extractItem(slot, Math.min(remaining, stack.getCount()), false).getCount();
                }
            }

            if (inventory != null) {
                for (int slot = 0; slot < inventory.getContainerSize() && remaining > 0; slot++) {
                    ItemStack stack = inventory.getItem(slot);
                    if (ingredient.ingredient().test(stack)) {
                        int taken = Math.min(remaining, stack.getCount());
                        // Player stacks are shrunk in place, and setChanged below marks the
                        // inventory as modified once per ingredient.
                        stack.shrink(taken);
                        remaining -= taken;
                    }
                }
                inventory.setChanged();
            }
        }
    }
}
