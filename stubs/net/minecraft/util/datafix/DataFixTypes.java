// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.util.datafix;

public enum DataFixTypes { SAVED_DATA_COMMAND_STORAGE }
