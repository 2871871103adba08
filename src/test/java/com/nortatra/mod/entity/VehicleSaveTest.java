/*
 * Tests, in the shared started game, how a vehicle entity answers damage sources, what pick-block
 * gives from one of its parts, and how its state survives saving, loading and the client copy.
 * Each test spawns Brisa preset vehicles in the overworld through spawn. used builds one with
 * paint, wear, diesel, an owner and the lock, and assertSameVehicle compares two entities on those
 * points. The game and its player are shared between tests, so cleanUp discards every vehicle in a
 * box around the origin and resets the creative and sneak flags that some tests set.
 */
package com.nortatra.mod.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.item.component.StoredVehicle;
import com.nortatra.mod.registry.ModDataComponents;
import com.nortatra.mod.registry.ModEntities;
import com.nortatra.mod.sim.VehicleComponent;
import com.nortatra.mod.vehicle.VehicleConfiguration;

import net.minecraft.client.main.Main;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageScaling;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** V7 attacks and pick-block; V8 saving and loading, spawn data and the configuration payload. */
class VehicleSaveTest {
    private static final ResourceLocation BRISA = ResourceLocation.fromNamespaceAndPath("nortatra", "brisa");
    private static final ResourceLocation DIESEL = ResourceLocation.fromNamespaceAndPath("nortatra", "diesel");

    private final Main game = StartedGame.GAME;
    private final ServerLevel level = game.server.overworld();

    private static VehicleConfiguration brisa() {
        // Looks up the Brisa preset definition and asks it for the configuration keyed by the same
        // id, so every spawned vehicle and every fresh stored vehicle here starts from one
        // configuration.
        return VehicleData.get(false).get(DefinitionType.PRESET, BRISA).configurationFor(BRISA);
    }

    /** A damage source of the vanilla damage type with that name, as the game's registry holds it. */
    private static DamageSource source(String type, Entity entity) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE,
                ResourceLocation.fromNamespaceAndPath("minecraft", type));
        // The holder carries the vanilla key with a new DamageType (scaling NEVER, exhaustion
        // 0.1), so any check the vehicle makes against the key sees the named vanilla type.
        return new DamageSource(new Holder.Reference<>(key, new DamageType(type, DamageScaling.NEVER, 0.1f)), entity);
    }

    private VehicleEntity spawn(double x) {
        // Vehicles sit at y 0 and z 40.5 and differ only in x, so a test that spawns several (0.5,
        // 6.5, 12.5) keeps them six blocks apart.
        VehicleEntity vehicle = VehicleEntity.create(level, StoredVehicle.fresh(brisa()), x, 0, 40.5, 0f);
        // Adding the entity to the level is what lets cleanUp and the client find it later.
        level.addFreshEntity(vehicle);
        return vehicle;
    }

    @AfterEach
    void cleanUp() {
        // The box reaches 64 blocks each way, which covers every spawn point used here.
        level.getEntitiesOfClass(VehicleEntity.class, new AABB(-64, -64, -64, 64, 64, 64)).forEach(Entity::discard);
        game.player.getAbilities().instabuild = false;
        game.player.setShiftKeyDown(false);
    }

    @Test
    void aPlayersAttackOnlyTellsThemToUseTheWrenchUnlessACreativeManagerSneaks() {
        VehicleEntity vehicle = spawn(0.5);
        // Without creative and sneak, a player's hit of 6 returns false and leaves health at 1.0;
        // the player gets the wrench hint instead.
        assertFalse(vehicle.hurt(source("player_attack", game.player), 6f));
        assertEquals(Component.translatable("nortatra.message.use_wrench").getString(),
                game.player.messages.get(game.player.messages.size() - 1).getString());
        assertEquals(1.0, vehicle.condition().overallHealth(), 1e-9);
        assertFalse(vehicle.isRemoved());

        game.player.getAbilities().instabuild = true;
        game.player.setShiftKeyDown(true);
        // With instabuild and sneak both on, even a hit of 1 removes the vehicle outright.
        assertTrue(vehicle.hurt(source("player_attack", game.player), 1f));
        assertTrue(vehicle.isRemoved());
    }

    @Test
    void explosionsAndHitsFromAnEntityAreFrontImpactsOtherDamageIsIgnored() {
        VehicleEntity blasted = spawn(0.5);
        // An explosion with no entity is handled as a front impact: the radiator loses health
        // while the exhaust keeps 1.0.
        assertTrue(blasted.hurt(source("explosion", null), 4f));
        assertTrue(blasted.condition().health(VehicleComponent.RADIATOR) < 1.0);
        assertEquals(1.0, blasted.condition().health(VehicleComponent.EXHAUST));

        VehicleEntity struck = spawn(6.5);
        ItemEntity thrown = new ItemEntity(level, 6.5, 1, 43, ItemStack.EMPTY);
        assertTrue(struck.hurt(source("thrown", thrown), 4f));
        // The thrown item's hit of 4 must leave exactly the same health map as the explosion of 4,
        // which shows both sources take the same front-impact path.
        assertEquals(blasted.condition().healthView(), struck.condition().healthView());

        VehicleEntity walled = spawn(12.5);
        // in_wall is not one of the handled sources, so hurt returns false and nothing is worn.
        assertFalse(walled.hurt(source("in_wall", null), 4f));
        assertEquals(1.0, walled.condition().overallHealth(), 1e-9);
    }

    @Test
    void pickBlockOnAPartGivesAFreshVehicleItem() {
        VehicleEntity vehicle = spawn(0.5);
        // Owner and a worn engine are set first to show that the picked item ignores both.
        vehicle.setOwner(game.player.getUUID());
        vehicle.condition().setHealth(VehicleComponent.ENGINE, 0.2);
        ItemStack picked = vehicle.getParts()[0].getPickResult();
        // The item holds a fresh stored vehicle of the preset, not the entity's current state.
        assertEquals(StoredVehicle.fresh(brisa()), picked.get(ModDataComponents.STORED_VEHICLE.get()));
    }

    /** A vehicle with a paint, a worn engine, diesel, an owner and the lock on. */
    private VehicleEntity used() {
        VehicleEntity vehicle = spawn(0.5);
        vehicle.setConfiguration(brisa().withPaint(0x123456));
        vehicle.condition().setHealth(VehicleComponent.ENGINE, 0.4);
        // 45 litres of diesel is the amount assertSameVehicle checks, so that helper only fits
        // vehicles built here.
        vehicle.condition().tank.add(DIESEL, 45.0);
        vehicle.setOwner(game.player.getUUID());
        vehicle.locked = true;
        return vehicle;
    }

    private static void assertSameVehicle(VehicleEntity expected, VehicleEntity actual) {
        assertEquals(expected.configuration(), actual.configuration());
        assertEquals(expected.condition().healthView(), actual.condition().healthView());
        assertEquals(45.0, actual.condition().tank.total(), 1e-9);
        assertEquals(DIESEL, actual.condition().tank.dominantFuel());
        assertEquals(expected.owner(), actual.owner());
        assertTrue(actual.isLocked());
    }

    @Test
    void aSavedVehicleLoadsIntoANewEntityWithItsState() {
        VehicleEntity vehicle = used();
        // Gear 2 is set before saving so the test can check that it survives both the load and the
        // first tick.
        vehicle.dynamics().gear = 2;
        // saveWithoutId writes the state without the entity type id, and a bare entity made by the
        // constructor reads it back through load.
        CompoundTag tag = vehicle.saveWithoutId(new CompoundTag());
        VehicleEntity loaded = new VehicleEntity(ModEntities.VEHICLE.get(), level);
        loaded.load(tag);
        assertSameVehicle(vehicle, loaded);
        assertEquals(vehicle.position(), loaded.position());
        level.addFreshEntity(loaded);
        // A player who rejoins the world in the car is put back in it as soon as it loads, before it ticks.
        game.player.startRiding(loaded, true);
        assertEquals(game.player, loaded.driver());
        game.player.stopRiding();
        // After one server tick the loaded entity has its vehicle(), and the gear and 45 litres
        // still match the saved tag.
        game.server.tick();
        assertNotNull(loaded.vehicle());
        assertEquals(2, loaded.dynamics().gear, "the saved gear stays engaged");
        assertEquals(45.0, loaded.condition().tank.total(), 1e-9);

        // Saved fuller than its chassis holds: the resolve spills only the excess.
        tag.getCompound("Condition").getCompound("Tank").getCompound("Fuels").putDouble(DIESEL.toString(), 60.0);
        // The same tag is reused, so only the diesel amount differs from the first load.
        VehicleEntity overfilled = new VehicleEntity(ModEntities.VEHICLE.get(), level);
        overfilled.load(tag);
        level.addFreshEntity(overfilled);
        game.server.tick();
        // 60 litres saved come back as 45 after the first tick: 15 litres are spilled and the rest
        // is kept.
        assertEquals(45.0, overfilled.condition().tank.total(), 1e-9);
    }

    @Test
    void theClientMirrorIsMadeFromSpawnDataAndFollowsConfigPayloads() {
        VehicleEntity vehicle = used();
        // One client tick lets the client receive the spawn, and clientEntity then gives the
        // client's copy of this entity.
        game.minecraft.tick();
        VehicleEntity mirror = (VehicleEntity) game.minecraft.getConnection().clientEntity(vehicle);
        assertTrue(mirror.level().isClientSide);
        assertSameVehicle(vehicle, mirror);
        assertNotNull(mirror.vehicle());

        // No tick runs between the server change and the check, so the mirror must show the new
        // paint as soon as the configuration is set.
        vehicle.setConfiguration(brisa().withPaint(0xABCDEF));
        assertEquals(0xABCDEF, mirror.configuration().paint());
    }
}
