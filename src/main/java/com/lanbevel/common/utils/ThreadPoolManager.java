package com.lanbevel.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a shared pool of worker threads, off the caller's thread.
 */
public final class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstence() {
        return INSTANCE;
    }

    public void putExecutableTasks(Runnable task) {
        mExecutor.execute(task);
    }
}
