package com.nortatra.mod.client.screen;

import com.nortatra.mod.data.DefinitionRegistry;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.vehicle.ComponentSlot;
import com.nortatra.mod.vehicle.VehicleConfiguration;
import com.nortatra.mod.vehicle.definition.ChassisDefinition;
import com.nortatra.mod.vehicle.definition.Drivetrain;
import com.nortatra.mod.vehicle.definition.EngineCycle;
import com.nortatra.mod.vehicle.definition.EngineDefinition;
import com.nortatra.mod.vehicle.definition.EngineFuel;
import com.nortatra.mod.vehicle.definition.FuelCategory;
import com.nortatra.mod.vehicle.definition.FuelDefinition;
import com.nortatra.mod.vehicle.definition.SteeringDefinition;
import com.nortatra.mod.vehicle.definition.SuspensionDefinition;
import com.nortatra.mod.vehicle.definition.TireDefinition;
import com.nortatra.mod.vehicle.definition.TransmissionDefinition;
import com.nortatra.mod.vehicle.definition.VehicleClass;
import com.nortatra.mod.vehicle.definition.WheelDefinition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The hand-picked configuration driven by the wizard: one part per {@link ComponentSlot}, the
 * drivetrain and the fuel, all keyed by the ids the registries define.
 *
 * <p>Availability comes from the definitions themselves: a part is offered only if its
 * vehicle-class list names the chosen chassis's class. Engines are checked against the chassis
 * engine bay and torque limit, transmissions against the engine's torque, and tires against the
 * chosen wheels' diameter.
 *
 * <p>Changing a choice repairs the other picks rather than clearing them: a part that no longer
 * fits is replaced with the slot's first option. Changing the chassis resets the drivetrain to the
 * first one the new chassis lists.
 */
public final class CustomBuild {

    /**
     * The wizard's screens, in order. {@link #REVIEW} sits past the end, so {@link #step}{@code ==
     * }{@link #REVIEW} is the confirmation screen. The composite steps carry no {@link
     * Step#slot()}: they map onto the configuration's drivetrain and fuel rather than a part.
     */
    public enum Step {
        /**
         * Order matters beyond display. ENGINE comes before FUEL and TRANSMISSION, and WHEELS
         * before TIRES, because those filters read the earlier pick. PART_STEPS, and therefore
         * repair(), follow this order too.
         */
        CHASSIS(ComponentSlot.CHASSIS),
        ENGINE(ComponentSlot.ENGINE),
        FUEL(null),
        TRANSMISSION(ComponentSlot.TRANSMISSION),
        DRIVETRAIN(null),
        DIFFERENTIAL(ComponentSlot.DIFFERENTIAL),
        SUSPENSION(ComponentSlot.SUSPENSION),
        BRAKES(ComponentSlot.BRAKES),
        WHEELS(ComponentSlot.WHEELS),
        TIRES(ComponentSlot.TIRES),
        STEERING(ComponentSlot.STEERING),
        ELECTRONICS(ComponentSlot.ELECTRONICS),
        EXHAUST(ComponentSlot.EXHAUST);

        private final ComponentSlot slot;

        Step(ComponentSlot slot) {
            this.slot = slot;
        }

        public ComponentSlot slot() {
            return slot;
        }

        public Component title() {
            // Slotless steps fall back to keys such as nortatra.slot.fuel. Locale.ROOT keeps the
            // lowercasing independent of the user's locale.
            return slot != null ? slot.displayName()
                    : Component.translatable("nortatra.slot." + name().toLowerCase(Locale.ROOT));
        }
    }

    public static final List<Step> STEPS = List.of(Step.values());
    /** Every step that picks a part - the slots {@link #options} and {@link #repair} act on. */
    public static final List<ComponentSlot> PART_STEPS =
            STEPS.stream().map(Step::slot).filter(Objects::nonNull).toList();
    /** The review step's index - one past the last selection step. */
    public static final int REVIEW = STEPS.size();

    private final Map<ComponentSlot, ResourceLocation> chosen = new EnumMap<>(ComponentSlot.class);
    private Drivetrain drivetrain;
    private ResourceLocation fuel;
    private int paint = 0xB0B4B8;
    private int step;

    private static DefinitionRegistry registry() {
        return VehicleData.get(true);
    }

    public int step() { return step; }

    /** The selection step the wizard is on, or {@code null} once {@link #step} is at {@link #REVIEW}. */
    public Step currentStep() {
        // step may equal REVIEW, one past the last index, so it is checked before indexing.
        return step < STEPS.size() ? STEPS.get(step) : null;
    }

    /** The part picked at {@link #currentStep()}, or {@code null} on the composite or review steps. */
    public ComponentSlot currentSlot() {
        Step current = currentStep();
        return current == null ? null : current.slot();
    }

    /** Whether the confirmation screen is showing rather than a selection step. */
    public boolean isReview() {
        return step >= REVIEW;
    }

    public void goTo(int target) {
        // Clamped into 0..REVIEW. With thirteen steps, goTo(-1) lands on 0 and goTo(99) on 13, the
        // review screen.
        step = Math.max(0, Math.min(REVIEW, target));
    }

    public Optional<ResourceLocation> get(ComponentSlot slot) {
        return Optional.ofNullable(chosen.get(slot));
    }

    public Drivetrain drivetrain() {
        return drivetrain;
    }

    public ResourceLocation fuel() {
        return fuel;
    }

    public int paint() {
        return paint;
    }

    public void setPaint(int colour) {
        // Only the low 24 bits are kept, so 0xFF112233 is stored as 0x112233.
        this.paint = colour & 0xFFFFFF;
    }

    /** Wipes the picks and returns to the first step. The paint colour is kept. */
    public void reset() {
        chosen.clear();
        drivetrain = null;
        fuel = null;
        step = 0;
    }

    public void choose(ComponentSlot slot, ResourceLocation id) {
        chosen.put(slot, id);
        // A new drivetrain list may not contain the old drivetrain; the chassis changed.
        if (slot == ComponentSlot.CHASSIS) drivetrain = null;
        repair();
    }

    public void setDrivetrain(Drivetrain value) {
        drivetrain = value;
        // Once a chassis is chosen, a drivetrain it does not list is replaced here by its first
        // one.
        repair();
    }

    public void setFuel(ResourceLocation value) {
        // Unlike choose and setDrivetrain this does not repair, so a fuel the engine cannot burn
        // stays until the next of those calls.
        fuel = value;
    }

    public boolean hasChassis() {
        return chassis() != null;
    }

    /**
     * Brings the picks back in line with the filters once a chassis is chosen: a part the filter no
     * longer offers falls back to the slot's first option (or is removed if there is none), a
     * missing or unlisted drivetrain becomes the chassis's first, and a fuel the engine cannot burn
     * is replaced with the first that it can.
     */
    private void repair() {
        // Without a chassis every non-chassis option list is empty, so repairing now would wipe
        // all picks.
        if (chassis() == null) return;
        // Slots are visited in step order. Tires are therefore checked against the wheels, and
        // transmissions against the engine, as already repaired in this pass.
        for (ComponentSlot slot : PART_STEPS) {
            if (slot == ComponentSlot.CHASSIS) continue;
            List<ResourceLocation> options = options(slot);
            ResourceLocation id = chosen.get(slot);
            if (options.isEmpty()) {
                // No compatible part exists; leave the slot empty.
                chosen.remove(slot);
            } else if (id == null || !options.contains(id)) {
                chosen.put(slot, options.get(0));
            }
        }
        List<Drivetrain> drives = drivetrains();
        // A chassis listing no drivetrains leaves the current value, possibly null, in place.
        if (!drives.isEmpty() && (drivetrain == null || !drives.contains(drivetrain))) {
            drivetrain = drives.get(0);
        }
        List<ResourceLocation> fuels = fuels();
        if (!fuels.isEmpty() && (fuel == null || !fuels.contains(fuel))) {
            fuel = fuels.get(0);
        }
    }

    private ChassisDefinition chassis() {
        ResourceLocation id = chosen.get(ComponentSlot.CHASSIS);
        return id == null ? null : registry().get(DefinitionType.CHASSIS, id);
    }

    public VehicleClass vehicleClass() {
        ChassisDefinition chassis = chassis();
        return chassis == null ? null : chassis.vehicleClass();
    }

    /** The drivetrains the chosen chassis lists, in its order - the first is the default. */
    public List<Drivetrain> drivetrains() {
        ChassisDefinition chassis = chassis();
        return chassis == null ? List.of() : chassis.drivetrains();
    }

    /** Fuels the chosen engine can burn, in id order; every fuel while no engine is chosen. */
    public List<ResourceLocation> fuels() {
        DefinitionRegistry registry = registry();
        EngineDefinition engine = engine();
        List<ResourceLocation> out = new ArrayList<>();
        registry.all(DefinitionType.FUEL).forEach((id, fuel) -> {
            if (engine == null || burns(engine, fuel)) out.add(id);
        });
        // String order gives a stable list, and repair() takes index 0 as the default fuel.
        out.sort(Comparator.comparing(ResourceLocation::toString));
        return out;
    }

    private EngineDefinition engine() {
        ResourceLocation id = chosen.get(ComponentSlot.ENGINE);
        return id == null ? null : registry().get(DefinitionType.ENGINE, id);
    }

    /**
     * Diesel engines take only diesel fuels and other engines only non-diesel ones; a gasoline
     * two-stroke additionally needs a fuel with an oil ratio above zero.
     */
    private static boolean burns(EngineDefinition engine, FuelDefinition fuel) {
        // A diesel engine accepts only DIESEL-category fuel. A gasoline two-stroke rejects a fuel
        // whose oilRatio is 0. An engine fuel other than diesel or gasoline accepts any non-diesel
        // fuel with no oil check.
        boolean diesel = fuel.category() == FuelCategory.DIESEL;
        if (diesel != (engine.fuel() == EngineFuel.DIESEL)) return false;
        if (engine.fuel() != EngineFuel.GASOLINE) return true;
        boolean twoStroke = engine.cycle() == EngineCycle.TWO_STROKE;
        return !twoStroke || fuel.oilRatio() > 0;
    }

    /** The options offered for a slot, in id order, after this class's constraints. */
    public List<ResourceLocation> options(ComponentSlot slot) {
        DefinitionRegistry registry = registry();
        List<ResourceLocation> out = new ArrayList<>();
        ChassisDefinition chassis = chassis();
        for (ResourceLocation id : registry.all(slot.type()).keySet()) {
            if (fits(slot, id, chassis, registry)) out.add(id);
        }
        // Sorting by the id string makes the first option, which repair() falls back to,
        // deterministic.
        out.sort(Comparator.comparing(ResourceLocation::toString));
        return out;
    }

    /** How many definitions the constraints filtered out of this slot. */
    public int hiddenCount(ComponentSlot slot) {
        // With 10 definitions and 7 offered this gives 3. With no chassis, every non-chassis slot
        // hides all its definitions.
        return registry().all(slot.type()).size() - options(slot).size();
    }

    private boolean fits(ComponentSlot slot, ResourceLocation id, ChassisDefinition chassis, DefinitionRegistry registry) {
        // Every chassis is always offered; no other part is offered until a chassis exists.
        if (slot == ComponentSlot.CHASSIS) return true;
        if (chassis == null) return false;
        VehicleClass vehicleClass = chassis.vehicleClass();
        return switch (slot) {
            case ENGINE -> engineFits(registry.get(DefinitionType.ENGINE, id), chassis);
            case TRANSMISSION -> {
                TransmissionDefinition t = registry.get(DefinitionType.TRANSMISSION, id);
                // The 1.15 factor lets an engine exceed the gearbox rating by 15%, so
                // maxInputTorque 400 accepts peak torque up to 460. With no engine chosen, any
                // class-matching gearbox passes.
                yield t != null && t.vehicleClasses().contains(vehicleClass)
                        && torqueWithin(t.maxInputTorque() * 1.15);
            }
            case SUSPENSION -> {
                SuspensionDefinition s = registry.get(DefinitionType.SUSPENSION, id);
                yield s != null && s.vehicleClasses().contains(vehicleClass);
            }
            case WHEELS -> {
                WheelDefinition w = registry.get(DefinitionType.WHEELS, id);
                yield w != null && w.vehicleClasses().contains(vehicleClass);
            }
            case TIRES -> {
                TireDefinition t = registry.get(DefinitionType.TIRES, id);
                if (t == null || !t.vehicleClasses().contains(vehicleClass)) yield false;
                // Once wheels are chosen, the tire diameter must match theirs.
                WheelDefinition wheels = fittedWheels(registry);
                // The 0.1 tolerance lets 17.05 tires go on 17.0 wheels. With no wheels chosen, any
                // class-matching tire fits.
                yield wheels == null || Math.abs(wheels.diameter() - t.diameter()) <= 0.1;
            }
            case STEERING -> {
                SteeringDefinition s = registry.get(DefinitionType.STEERING, id);
                yield s != null && s.vehicleClasses().contains(vehicleClass);
            }
            // Any other slot, such as differential, brakes, electronics and exhaust, is not
            // filtered: every definition of its type is offered whatever the vehicle class.
            default -> true;
        };
    }

    private WheelDefinition fittedWheels(DefinitionRegistry registry) {
        ResourceLocation id = chosen.get(ComponentSlot.WHEELS);
        return id == null ? null : registry.get(DefinitionType.WHEELS, id);
    }

    private boolean engineFits(EngineDefinition engine, ChassisDefinition chassis) {
        if (engine == null) return false;
        // Size is compared by enum declaration order, so reordering that enum changes which
        // engines fit. Engines are not checked against a vehicle-class list. A chassis rated 500
        // admits peak torque up to 650.
        ChassisDefinition.EngineBay bay = chassis.engineBay();
        // The engine's peak torque may exceed the chassis rating by up to 30%.
        return engine.size().ordinal() <= bay.maxSize().ordinal()
                && engine.cylinders() <= bay.maxCylinders()
                && bay.layouts().contains(engine.layout())
                && bay.cycles().contains(engine.cycle())
                && engine.peakTorque() <= chassis.maxEngineTorque() * 1.3;
    }

    private boolean torqueWithin(double limit) {
        EngineDefinition engine = engine();
        return engine == null || engine.peakTorque() <= limit;
    }

    /** Whether every part slot and the drivetrain and fuel have picks. */
    public boolean isComplete() {
        // A slot that repair() left empty because nothing fits keeps the build incomplete until
        // the chassis or another pick changes.
        return chosen.size() == PART_STEPS.size() && drivetrain != null && fuel != null;
    }

    /** The assembled configuration, or empty while anything is missing. */
    public Optional<VehicleConfiguration> configuration() {
        if (!isComplete()) return Optional.empty();
        return Optional.of(new VehicleConfiguration(
                chosen.get(ComponentSlot.CHASSIS),
                chosen.get(ComponentSlot.ENGINE),
                chosen.get(ComponentSlot.TRANSMISSION),
                drivetrain,
                chosen.get(ComponentSlot.DIFFERENTIAL),
                chosen.get(ComponentSlot.SUSPENSION),
                chosen.get(ComponentSlot.BRAKES),
                chosen.get(ComponentSlot.WHEELS),
                chosen.get(ComponentSlot.TIRES),
                chosen.get(ComponentSlot.STEERING),
                chosen.get(ComponentSlot.ELECTRONICS),
                chosen.get(ComponentSlot.EXHAUST),
                paint,
                Optional.empty(),
                Optional.empty()));
    }
}
