package com.esri.arcgis.discovery.admin.util;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** Runs tasks in parallel with a time limit. */
public final class CallableUtil {

    private CallableUtil() {
    }

    /** Runs all tasks at once, waits at most the timeout, cancels the unfinished; returns the futures in order. */
    public static <T> List<Future<T>> execute(List<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
            throws InterruptedException {
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, tasks.size()));
        try {
            return pool.invokeAll(tasks, timeout, unit);
        } finally {
            pool.shutdownNow();
        }
    }
}
