// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private static final String[] SKINS = { "alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri" };

    /** One of the default skins, chosen by the id. */
    public static PlayerSkin get(UUID id) { return new PlayerSkin(Identifier.withDefaultNamespace("entity/player/wide/" + SKINS[Math.floorMod(id.hashCode(), SKINS.length)])); }

    private DefaultPlayerSkin() {}
}
