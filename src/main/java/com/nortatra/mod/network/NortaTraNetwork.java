/*
 * Registers every payload type with its codec and handler under one version. Client-to-server
 * packets are checked against the sender before anything is changed. Vehicle packets must name the
 * entity the player is riding. Workbench and garage packets must match the player's open menu and
 * position, and the player must be within eight blocks of that position. Server-to-client packets
 * are handed straight to ClientPayloadHandlers.
 */
package com.nortatra.mod.network;

import com.nortatra.mod.block.entity.GarageBlockEntity;
import com.nortatra.mod.block.entity.WorkbenchBlockEntity;
import com.nortatra.mod.client.ClientPayloadHandlers;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.menu.GarageMenu;
import com.nortatra.mod.menu.WorkbenchMenu;
import com.nortatra.mod.vehicle.ComponentSlot;
import com.nortatra.mod.vehicle.definition.Drivetrain;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Single registration point for the mod's network payloads and their handlers.
 */
public final class NortaTraNetwork {

    /**
     * Passed as the registrar version, so changing it changes the version both peers negotiate for
     * these payloads.
     */
    private static final String VERSION = "1";
    /**
     * Kept squared so it compares directly with distanceToSqr without a square root: 8 blocks
     * becomes 64.0.
     */
    private static final double MAX_INTERACTION_DISTANCE_SQR = 8.0 * 8.0;

    private NortaTraNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(VERSION);

        // Serverbound registrations; each handler below repeats its own checks before acting.
        registrar.playToServer(VehicleInputPayload.TYPE, VehicleInputPayload.STREAM_CODEC,
                NortaTraNetwork::handleInput);
        registrar.playToServer(VehicleControlPayload.TYPE, VehicleControlPayload.STREAM_CODEC,
                NortaTraNetwork::handleControl);
        registrar.playToServer(WorkbenchBuildPayload.TYPE, WorkbenchBuildPayload.STREAM_CODEC,
                NortaTraNetwork::handleBuild);
        registrar.playToServer(GarageActionPayload.TYPE, GarageActionPayload.STREAM_CODEC,
                NortaTraNetwork::handleGarage);

        // Clientbound payloads go straight to ClientPayloadHandlers; only the definitions handler
        // also receives the context.
        registrar.playToClient(VehicleStatePayload.TYPE, VehicleStatePayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandlers.state(payload));
        registrar.playToClient(VehicleConditionPayload.TYPE, VehicleConditionPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandlers.condition(payload));
        registrar.playToClient(VehicleConfigPayload.TYPE, VehicleConfigPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandlers.config(payload));
        registrar.playToClient(SyncDefinitionsPayload.TYPE, SyncDefinitionsPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandlers.definitions(payload, context));
    }

    private static void handleInput(VehicleInputPayload payload, IPayloadContext context) {
        // Input counts only when the sender rides a VehicleEntity whose id equals the payload's;
        // anything else is silently dropped.
        if (context.player() instanceof ServerPlayer player
                && player.getVehicle() instanceof VehicleEntity vehicle
                && vehicle.getId() == payload.entityId()) {
            vehicle.queueInput(player, payload);
        }
    }

    private static void handleControl(VehicleControlPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player
                && player.getVehicle() instanceof VehicleEntity vehicle
                && vehicle.getId() == payload.entityId()) {
            vehicle.handleControl(player, payload.control());
        }
    }

    private static void handleBuild(WorkbenchBuildPayload payload, IPayloadContext context) {
        // Rejects the packet unless a server player has a WorkbenchMenu open at exactly this
        // position and stands within 8 blocks of the block centre.
        if (!(context.player() instanceof ServerPlayer player)
                || !(player.containerMenu instanceof WorkbenchMenu menu)
                || !menu.pos().equals(payload.pos())
                || player.distanceToSqr(payload.pos().getCenter()) > MAX_INTERACTION_DISTANCE_SQR) {
            return;
        }
        // The menu can outlive its block, so the block entity is looked up again and nothing
        // happens if it is no longer a workbench.
        if (player.level().getBlockEntity(payload.pos()) instanceof WorkbenchBlockEntity workbench) {
            WorkbenchBlockEntity.BuildResult outcome = workbench.tryBuild(player, payload.configuration(),
                    payload.fuel(), payload.preset());
            // The result name lower-cased with Locale.ROOT, avoiding locale-dependent casing,
            // becomes a translation key: a constant ABC_DEF gives
            // "nortatra.workbench.result.abc_def", shown on the action bar.
            player.displayClientMessage(Component.translatable(
                    "nortatra.workbench.result." + outcome.name().toLowerCase(Locale.ROOT)), true);
        }
    }

    private static void handleGarage(GarageActionPayload payload, IPayloadContext context) {
        // Same four gates as the workbench handler, with GarageMenu as the required menu.
        if (!(context.player() instanceof ServerPlayer player)
                || !(player.containerMenu instanceof GarageMenu menu)
                || !menu.pos().equals(payload.pos())
                || player.distanceToSqr(payload.pos().getCenter()) > MAX_INTERACTION_DISTANCE_SQR) {
            return;
        }
        // Also stops if the block entity at the position is no longer a garage.
        if (!(player.level().getBlockEntity(payload.pos()) instanceof GarageBlockEntity garage)) {
            return;
        }
        // Only STORE ignores the index; each other action passes it on as the target entry.
        switch (payload.action()) {
            case STORE -> garage.storeNearby(player);
            case RETRIEVE -> garage.retrieve(player, payload.index());
            case SERVICE -> garage.service(player, payload.index());
            case PAINT -> {
                try {
                    // Parses the argument as unsigned hex and keeps the low 24 bits, e.g. "FF8800"
                    // gives 0xFF8800 and "1FF8800" also gives 0xFF8800. Non-hex text throws and
                    // the repaint is skipped.
                    garage.repaint(player, payload.index(), Integer.parseUnsignedInt(payload.argument(), 16) & 0xFFFFFF);
                } catch (NumberFormatException ignored) {
                }
            }
            case SWAP_PART -> {
                // The swap runs only when both the slot name and the part id parse, since each
                // parser returns null on bad input.
                ComponentSlot slot = parseSlot(payload.slot());
                ResourceLocation part = ResourceLocation.tryParse(payload.argument());
                if (slot != null && part != null) {
                    garage.swapPart(player, payload.index(), slot, part);
                }
            }
            case DRIVETRAIN -> {
                // Compares the argument with each drivetrain's serialized name; an unknown name
                // changes nothing.
                for (Drivetrain drivetrain : Drivetrain.values()) {
                    if (drivetrain.getSerializedName().equals(payload.argument())) {
                        garage.changeDrivetrain(player, payload.index(), drivetrain);
                    }
                }
            }
        }
    }

    /**
     * Looks up a slot by its serialized name and returns null when none matches, which
     * handleGarage checks.
     */
    private static ComponentSlot parseSlot(String name) {
        for (ComponentSlot slot : ComponentSlot.values()) {
            if (slot.getSerializedName().equals(name)) {
                return slot;
            }
        }
        return null;
    }
}
