// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {}
