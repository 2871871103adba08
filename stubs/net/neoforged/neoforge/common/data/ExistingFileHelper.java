// Stand-in for NeoForge's ExistingFileHelper, with validation off: the vanilla assets it would check against are not here.
package net.neoforged.neoforge.common.data;

public class ExistingFileHelper {
}
