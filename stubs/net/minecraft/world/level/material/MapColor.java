// Stand-in for Minecraft's MapColor: the map colour a block shows (only named here).
package net.minecraft.world.level.material;

public record MapColor(int id, int col) {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor DEEPSLATE = new MapColor(59, 0x646464);
}
