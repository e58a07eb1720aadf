// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class GameTestHelper {
    private final ServerLevel level;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() { return level; }

    /** A player in the test's level, with no client. */
    public ServerPlayer makeMockServerPlayerInLevel() { return new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "test-mock-player")); }

    public void assertTrue(boolean condition, String message) { if (!condition) fail(message); }

    public void assertValueEqual(Object expected, Object actual, String name) {
        if (!java.util.Objects.equals(expected, actual)) fail("Expected " + name + " to be " + expected + ", but was " + actual);
    }

    public void fail(String message) { throw new GameTestAssertException(message); }

    public void succeed() { succeeded = true; }

    public boolean succeeded() { return succeeded; }
}
