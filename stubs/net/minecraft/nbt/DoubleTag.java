// Stand-in for Minecraft's DoubleTag: a double.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    /**
     * Builds a new tag even for zero, where Minecraft reuses its ZERO.
     */
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }
}
