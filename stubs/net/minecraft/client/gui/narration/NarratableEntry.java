// Stand-in for Minecraft's NarratableEntry: a screen element that the narrator can read out.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    enum NarrationPriority {
        NONE,
        HOVERED,
        FOCUSED;

        public boolean isTerminal() {
            return this == FOCUSED;
        }
    }

    NarrationPriority narrationPriority();

    void updateNarration(NarrationElementOutput output);

    default boolean isActive() {
        return true;
    }
}
