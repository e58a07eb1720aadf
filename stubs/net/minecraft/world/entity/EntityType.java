// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** A kind of entity; a few vanilla kinds are registered. */
public final class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = register("player");

    static {
        for (String path : new String[] { "zombie", "skeleton", "creeper", "spider", "enderman", "slime", "witch", "cow", "pig",
                "sheep", "chicken", "husk", "drowned", "blaze", "zombified_piglin" }) register(path);
    }

    private static EntityType<Entity> register(String path) { return BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(path), new EntityType<>()); }

    /** Loads this class, which fills the entity type registry. */
    public static void bootstrap() {}
}
