// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() { return modId; }

    /** The config is read from config/&lt;modid&gt;-&lt;type&gt;.toml at once, and the file is written whole. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        ModConfigSpec config = (ModConfigSpec) spec;
        configs.put(type, config);
        config.load(configFile(type));
    }

    public java.nio.file.Path configFile(ModConfig.Type type) { return FMLPaths.CONFIGDIR.get().resolve(modId + "-" + type.extension() + ".toml"); }

    public Optional<ModConfigSpec> getConfig(ModConfig.Type type) { return Optional.ofNullable(configs.get(type)); }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) { extensions.put(point, extension); }

    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) { return Optional.ofNullable(point.cast(extensions.get(point))); }
}
