// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.bus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
