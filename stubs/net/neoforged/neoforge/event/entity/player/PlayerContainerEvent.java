// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public abstract class PlayerContainerEvent extends PlayerEvent {
    protected PlayerContainerEvent(Player player) {
        super(player);
    }

    public static final class Open extends PlayerContainerEvent {
        public Open(Player player) { super(player); }
    }
}
