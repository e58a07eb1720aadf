// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jspecify.annotations.Nullable;

public class ServerPlayer extends Player implements CommandSource {
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    /** Null for a player with no client, such as a game test's mock player. */
    public @Nullable ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override public ServerLevel level() { return (ServerLevel) level; }

    public Component getName() { return Component.literal(getGameProfile().name()); }

    @Override
    public void sendSystemMessage(Component message) {
        if (connection != null) connection.sendSystemMessage(message);
    }

    /** Moves the player; into another level too, which then tells the game bus. */
    public void teleportTo(ServerLevel target, double x, double y, double z) {
        setPos(x, y, z);
        if (level() == target) return;
        level = target;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
    }
}
