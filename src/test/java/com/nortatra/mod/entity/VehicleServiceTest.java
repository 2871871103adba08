/*
 * Tests the item interactions a player has with a vehicle: refuelling from a jerrycan, the
 * maintenance items, wrench diagnostics and pick-up, a dye repaint and the lock toggle. Each test
 * respawns one Brisa through the vehicle spawn command after discarding the others. use puts a
 * stack in the main hand, sets sneaking and calls interact as a click would, and said compares the
 * last chat message with a translation. A second player, Stranger, stands for someone who does not
 * own the vehicle. cleanUp clears vehicles, sneaking, creative mode, the hand and the inventory of
 * the shared player so no test leaks into the next.
 */
package com.nortatra.mod.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.item.component.FuelContents;
import com.nortatra.mod.item.component.StoredVehicle;
import com.nortatra.mod.registry.ModDataComponents;
import com.nortatra.mod.registry.ModItems;
import com.nortatra.mod.sim.ConditionState;
import com.nortatra.mod.sim.VehicleComponent;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.registries.DeferredItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** V6: jerrycan, maintenance items, wrench, dye and bare hands used on a vehicle in the started game. */
class VehicleServiceTest {
    private static final ResourceLocation DIESEL = ResourceLocation.fromNamespaceAndPath("nortatra", "diesel");
    private final Main game = StartedGame.GAME;
    /**
     * JUnit builds a new test instance for each test by default, so each test gets its own
     * Stranger.
     */
    private final ServerPlayer stranger = new ServerPlayer(game.server.overworld(), "Stranger");

    private List<VehicleEntity> vehicles() {
        return game.server.overworld().getEntitiesOfClass(VehicleEntity.class, new AABB(-64, -64, -64, 64, 64, 64));
    }

    private VehicleEntity spawn() {
        // Discarding first means the list holds only the newly spawned vehicle, so get(0) is the
        // one the command just made.
        vehicles().forEach(VehicleEntity::discard);
        game.command("vehicle spawn nortatra:brisa");
        return vehicles().get(0);
    }

    /** The player holds the stack, sneaking or not, and uses it on the vehicle as the game does. */
    private InteractionResult use(Player player, VehicleEntity vehicle, ItemStack stack, boolean sneak) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.setShiftKeyDown(sneak);
        // Only the main hand is used, so the stack set just above is the one the vehicle sees.
        return vehicle.interact(player, InteractionHand.MAIN_HAND);
    }

    /** The player's last message is the given translation with these arguments. */
    private void said(Player player, String key, Object... args) {
        // The arguments must be passed as the message formats them, e.g. the strings "3.2" and
        // "45.0" rather than numbers.
        assertEquals(Component.translatable(key, args).getString(),
                player.messages.get(player.messages.size() - 1).getString());
    }

    @AfterEach
    void cleanUp() {
        vehicles().forEach(VehicleEntity::discard);
        game.player.setShiftKeyDown(false);
        game.player.getAbilities().instabuild = false;
        game.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.player.getInventory().clearContent();
    }

    @Test
    void jerrycanRefuelsUpToTheRoomLeftAndKeepsTheRest() {
        VehicleEntity vehicle = spawn();
        ConditionState condition = vehicle.condition();
        condition.tank.clear();
        // The tank is left with room for exactly 3.2 litres.
        condition.tank.add(DIESEL, condition.tank.capacity() - 3.2);
        ItemStack can = new ItemStack(ModItems.JERRYCAN.get());
        can.set(ModDataComponents.FUEL_CONTENTS.get(), new FuelContents(DIESEL, 5000));

        assertEquals(InteractionResult.CONSUME, use(game.player, vehicle, can, false));
        // The can starts at 5000 ml; 3.2 litres (3200 ml) go into the tank, so 1800 ml stay in the
        // can.
        assertEquals(1800, can.get(ModDataComponents.FUEL_CONTENTS.get()).millilitres());
        said(game.player, "nortatra.message.refuelled", "3.2", "45.0", "45");
        // With the tank full the can fails, says tank_full and keeps its 1800 ml.
        assertEquals(InteractionResult.FAIL, use(game.player, vehicle, can, false));
        said(game.player, "nortatra.message.tank_full");
        assertEquals(1800, can.get(ModDataComponents.FUEL_CONTENTS.get()).millilitres());
        condition.tank.clear();
        // With an empty tank the whole 1800 ml goes in as 1.8 litres.
        assertEquals(InteractionResult.CONSUME, use(game.player, vehicle, can, false));
        assertEquals(1.8, condition.tank.total(), 1e-9);
        // An emptied can loses its fuel component entirely instead of keeping a zero amount.
        assertFalse(can.has(ModDataComponents.FUEL_CONTENTS.get()));
        assertEquals(InteractionResult.FAIL, use(game.player, vehicle, can, false));
        said(game.player, "nortatra.message.jerrycan_empty");
    }

    /**
     * Runs one maintenance item through its cycle: refused on a fresh vehicle, then accepted once
     * wear has been applied, checked with the given predicate.
     */
    private void service(DeferredItem<?> item, Consumer<ConditionState> wear, Predicate<ConditionState> serviced) {
        VehicleEntity vehicle = spawn();
        // A full stack of the item's default size lets the last check tell whether one item was
        // used.
        int count = item.get().getDefaultMaxStackSize();
        ItemStack stack = new ItemStack(item.get(), count);
        assertEquals(InteractionResult.FAIL, use(game.player, vehicle, stack, false), item.getId().toString());
        said(game.player, "nortatra.message.maintenance_not_needed");
        wear.accept(vehicle.condition());
        assertEquals(InteractionResult.CONSUME, use(game.player, vehicle, stack, false), item.getId().toString());
        assertTrue(serviced.test(vehicle.condition()), item.getId().toString());
        // Items with durability take 8 points of damage per service; the others lose one from the
        // stack.
        assertTrue(stack.isDamageableItem() ? stack.getDamageValue() == 8 : stack.getCount() == count - 1,
                item.getId().toString());
    }

    @Test
    void eachMaintenanceItemServicesOnlyWhatIsWorn() {
        // Engine oil restores both quality and level, though only quality was worn.
        service(ModItems.ENGINE_OIL, c -> c.oilQuality = 0.5, c -> c.oilQuality == 1.0 && c.oilLevel == 1.0);
        service(ModItems.COOLANT, c -> c.coolantLevel = 0.3, c -> c.coolantLevel == 1.0);
        // A tire set restores both axles when only the rear was worn.
        service(ModItems.TIRE_SET, c -> c.treadRear = 0.9, c -> c.treadRear == 1.0 && c.treadFront == 1.0);
        service(ModItems.BRAKE_PADS, c -> c.brakePadFront = 0.2, c -> c.brakePadFront == 1.0);
        // The charger raises the battery from 0.2 to 0.7, not to full.
        service(ModItems.CAR_BATTERY_CHARGER, c -> c.battery = 0.2, c -> Math.abs(c.battery - 0.7) < 1e-9);
        service(ModItems.REPAIR_KIT, c -> {
            // The lambda ignores its argument and wears the vehicle through commands. A fresh
            // vehicle damaged by 0.4 reads 0.6 in the wrench test, so here transmission drops to
            // 0.3 and engine to 0.5; one kit leaves them at 0.7 and 0.6.
            game.command("vehicle damage transmission 0.7");
            game.command("vehicle damage engine 0.5");
        }, c -> Math.abs(c.health(VehicleComponent.TRANSMISSION) - 0.7) < 1e-9
                && Math.abs(c.health(VehicleComponent.ENGINE) - 0.6) < 1e-9);
    }

    @Test
    void wrenchShowsDiagnosticsAndSneakWrenchPicksUpTheOwnersVehicle() {
        VehicleEntity vehicle = spawn();
        game.command("vehicle damage engine 0.4");
        // Counting messages first lets the test read only the lines the wrench adds.
        int before = game.player.messages.size();
        ItemStack wrench = new ItemStack(ModItems.WRENCH.get());
        assertEquals(InteractionResult.CONSUME, use(game.player, vehicle, wrench, false));
        List<String> lines = game.player.messages.stream().skip(before).map(Component::getString).toList();
        assertEquals(Component.translatable("nortatra.diagnostics.header", vehicle.getDisplayName()).getString(),
                lines.get(0));
        // The engine, worn by 0.4, shows as 60% on some diagnostics line.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith(": 60%")), lines.toString());
        // The fuel line comes last in the diagnostics.
        assertEquals(Component.translatable("nortatra.diagnostics.fuel", "45.0", "45", "0.0").getString(),
                lines.get(lines.size() - 1));

        // A stranger's sneaking wrench cannot pick up the vehicle and is told it is not the owner.
        assertEquals(InteractionResult.FAIL, use(stranger, vehicle, new ItemStack(ModItems.WRENCH.get()), true));
        said(stranger, "nortatra.message.not_owner");
        stranger.setShiftKeyDown(false);
        assertTrue(stranger.startRiding(vehicle));
        // Even the owner cannot pick up the vehicle while someone rides it.
        assertEquals(InteractionResult.FAIL, use(game.player, vehicle, wrench, true));
        said(game.player, "nortatra.message.occupied");
        stranger.stopRiding();

        // With the vehicle empty, the owner's sneaking wrench removes it, costs the wrench one
        // point of durability and puts a vehicle item in the inventory.
        assertEquals(InteractionResult.CONSUME, use(game.player, vehicle, wrench, true));
        assertTrue(vehicle.isRemoved());
        assertEquals(1, wrench.getDamageValue());
        ItemStack item = game.player.getInventory().items.stream()
                .filter(s -> s.is(ModItems.VEHICLE.get())).findFirst().orElseThrow();
        StoredVehicle stored = item.get(ModDataComponents.STORED_VEHICLE.get());
        assertEquals(vehicle.configuration(), stored.configuration());
        assertEquals(game.player.getUUID(), stored.owner().orElseThrow());
        ConditionState kept = new ConditionState(40.0);
        // Reading the stored condition into a new ConditionState shows the pick-up kept the worn
        // engine at 0.6.
        kept.load(stored.condition());
        assertEquals(0.6, kept.health(VehicleComponent.ENGINE), 1e-9);
    }

    @Test
    void sneakingWithDyeRepaintsAndWithAnythingElseLocksClaimingAnUnownedVehicle() {
        VehicleEntity vehicle = spawn();
        // The DyeItem is made directly with a red colour, and the stack of two shows whether one
        // dye is used.
        ItemStack dye = new ItemStack(new DyeItem(DyeColor.RED, new Item.Properties()), 2);
        assertEquals(InteractionResult.FAIL, use(stranger, vehicle, dye, true));
        said(stranger, "nortatra.message.not_owner");
        assertEquals(InteractionResult.CONSUME, use(game.player, vehicle, dye, true));
        // The paint becomes red dye's colour and one dye is used up.
        assertEquals(0xB02E26, vehicle.configuration().paint());
        assertEquals(1, dye.getCount());
        game.player.getAbilities().instabuild = true;
        // In creative mode the repaint leaves the stack at one.
        assertEquals(InteractionResult.CONSUME, use(game.player, vehicle, dye, true));
        assertEquals(1, dye.getCount());

        vehicle.setOwner(null);
        // With no owner, a stranger's sneaking use with an empty hand claims the vehicle and locks
        // it.
        assertEquals(InteractionResult.CONSUME, use(stranger, vehicle, ItemStack.EMPTY, true));
        assertEquals(stranger.getUUID(), vehicle.owner());
        assertTrue(vehicle.isLocked());
        assertEquals(InteractionResult.CONSUME,
                use(stranger, vehicle, new ItemStack(ModItems.STEEL_INGOT.get()), true));
        assertFalse(vehicle.isLocked());
        said(stranger, "nortatra.message.unlock");

        vehicle.setOwner(game.player.getUUID());
        // Once the vehicle belongs to the player again, the stranger's sneaking use is refused and
        // the lock stays off.
        assertEquals(InteractionResult.FAIL, use(stranger, vehicle, ItemStack.EMPTY, true));
        said(stranger, "nortatra.message.not_owner");
        assertFalse(vehicle.isLocked());
    }
}
