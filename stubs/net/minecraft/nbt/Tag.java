// Stand-in for Minecraft's NBT Tag: a value in an NBT tree.
package net.minecraft.nbt;

public interface Tag {
    String getAsString();
}
