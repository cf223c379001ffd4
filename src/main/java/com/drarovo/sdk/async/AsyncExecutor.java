/*
 * Hands each Runnable to one static thread pool, so execute returns without waiting for the work.
 */
package com.drarovo.sdk.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the calling thread.
 */
public class AsyncExecutor {

    /**
     * A cached pool reuses idle threads and starts a new one when none is free.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
