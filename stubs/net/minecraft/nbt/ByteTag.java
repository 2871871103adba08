// Stand-in for Minecraft's ByteTag: a byte (booleans are 1 and 0).
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    /**
     * Builds a new tag on each call, where Minecraft hands out cached ones.
     */
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    public static ByteTag valueOf(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }
}
