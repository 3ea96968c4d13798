/*
 * A lazily created, process-wide executor. getInstance is synchronized so that concurrent first
 * calls share one instance, and execute hands each runnable to a cached thread pool.
 */
package utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool of worker threads for background jobs (uploads, downloads, saving).
 */
public class BackgroundExecutor {

    private static BackgroundExecutor instance;

    private final ExecutorService executor;

    private BackgroundExecutor() {
        // A cached pool starts a new thread for a job when none is idle and reuses idle ones, so
        // jobs start at once but the thread count has no upper bound.
        executor = Executors.newCachedThreadPool(new NamedThreadFactory("background"));
    }

    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
