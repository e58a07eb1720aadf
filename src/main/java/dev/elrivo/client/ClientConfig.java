/*
 * Defines the client config for quest book background opacity, world blur and a theme override.
 * Each reader falls back to the declared default when the value cannot be read.
 */
package dev.elrivo.client;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ClientConfig {
    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.IntValue BACKGROUND_OPACITY;
    private static final ModConfigSpec.BooleanValue BLUR;
    private static final ModConfigSpec.ConfigValue<String> THEME;
    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // defineInRange limits the stored value to 0 through 100.
        BACKGROUND_OPACITY = b.comment("Percentage of the theme background opacity to apply (0-100).").defineInRange("backgroundOpacity", 100, 0, 100);
        BLUR = b.comment("Blur the world behind the quest book. The theme must also allow blur.").define("blur", true);
        THEME = b.comment("Theme ID such as elrivo:midnight. Empty uses the chapter's theme.").define("theme", "");
        SPEC = b.build();
    }
    /**
     * If get throws IllegalStateException, as it can before the config is loaded, the default is
     * returned, so callers never see the exception.
     */
    public static int backgroundOpacity() { try { return BACKGROUND_OPACITY.get(); } catch (IllegalStateException e) { return 100; } }
    public static boolean blur() { try { return BLUR.get(); } catch (IllegalStateException e) { return true; } }
    public static String themeOverride() { try { return THEME.get(); } catch (IllegalStateException e) { return ""; } }
    /**
     * Unlike the readers, this call has no fallback around set.
     */
    public static void overrideTheme(String theme) { THEME.set(theme); }
    private ClientConfig() {}
}
