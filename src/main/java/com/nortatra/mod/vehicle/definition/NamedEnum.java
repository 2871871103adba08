package com.nortatra.mod.vehicle.definition;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/** An enum that identifies itself in datapacks and names itself in the language system.
 *  Translation keys follow one scheme: {@code nortatra.<group>.<value>}. */
public interface NamedEnum extends StringRepresentable
{
    /**
     * This is satisfied by Enum.name(), so implementing enums need only supply group().
     */
    String name();

    /** The translation group, e.g. {@code "engine_fuel"}. */
    String group();

    /**
     * Locale.ROOT keeps the lowercasing the same on every system locale. For example,
     * EngineFuel.DIESEL becomes "diesel" and its key becomes "nortatra.engine_fuel.diesel".
     */
    @Override
    default String getSerializedName() { return this.name().toLowerCase(Locale.ROOT); }

    default String translationKey() { return "nortatra." + this.group() + "." + this.getSerializedName(); }

    default Component displayName() { return Component.translatable(this.translationKey()); }
}
