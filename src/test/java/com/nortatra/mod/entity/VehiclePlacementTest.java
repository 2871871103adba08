/*
 * Tests placing a vehicle item on the ground and using the placed vehicle's seats. useOnGround
 * puts a stack in the player's hand and calls the item's useOn against the top of the block under
 * (x, z). use imitates the game's entity click by trying interactAt and falling back to interact.
 * The same cleanUp runs before and after each test, so every test starts from one state: no
 * vehicles or walls, an empty hand, survival mode, yaw 0, position (0.5, 0, 0.5). Configurations
 * come from the brisa preset in the loaded definitions.
 */
package com.nortatra.mod.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.item.VehicleItem;
import com.nortatra.mod.item.component.StoredVehicle;
import com.nortatra.mod.vehicle.ComponentSlot;
import com.nortatra.mod.vehicle.VehicleConfiguration;
import com.nortatra.mod.vehicle.VehicleNames;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** V1 placing a vehicle item, its name and tooltip; V2 mounting, seats, lock and dismounting. */
class VehiclePlacementTest {
    private static final ResourceLocation BRISA = ResourceLocation.fromNamespaceAndPath("nortatra", "brisa");
    private static final ResourceLocation NOPE = ResourceLocation.fromNamespaceAndPath("nortatra", "nope");
    /** A block in the way of a placement, and one at the driver's door of the seated vehicle. */
    private static final List<BlockPos> WALLS = List.of(new BlockPos(21, 0, 4), new BlockPos(11, 0, 0));

    private final Main game = StartedGame.GAME;
    private final ServerLevel level = game.server.overworld();
    /**
     * Set only by other(), so cleanUp removes a second player only in tests that created one.
     */
    private ServerPlayer other;

    private static VehicleConfiguration brisa() {
        // Tests compare these results with equals, so separate calls must yield equal
        // configurations.
        return VehicleData.get(false).get(DefinitionType.PRESET, BRISA).configurationFor(BRISA);
    }

    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // With an empty tooltip context and the normal flag, the lines are the item's own hover
        // text, read as plain strings.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    private List<VehicleEntity> vehicles() {
        return level.getEntitiesOfClass(VehicleEntity.class, new AABB(-64, -64, -64, 64, 64, 64));
    }

    /** The player right-clicks the top of the stone block under (x, z) with the stack in hand. */
    private InteractionResult useOnGround(ItemStack stack, int x, int z) {
        game.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit is on the UP face of the block at y -1, the ground under y 0, at (x + 0.5, z +
        // 0.5).
        BlockHitResult hit = new BlockHitResult(new Vec3(x + 0.5, 0, z + 0.5), Direction.UP, new BlockPos(x, -1, z), false);
        return stack.getItem().useOn(new UseOnContext(game.player, InteractionHand.MAIN_HAND, hit));
    }

    private static String lastMessage(Player player) {
        return player.messages.get(player.messages.size() - 1).getString();
    }

    private VehicleEntity spawnAt10() {
        // A fresh Brisa at (10.5, 0, 0.5) with yaw 0, which the seat and door offsets below are
        // measured from.
        VehicleEntity vehicle = VehicleEntity.create(level, StoredVehicle.fresh(brisa()), 10.5, 0, 0.5, 0f);
        level.addFreshEntity(vehicle);
        return vehicle;
    }

    @BeforeEach
    @AfterEach
    void cleanUp() {
        game.player.stopRiding();
        // Running cleanUp both before and after keeps a failed test from leaving vehicles, walls
        // or a riding player for the next one.
        vehicles().forEach(VehicleEntity::discard);
        WALLS.forEach(pos -> level.removeBlock(pos, false));
        if (other != null) {
            game.server.removePlayer(other);
        }
        game.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.player.getAbilities().instabuild = false;
        // Yaw 0 and position (0.5, 0, 0.5) are the starting pose that the placement and dismount
        // expectations assume.
        game.player.setYRot(0f);
        game.player.setPos(0.5, 0, 0.5);
    }

    @Test
    void placingOnTheGroundSpawnsAClaimedVehicleFacingThePlayerAndUsesTheItem() {
        // The player's yaw of 90 must become the vehicle's yaw.
        game.player.setYRot(90f);
        ItemStack stack = VehicleItem.create(StoredVehicle.fresh(brisa()));
        // CONSUME plus an emptied stack shows that placement outside creative uses up the item.
        assertEquals(InteractionResult.CONSUME, useOnGround(stack, 20, 3));
        assertTrue(stack.isEmpty());
        VehicleEntity vehicle = vehicles().get(0);
        // The vehicle is centred on the clicked block column at y 0: (20.5, 0, 3.5).
        assertEquals(new Vec3(20.5, 0, 3.5), vehicle.position());
        assertEquals(90f, vehicle.getYRot());
        assertEquals(game.player.getUUID(), vehicle.owner());
        assertEquals(brisa(), vehicle.configuration());
        assertNotNull(vehicle.vehicle());
    }

    @Test
    void creativeKeepsTheItemAndAnOwnedItemKeepsItsOwner() {
        // With instabuild set, placing leaves the stack at count 1.
        game.player.getAbilities().instabuild = true;
        UUID owner = UUID.randomUUID();
        // An owner already in the stored data is kept rather than replaced by the placing player.
        ItemStack stack = VehicleItem.create(new StoredVehicle(brisa(), new CompoundTag(), Optional.of(owner)));
        assertEquals(InteractionResult.CONSUME, useOnGround(stack, 20, 3));
        assertEquals(1, stack.getCount());
        assertEquals(owner, vehicles().get(0).owner());
    }

    @Test
    void noRoomOrUnknownPartsKeepTheItemAndSaySo() {
        // Stone at (21, 0, 4), beside the target at (20, 3), makes the placement fail with the
        // no-space message.
        level.setBlockAndUpdate(WALLS.get(0), Blocks.STONE.defaultBlockState());
        ItemStack stack = VehicleItem.create(StoredVehicle.fresh(brisa()));
        assertEquals(InteractionResult.FAIL, useOnGround(stack, 20, 3));
        assertEquals(Component.translatable("nortatra.message.no_space").getString(), lastMessage(game.player));

        // At (30, 3), away from the wall, the failure comes from the unknown engine. The message
        // names slot and id, as "engine nortatra:nope".
        ItemStack unknown = VehicleItem.create(StoredVehicle.fresh(brisa().withPart(ComponentSlot.ENGINE, NOPE)));
        assertEquals(InteractionResult.FAIL, useOnGround(unknown, 30, 3));
        assertEquals(Component.translatable("nortatra.message.unknown_parts", "engine " + NOPE).getString(), lastMessage(game.player));
        // Both failed stacks keep their single item, and no vehicle was placed.
        assertEquals(List.of(1, 1), List.of(stack.getCount(), unknown.getCount()));
        assertEquals(List.of(), vehicles());
    }

    @Test
    void nameAndTooltipShowSpecsAndCondition() {
        ItemStack fresh = VehicleItem.create(StoredVehicle.fresh(brisa()));
        assertEquals(VehicleNames.vehicle(brisa()).getString(), fresh.getItem().getName(fresh).getString());
        // A fresh item shows four tooltip lines. A vehicle turned back into an item adds a fifth,
        // the condition line.
        assertEquals(4, tooltip(fresh).size(), tooltip(fresh).toString());

        VehicleEntity vehicle = VehicleEntity.create(level, StoredVehicle.fresh(brisa()), 0, 0, 0, 0f);
        vehicle.condition().tank.add(ResourceLocation.fromNamespaceAndPath("nortatra", "diesel"), 20.0);
        vehicle.condition().odometer = 12345;
        List<String> lines = tooltip(vehicle.toItem());
        assertEquals(5, lines.size(), lines.toString());
        // Traced arguments: 100 for this fresh vehicle, "20.0" from the 20 added, the tank
        // capacity rounded, and odometer 12345 shown as "12.3", that is 12345 / 1000 to one
        // decimal.
        assertEquals(Component.translatable("nortatra.tooltip.condition", 100, "20.0",
                Math.round(vehicle.vehicle().chassis.fuelTank()), "12.3").getString(), lines.get(4));

        ItemStack broken = VehicleItem.create(StoredVehicle.fresh(brisa().withPart(ComponentSlot.ENGINE, NOPE)));
        // An unresolvable configuration shows only the unresolved notice in place of the usual
        // lines.
        assertEquals(List.of(Component.translatable("nortatra.tooltip.unresolved").getString()), tooltip(broken));
    }

    /** The game's right-click on an entity: interactAt with the hit relative to it, then interact. */
    private static InteractionResult use(VehicleEntity vehicle, ServerPlayer player, Vec3 hit) {
        InteractionResult at = vehicle.interactAt(player, hit, InteractionHand.MAIN_HAND);
        // PASS from interactAt falls through to interact; any other result is returned unchanged.
        return at != InteractionResult.PASS ? at : vehicle.interact(player, InteractionHand.MAIN_HAND);
    }

    private ServerPlayer other() {
        other = new ServerPlayer(level, "Other");
        game.server.addPlayer(other);
        return other;
    }

    @Test
    void firstPlayerDrivesSecondTakesTheSeatNearestTheClickAndBothLeaveByTheirDoor() {
        VehicleEntity vehicle = spawnAt10();
        // At yaw 0 the driver's door (seat x -0.37) is on the world +X side.
        assertEquals(InteractionResult.CONSUME, use(vehicle, game.player, new Vec3(0.9, 0.5, 0)));
        assertEquals(game.player, vehicle.driver());
        // The second click, at (-0.4, 0.5, -0.9), picks seat index 3 for the other player.
        assertEquals(InteractionResult.CONSUME, use(vehicle, other(), new Vec3(-0.4, 0.5, -0.9)));
        assertEquals(3, vehicle.seatOf(other));

        other.stopRiding();
        // With no wall in the way, the passenger exits to (10.5 - 1.35, 0, 0.5 - 0.95) = (9.15, 0,
        // -0.45).
        assertEquals(new Vec3(10.5 - 1.35, 0, 0.5 - 0.95), other.position());
        // Stone at (11, 0, 0) blocks the driver's door, so the driver is set down at (9.15, 0,
        // 0.4) on the far side instead.
        level.setBlockAndUpdate(WALLS.get(1), Blocks.STONE.defaultBlockState());
        game.player.stopRiding();
        assertEquals(new Vec3(10.5 - 1.35, 0, 0.5 - 0.1), game.player.position());
    }

    @Test
    void aLockedVehicleRefusesStrangersButNotItsOwner() {
        VehicleEntity vehicle = spawnAt10();
        // With an owner set and the lock on, the stranger's click fails, mounts nothing and shows
        // the locked message.
        vehicle.setOwner(game.player.getUUID());
        vehicle.locked = true;
        assertEquals(InteractionResult.FAIL, use(vehicle, other(), new Vec3(0.9, 0.5, 0)));
        assertNull(other.getVehicle());
        assertEquals(Component.translatable("nortatra.message.locked").getString(), lastMessage(other));
        // The owner still boards, and a click at (0.9, 0.5, -1) picks seat 2.
        assertEquals(InteractionResult.CONSUME, use(vehicle, game.player, new Vec3(0.9, 0.5, -1)));
        assertEquals(2, vehicle.seatOf(game.player));
    }
}
