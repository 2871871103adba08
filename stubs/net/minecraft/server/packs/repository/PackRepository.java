// Stand-in for Minecraft's PackRepository: the ids of the selected data packs (all on the class path).
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PackRepository {
    private final List<String> selected;

    public PackRepository(Collection<String> selected) {
        this.selected = new ArrayList<>(selected);
    }

    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    public void setSelected(Collection<String> ids) {
        selected.clear();
        selected.addAll(ids);
    }
}
