/*
 * Process-wide holder of one cached thread pool, created on first use. getInstance is
 * synchronized, so callers racing on the first call still share a single instance. The pool makes
 * threads on demand and reuses idle ones, and getExecutor exposes it only as an Executor.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared background pool for loading and saving data.
 */
public class ThreadPools {
    private static ThreadPools instance;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        // Daemon threads never keep the process alive.
        Thread thread = new Thread(r, "xradio-pool");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadPools() {
    }

    public static synchronized ThreadPools getInstance() {
        if (instance == null)
            instance = new ThreadPools();
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }
}
