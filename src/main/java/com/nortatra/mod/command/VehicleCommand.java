/*
 * Registers a permission-level-2 /vehicle command tree with Brigadier and implements each
 * subcommand as a static handler. Spawn builds a configuration from a preset id, may repaint it,
 * then creates, fuels and adds an entity; list prints every loaded preset. Info, repair, damage,
 * fuel and temperature first resolve one vehicle through target, which prefers the vehicle the
 * source rides and otherwise scores nearby ones by distance and facing. Reload re-applies the
 * currently selected data packs asynchronously. Handlers return 1 on success and 0 on a reported
 * failure, except list, which returns the preset count.
 */
package com.nortatra.mod.command;

import com.nortatra.mod.data.DefinitionRegistry;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.item.component.StoredVehicle;
import com.nortatra.mod.sim.ConditionState;
import com.nortatra.mod.sim.DynamicState;
import com.nortatra.mod.sim.SimMath;
import com.nortatra.mod.sim.VehicleComponent;
import com.nortatra.mod.vehicle.ComponentSlot;
import com.nortatra.mod.vehicle.VehicleConfiguration;
import com.nortatra.mod.vehicle.VehicleNames;
import com.nortatra.mod.vehicle.definition.NamedEnum;
import com.nortatra.mod.vehicle.definition.VehiclePreset;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** {@code /vehicle} — spawn, inspect, repair and adjust vehicles. */
public final class VehicleCommand {
    /**
     * Thrown by target when neither a ridden vehicle nor any vehicle in the search box is found,
     * which aborts the calling handler.
     */
    private static final SimpleCommandExceptionType NO_VEHICLE = new SimpleCommandExceptionType(
            Component.translatable("nortatra.command.no_vehicle"));
    /**
     * Thrown by spawn when the typed id has no preset in the loaded registry; suggestions are only
     * hints, so any id can be typed.
     */
    private static final SimpleCommandExceptionType UNKNOWN_PRESET = new SimpleCommandExceptionType(
            Component.translatable("nortatra.command.unknown_preset"));

    private VehicleCommand() {
    }

    /**
     * Brigadier checks the numeric ranges before a handler runs: damage amount 0 to 1, litres 0 to
     * 1000, celsius -40 to 200. Paint and fuel are optional trailing arguments that pass null when
     * absent. Suggestions query VehicleData at suggestion time, so presets and fuels loaded by a
     * later reload appear without re-registering.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("vehicle")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("spawn")
                        .then(Commands.argument("preset", ResourceLocationArgument.id())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                        VehicleData.get(false).all(DefinitionType.PRESET).keySet(), builder))
                                .executes(context -> spawn(context, null))
                                .then(Commands.argument("paint", StringArgumentType.word())
                                        .executes(context -> spawn(context,
                                                StringArgumentType.getString(context, "paint"))))))
                .then(Commands.literal("list").executes(VehicleCommand::list))
                .then(Commands.literal("info").executes(VehicleCommand::info))
                .then(Commands.literal("repair").executes(VehicleCommand::repair))
                .then(Commands.literal("damage")
                        .then(Commands.argument("component", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                        Arrays.stream(VehicleComponent.values())
                                                .map(NamedEnum::getSerializedName),
                                        builder))
                                .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0, 1))
                                        .executes(VehicleCommand::damage))))
                .then(Commands.literal("fuel")
                        .then(Commands.argument("litres", DoubleArgumentType.doubleArg(0, 1000))
                                .executes(context -> fuel(context, null))
                                .then(Commands.argument("fuel", ResourceLocationArgument.id())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                                VehicleData.get(false).all(DefinitionType.FUEL).keySet(), builder))
                                        .executes(context -> fuel(context,
                                                ResourceLocationArgument.getId(context, "fuel"))))))
                .then(Commands.literal("temperature")
                        .then(Commands.argument("celsius", DoubleArgumentType.doubleArg(-40, 200))
                                .executes(VehicleCommand::temperature)))
                .then(Commands.literal("reload").executes(VehicleCommand::reload)));
    }

    /**
     * A null paint keeps the preset's own colour.
     */
    private static int spawn(CommandContext<CommandSourceStack> context, String paint)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ResourceLocation id = ResourceLocationArgument.getId(context, "preset");
        VehiclePreset preset = VehicleData.get(false).get(DefinitionType.PRESET, id);
        if (preset == null) {
            throw UNKNOWN_PRESET.create();
        }
        VehicleConfiguration configuration = preset.configurationFor(id);
        if (paint != null) {
            try {
                // The word is read as hex with an optional leading '#': "#ff8800" becomes "ff8800"
                // and parses to 16746496. The unsigned parse also accepts eight digits such as
                // "ffffffff", which comes out as a negative int.
                configuration = configuration.withPaint(Integer.parseUnsignedInt(
                        paint.startsWith("#") ? paint.substring(1) : paint, 16));
            } catch (NumberFormatException e) {
                // Anything that is not hex reports bad_colour and returns 0 before an entity is
                // created.
                source.sendFailure(Component.translatable("nortatra.command.bad_colour", paint));
                return 0;
            }
        }

        Vec3 position = source.getPosition();
        float yaw = source.getRotation().y;
        ServerLevel level = source.getLevel();
        // The entity is placed at the source's position and faces its yaw, taken from the y
        // component of the rotation.
        VehicleEntity vehicle = VehicleEntity.create(level, StoredVehicle.fresh(configuration),
                position.x, position.y, position.z, yaw);
        // A null vehicle() is reported as unresolved, and the entity is never added to the level.
        if (vehicle.vehicle() == null) {
            source.sendFailure(Component.translatable("nortatra.tooltip.unresolved"));
            return 0;
        }
        // Adds the preset's fuel in an amount equal to the chassis fuelTank() value.
        vehicle.condition().tank.add(preset.fuel(), vehicle.vehicle().chassis.fuelTank());
        vehicle.condition().engineTemp = 60;
        // Only a player source becomes owner; console and command-block spawns stay unowned.
        if (source.getEntity() instanceof ServerPlayer player) {
            vehicle.setOwner(player.getUUID());
        }
        // Fuel, temperature and owner are all set before the entity is added to the level.
        level.addFreshEntity(vehicle);

        source.sendSuccess(() -> Component.translatable("nortatra.command.spawned",
                VehicleNames.vehicle(preset.configurationFor(id))), true);
        return 1;
    }

    /**
     * Sends a gold header with the preset count, then one line per preset with its category in
     * grey. The count is also the return value, so a caller that stores the command result
     * receives the number of presets.
     */
    private static int list(CommandContext<CommandSourceStack> context) {
            DefinitionRegistry registry = VehicleData.get(false);
            context.getSource().sendSuccess(
                    () -> Component.translatable("nortatra.command.list_header", registry.count(DefinitionType.PRESET))
                            .withStyle(ChatFormatting.GOLD),
                    false);
            // Sorting compares the full id string, namespace first, so "a:z" comes before "b:a".
            registry.all(DefinitionType.PRESET).entrySet().stream()
                    .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                    .forEach(entry ->
                            context.getSource().sendSuccess(() -> Component.literal(" " + entry.getKey() + " ")
                                    .append(Component.literal("(")
                                            .append(entry.getValue().category().displayName())
                                            .append(")").withStyle(ChatFormatting.GRAY)), false));
            return registry.count(DefinitionType.PRESET);
    }

    /**
     * Prints the display name, then one line per component slot with the named part and its raw
     * part value, then one line of motion state and one line of wear state.
     */
    private static int info(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        VehicleEntity vehicle = target(context.getSource());
        CommandSourceStack source = context.getSource();
        VehicleConfiguration config = vehicle.configuration();

        source.sendSuccess(() -> vehicle.getDisplayName().copy().withStyle(ChatFormatting.GOLD), false);
        for (ComponentSlot slot : ComponentSlot.values()) {
            source.sendSuccess(() -> Component.literal(" ").append(slot.displayName()).append(": ")
                    .append(VehicleNames.slot(slot, config))
                    .append(Component.literal(" [" + config.part(slot) + "]").withStyle(ChatFormatting.DARK_GRAY)),
                    false);
        }
        ConditionState c = vehicle.condition();
        DynamicState s = vehicle.dynamics();
        // Locale.ROOT keeps '.' as the decimal mark on any server locale. The factor 3.6 turns
        // metres per second into km/h: a forward speed of 10 shows as 36.0 km/h.
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                        " speed %.1f km/h, rpm %.0f, gear %d, clutch %.2f, boost %.2f bar, yaw rate %.3f rad/s",
                        s.forwardSpeed() * 3.6, s.rpm(), s.gear, s.clutch, s.boost, s.yawRate))
                .withStyle(ChatFormatting.AQUA), false);
        // Oil, coolant and battery are fractions shown as percent, so 0.75 prints as 75%; the
        // doubled %% prints a literal percent sign.
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                        " engine %s %.1f°C, fuel %.1f/%.0f L, oil %.0f%%, coolant %.0f%%, battery %.0f%%,"
                                + " tyres %.0f/%.0f°C, brakes %.0f/%.0f°C",
                        c.running ? "on" : "off", c.engineTemp, c.tank.total(), c.tank.capacity(),
                        c.oilLevel * 100, c.coolantLevel * 100, c.battery * 100,
                        c.tireTempFront, c.tireTempRear, c.brakeTempFront, c.brakeTempRear))
                .withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    private static int repair(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        VehicleEntity vehicle = target(context.getSource());
        // The true flag also broadcasts the confirmation to other operators.
        vehicle.condition().repairAll();
        context.getSource().sendSuccess(() -> Component.translatable("nortatra.command.repaired"), true);
        return 1;
    }

    /**
     * The component word is not limited to the suggestions, so the lookup is a linear match on
     * serialized names. An unmatched name falls through to unknown_component and returns 0.
     */
    private static int damage(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        VehicleEntity vehicle = target(context.getSource());
        String name = StringArgumentType.getString(context, "component");
        double amount = DoubleArgumentType.getDouble(context, "amount");
        for (VehicleComponent component : VehicleComponent.values()) {
            if (component.getSerializedName().equals(name)) {
                vehicle.condition().damage(component, amount);
                context.getSource().sendSuccess(() -> Component.translatable("nortatra.command.damaged",
                        component.displayName(), Math.round(vehicle.condition().health(component) * 100)), true);
                return 1;
            }
        }
        context.getSource().sendFailure(Component.translatable("nortatra.command.unknown_component", name));
        return 0;
    }

    /**
     * Replaces the tank contents with a single fuel instead of topping it up.
     */
    private static int fuel(CommandContext<CommandSourceStack> context, ResourceLocation fuelId)
            throws CommandSyntaxException {
        VehicleEntity vehicle = target(context.getSource());
        double litres = DoubleArgumentType.getDouble(context, "litres");
        ConditionState c = vehicle.condition();
        // Without an explicit id the tank's dominant fuel is reused. A null result, or an id the
        // registry lacks, reports unknown_fuel and leaves the tank unchanged.
        ResourceLocation fuel = fuelId != null ? fuelId : c.tank.dominantFuel();
        if (fuel == null || VehicleData.get(false).get(DefinitionType.FUEL, fuel) == null) {
            context.getSource().sendFailure(Component.translatable("nortatra.command.unknown_fuel"));
            return 0;
        }
        // Clearing first means the tank ends up holding only this fuel. The message then reports
        // tank.total() rather than the requested litres.
        c.tank.clear();
        c.tank.add(fuel, litres);
        context.getSource().sendSuccess(() -> Component.translatable("nortatra.command.fuelled",
                String.format(Locale.ROOT, "%.1f", c.tank.total()), VehicleNames.part(DefinitionType.FUEL, fuel)), true);
        return 1;
    }

    private static int temperature(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        VehicleEntity vehicle = target(context.getSource());
        double celsius = DoubleArgumentType.getDouble(context, "celsius");
        // The argument is already limited to -40 to 200, so the clamp in the message never changes
        // it; 95.6 shows as 96.
        vehicle.condition().engineTemp = celsius;
        context.getSource().sendSuccess(() -> Component.translatable("nortatra.command.temperature",
                Math.round(SimMath.clamp(celsius, -40, 200))), true);
        return 1;
    }

    private static int reload(CommandContext<CommandSourceStack> context) {
        MinecraftServer server = context.getSource().getServer();
        // Reuses the currently selected pack ids, so the same packs are read again.
        Collection<String> packs = server.getPackRepository().getSelectedIds();
        context.getSource().sendSuccess(
                () -> Component.translatable("nortatra.command.reloading"), true);
        // reloadResources runs asynchronously, and the handler returns 1 before it finishes. A
        // later failure reaches the source through exceptionally, which returns null so the future
        // completes normally.
        server.reloadResources(packs).exceptionally(error -> {
            context.getSource().sendFailure(Component.literal(error.getMessage()));
            return null;
        });
        return 1;
    }

    /** The vehicle the source is riding, or else the nearby one (within 12 blocks) best matching its look direction. */
    private static VehicleEntity target(CommandSourceStack source) throws CommandSyntaxException {
        // A ridden vehicle wins outright, regardless of distance or facing.
        if (source.getEntity() != null && source.getEntity().getVehicle() instanceof VehicleEntity riding) {
            return riding;
        }
        // Without an entity, as from the console, the eye is the source position and the look is
        // zero. The facing term then drops out and the nearest vehicle wins.
        Vec3 eye = source.getEntity() != null ? source.getEntity().getEyePosition() : source.getPosition();
        Vec3 look = source.getEntity() != null ? source.getEntity().getLookAngle() : Vec3.ZERO;
        // The search box is a cube reaching 12 blocks from the eye on each axis, so its corners
        // lie further than 12 blocks away in a straight line.
        return source.getLevel().getEntitiesOfClass(VehicleEntity.class,
                        new AABB(eye, eye).inflate(12))
                .stream()
                .min(Comparator.comparingDouble(vehicle -> {
                    Vec3 to = vehicle.position().subtract(eye);
                    // The score is distance minus 6 times the cosine between the look direction
                    // and the direction to the vehicle. A vehicle 8 blocks straight ahead scores 8
                    // - 6 = 2, and one 4 blocks straight behind scores 4 + 6 = 10, so the lowest
                    // score, the one ahead, is chosen.
                    return to.length() - to.normalize().dot(look) * 6;
                }))
                .orElseThrow(NO_VEHICLE::create);
    }
}
