// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent DYE_USE = register("item.dye.use");
    public static final SoundEvent PISTON_EXTEND = register("block.piston.extend");
    public static final SoundEvent PISTON_CONTRACT = register("block.piston.contract");

    private SoundEvents() {
    }

    private static SoundEvent register(String path) {
        // Nothing is registered here, unlike Minecraft's sound-event registry.
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(ResourceLocation.DEFAULT_NAMESPACE, path));
    }
}
