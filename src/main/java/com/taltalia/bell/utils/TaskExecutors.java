/*
 * Lazily creates one process-wide instance that holds a cached thread pool. The pool starts
 * threads on demand and reuses idle ones.
 */
package com.taltalia.bell.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one shared thread pool for background work (device commands, loaders, scans).
 */
public class TaskExecutors {
    private static TaskExecutors instance;

    /**
     * The pool is handed out only as a plain Executor, so callers can submit work through it.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private TaskExecutors() {
    }

    public static TaskExecutors getInstance() {
        if (instance == null) {
            synchronized (TaskExecutors.class) {
                if (instance == null) {
                    instance = new TaskExecutors();
                }
            }
        }
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }
}
