// Stand-in for Minecraft's RecipeCategory: the recipe book tab, which names the advancement folder and the crafting book category.
package net.minecraft.data.recipes;

public enum RecipeCategory {
    BUILDING_BLOCKS("building_blocks", "building"),
    DECORATIONS("decorations", "misc"),
    TOOLS("tools", "equipment"),
    MISC("misc", "misc");

    private final String folderName;
    final String craftingBookCategory;

    RecipeCategory(String folderName, String craftingBookCategory) {
        this.folderName = folderName;
        this.craftingBookCategory = craftingBookCategory;
    }

    public String getFolderName() {
        return folderName;
    }
}
