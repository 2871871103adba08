// Replacement for Brigadier's Message: text shown to the user (Minecraft's Component is one).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
