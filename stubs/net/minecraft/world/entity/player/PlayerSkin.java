// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Identifier texture) {}
