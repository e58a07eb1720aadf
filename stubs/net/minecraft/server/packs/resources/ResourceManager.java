// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    /** Every file below dir in every namespace, as namespace:dir/sub/file.ext, that the filter takes. */
    Map<Identifier, Resource> listResources(String dir, Predicate<Identifier> filter);
}
