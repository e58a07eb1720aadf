// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public final class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping.Category> categories = new ArrayList<>();
    private final List<KeyMapping> mappings = new ArrayList<>();

    public void registerCategory(KeyMapping.Category category) { categories.add(category); }
    public void register(KeyMapping mapping) { mappings.add(mapping); }

    public List<KeyMapping.Category> categories() { return categories; }
    public List<KeyMapping> mappings() { return mappings; }
}
