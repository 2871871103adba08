// Stand-in for Minecraft's LocalPlayer: the client's own player in the client level; its input comes from the options.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final Input input = new Input();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    public ClientLevel clientLevel() {
        return (ClientLevel) level();
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    @Override
    public void tick() {
        input.tick(Minecraft.getInstance().options, isShiftKeyDown());
        super.tick();
    }
}
