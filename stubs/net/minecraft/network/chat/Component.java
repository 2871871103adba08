// Stand-in for Minecraft's Component: chat text, literal or translatable, read back with getString().
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {

    /** The text with translation keys resolved and arguments filled in, then the appended parts. */
    @Override
    String getString();

    /** A mutable copy of this text, its appended parts and its style. */
    MutableComponent copy();

    static MutableComponent empty() {
        return MutableComponent.literal("");
    }

    static MutableComponent literal(String text) {
        return MutableComponent.literal(text);
    }

    static Component nullToEmpty(String text) {
        return text != null ? literal(text) : empty();
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatable(key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.translatable(key, fallback, args);
    }
}
