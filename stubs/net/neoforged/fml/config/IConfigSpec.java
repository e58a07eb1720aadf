// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.fml.config;

public interface IConfigSpec {}
