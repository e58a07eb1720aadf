// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public abstract class ItemEntityPickupEvent extends Event {
    /** After a pickup: the item entity's stack before it, and what is left on the ground. */
    public static final class Post extends ItemEntityPickupEvent {
        private final Player player;
        private final ItemStack original, current;

        public Post(Player player, ItemStack original, ItemStack current) {
            this.player = player;
            this.original = original;
            this.current = current;
        }

        public Player getPlayer() { return player; }
        public ItemStack getOriginalStack() { return original; }
        public ItemStack getCurrentStack() { return current; }
    }
}
