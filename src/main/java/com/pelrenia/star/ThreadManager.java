/*
 * Hands out one process-wide cached thread pool, which reuses idle threads and creates new ones
 * without limit when all are busy.
 */
package com.pelrenia.star;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    public static ExecutorService getThreadPool() {
        return threadPool;
    }
}
