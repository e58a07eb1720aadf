// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    public int totalExperience;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level, profile.id());
        this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }
    public Inventory getInventory() { return inventory; }

    public void giveExperiencePoints(int amount) { totalExperience += amount; }
}
