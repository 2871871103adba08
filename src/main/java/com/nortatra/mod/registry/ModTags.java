/*
 * Defines seven block tag keys under nortatra:surface/ and maps a block state to a Surface by
 * testing those tags in a fixed priority order.
 */
package com.nortatra.mod.registry;

import com.nortatra.mod.vehicle.definition.Surface;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Mod-specific block tags used to classify driving surfaces. */
public final class ModTags {
    public static final TagKey<Block> SURFACE_ICE = surface("ice");
    public static final TagKey<Block> SURFACE_SNOW = surface("snow");
    public static final TagKey<Block> SURFACE_MUD = surface("mud");
    public static final TagKey<Block> SURFACE_SAND = surface("sand");
    public static final TagKey<Block> SURFACE_GRAVEL = surface("gravel");
    public static final TagKey<Block> SURFACE_DIRT = surface("dirt");
    public static final TagKey<Block> SURFACE_GRASS = surface("grass");

    /**
     * TagKey.create only builds the key. Which blocks belong to surface/ice and the others is set
     * by data-pack tag files.
     */
    private static TagKey<Block> surface(String name) {
        return TagKey.create(Registries.BLOCK,
                ResourceLocation.fromNamespaceAndPath("nortatra", "surface/" + name));
    }

    /** Maps a block state to the surface it represents; untagged blocks count as tarmac. */
    public static Surface surfaceOf(BlockState state) {
        // The first matching tag wins, so a block tagged both gravel and dirt yields GRAVEL. A
        // block with none of the seven tags, such as plain stone, falls through to TARMAC.
        if (state.is(SURFACE_ICE)) return Surface.ICE;
        if (state.is(SURFACE_SNOW)) return Surface.SNOW;
        if (state.is(SURFACE_MUD)) return Surface.MUD;
        if (state.is(SURFACE_SAND)) return Surface.SAND;
        if (state.is(SURFACE_GRAVEL)) return Surface.GRAVEL;
        if (state.is(SURFACE_DIRT)) return Surface.DIRT;
        if (state.is(SURFACE_GRASS)) return Surface.GRASS;
        return Surface.TARMAC;
    }

    private ModTags() {
    }
}
