// Stand-in for Minecraft's Component: chat text, literal or translatable, read back with getString().
package net.minecraft.network.chat;

public interface Component {

    /** The text with translation keys resolved and arguments filled in. */
    String getString();

    static MutableComponent literal(String text) {
        return MutableComponent.literal(text);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatable(key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.translatable(key, fallback, args);
    }
}
