// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public record DamageSource(@Nullable Entity attacker) {
    public @Nullable Entity getEntity() { return attacker; }
}
