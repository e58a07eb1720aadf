// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public final class I18n {
    public static String get(String key, Object... args) { return Language.getInstance().format(key, args); }

    private I18n() {}
}
