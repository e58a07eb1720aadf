// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {}
