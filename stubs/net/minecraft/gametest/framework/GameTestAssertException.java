// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
