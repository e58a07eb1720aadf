// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** One line of laid-out text. */
public record FormattedCharSequence(String text, Style style) {}
