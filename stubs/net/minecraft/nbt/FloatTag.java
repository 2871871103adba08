// Stand-in for Minecraft's FloatTag: a float.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    /**
     * Builds a new tag even for zero, where Minecraft reuses its ZERO.
     */
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }
}
