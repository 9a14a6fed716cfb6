package com.brabevel.yysdk.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on a small background pool after a delay in seconds.
 */
public class ThreadPoolUtil {
    private static final ScheduledExecutorService POOL = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "brabevel-pool");
        thread.setDaemon(true);
        return thread;
    });

    public static void schedule(Runnable task, long delaySeconds) {
        POOL.schedule(task, delaySeconds, TimeUnit.SECONDS);
    }
}
