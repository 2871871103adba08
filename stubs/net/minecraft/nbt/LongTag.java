// Stand-in for Minecraft's LongTag: a long.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    /**
     * Always builds a new tag, where Minecraft caches small values.
     */
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }
}
