// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.world.inventory;

/** The player's own container; with no client screen to update, a broadcast only counts. */
public final class InventoryMenu {
    public int broadcasts;

    public void broadcastChanges() { broadcasts++; }
}
