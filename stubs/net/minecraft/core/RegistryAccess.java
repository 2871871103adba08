// Stand-in for Minecraft's RegistryAccess: the game registries handed to codecs; holds nothing yet.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
