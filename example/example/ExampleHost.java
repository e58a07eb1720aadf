// The example host's start: the host's part, on the stand-in in stubs/. Not part of the mod.
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Plays the mod by typed lines: run/ is the run folder (config/ lies in it), and the optional
 * argument is the world folder, run/world by default. End of input stops the game as "stop" does.
 */
public final class ExampleHost {
    /** Lines come no faster than a person types: the server ignores a player's actions within 150 ms of the last. */
    private static final long PACE_MS = 200;

    public static void main(String[] args) throws IOException, InterruptedException {
        Path run = Path.of("run");
        Host host;
        try {
            host = new Host(run, args.length > 0 ? Path.of(args[0]) : run.resolve("world"), System.out);
        } catch (RuntimeException error) {
            // A data pack that fails to load stops the world from opening, as in the game.
            System.out.println("[error] The game could not start: " + error.getMessage());
            System.exit(1);
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        long last = 0;
        for (String line; !host.stopped() && (line = in.readLine()) != null; ) {
            Thread.sleep(Math.max(0, last + PACE_MS - System.currentTimeMillis()));
            last = System.currentTimeMillis();
            host.run(line);
        }
        host.stop();
    }

    private ExampleHost() {}
}
