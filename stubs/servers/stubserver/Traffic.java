// Part of the stand-ins for the main and mall API servers (stubs/servers): counts the requests not yet answered.
package stubserver;

import java.util.concurrent.Executor;

/**
 * Counts the requests the two stand-in servers have taken and not yet answered, so a test host can wait until
 * the app's calls are answered before it reads a screen, and all they have taken, so it can wait for a call.
 */
public final class Traffic {
    private static int active;
    private static long taken;
    private static long last = System.nanoTime();

    private Traffic() {
    }

    /** Runs a server's exchanges on the given executor, counting each from its arrival to its answer. */
    public static Executor counting(Executor executor) {
        return task -> {
            change(1);
            executor.execute(() -> {
                try {
                    task.run();
                } finally {
                    change(-1);
                }
            });
        };
    }

    private static synchronized void change(int d) {
        active += d;
        taken += Math.max(d, 0);
        last = System.nanoTime();
    }

    /** How many requests the servers have taken so far. */
    public static synchronized long taken() {
        return taken;
    }

    /** No request is waiting for its answer, and none came or went within the given time. */
    public static synchronized boolean quiet(long millis) {
        return active == 0 && System.nanoTime() - last > millis * 1_000_000L;
    }
}
