// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

/** A player on the client's player list; skins are the default ones here. */
public record PlayerInfo(GameProfile profile) {
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(profile.id()); }
}
