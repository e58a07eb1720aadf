// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/** The registered game tests, and /test runall, which runs each in the overworld and tells how it went. */
public final class GameTestRegistry {
    private static final Set<Method> TESTS = new LinkedHashSet<>();

    public static void register(Class<?> testClass) {
        for (Method method : testClass.getDeclaredMethods()) if (method.isAnnotationPresent(GameTest.class)) TESTS.add(method);
    }

    public static Set<Method> getAllTestFunctions() { return TESTS; }

    public static int runAll(CommandSourceStack source) {
        int passed = 0;
        for (Method test : TESTS) {
            String name = test.getDeclaringClass().getSimpleName().toLowerCase() + "." + test.getName();
            GameTestHelper helper = new GameTestHelper(source.getServer().overworld());
            String failure = null;
            try {
                test.setAccessible(true);
                test.invoke(null, helper);
                if (!helper.succeeded()) failure = "did not succeed";
            } catch (InvocationTargetException error) {
                failure = String.valueOf(error.getCause());
            } catch (ReflectiveOperationException error) {
                failure = error.toString();
            }
            if (failure == null) passed++;
            source.sendSuccess(Component.literal("Game test " + name + (failure == null ? " passed" : " failed: " + failure)));
        }
        source.sendSuccess(Component.literal(passed + " of " + TESTS.size() + " game tests passed"));
        return passed;
    }

    private GameTestRegistry() {}
}
