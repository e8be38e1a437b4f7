/*
 * Runs a reflective method call as a background job on a daemon thread pool, tracked in a map
 * under a random UUID. Code inside that call reports progress, messages and status through static
 * methods, which find their job through a ThreadLocal that run sets for the duration of the call.
 * submitOperation registers the job before handing it to the executor, so getJob and cancelJob
 * work at once. Cancellation is cooperative: cancelJob only sets a flag that the running code must
 * poll with isJobCancelled, and run then maps the outcome to CANCELLED, SUCCEEDED or FAILED.
 */
package com.esri.arcgis.discovery.admin.system;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs operations as background jobs. The static methods act on the job of the current thread
 * and do nothing (or answer false/null) outside a job.
 */
public class AsyncJobsManager {
    /**
     * Set only while run executes on a worker thread, so calls made on any other thread see null
     * and the static methods do nothing.
     */
    private static final ThreadLocal<Job> CURRENT = new ThreadLocal<Job>();

    private final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();
    /**
     * A cached pool starts each job at once on an idle or new thread, so jobs do not queue behind
     * each other; daemon threads do not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "async-job");
        t.setDaemon(true);
        return t;
    });

    /** One asynchronous job: its progress, messages, status and cancellation. */
    public static final class Job {
        private final String id;
        private final String operationName;
        private volatile int totalStepCount;
        private final AtomicInteger currentStepCount = new AtomicInteger();
        private final List<String> messages = new CopyOnWriteArrayList<String>();
        private volatile AsyncJobStatus status = AsyncJobStatus.SUBMITTED;
        /**
         * Written by cancelJob on the caller's thread and read by the worker, hence volatile.
         */
        private volatile boolean cancelled;

        Job(String id, String operationName) {
            this.id = id;
            this.operationName = operationName;
        }

        public String getId() {
            return id;
        }

        public String getOperationName() {
            return operationName;
        }

        public int getTotalStepCount() {
            return totalStepCount;
        }

        public int getCurrentStepCount() {
            return currentStepCount.get();
        }

        public List<String> getMessages() {
            // Returns a copy, so callers cannot change the job's messages and the list they hold
            // does not grow afterwards.
            return new ArrayList<String>(messages);
        }

        public AsyncJobStatus getStatus() {
            return status;
        }
    }

    /** Runs method on target with args in a background job and returns the job id. */
    public String submitOperation(String opName, Object target, Method method, Object... args) {
        Job job = new Job(UUID.randomUUID().toString(), opName);
        // Registered before execution starts, so even a job that finishes at once can be looked up
        // by its returned id.
        jobs.put(job.id, job);
        executor.execute(() -> run(job, target, method, args));
        return job.id;
    }

    private static void run(Job job, Object target, Method method, Object[] args) {
        CURRENT.set(job);
        try {
            job.status = AsyncJobStatus.EXECUTING;
            method.invoke(target, args);
            // The flag is checked after the method returns, so a job cancelled too late to notice
            // still ends as CANCELLED instead of SUCCEEDED.
            job.status = job.cancelled ? AsyncJobStatus.CANCELLED : AsyncJobStatus.SUCCEEDED;
        } catch (Exception e) {
            // Method.invoke wraps the target's exceptions in InvocationTargetException, so the
            // cause is unwrapped to report the target's own message. An AsyncJobCancelledException
            // thrown by isJobCancelled arrives this way and, with the flag set, ends as CANCELLED;
            // a null message is stored as "null".
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            if (job.cancelled) {
                job.status = AsyncJobStatus.CANCELLED;
            } else {
                job.messages.add(String.valueOf(cause.getMessage()));
                job.status = AsyncJobStatus.FAILED;
            }
        } finally {
            // Clears the ThreadLocal so that the pooled thread does not carry this job into its
            // next task.
            CURRENT.remove();
        }
    }

    /** The job of that id, or null if unknown. */
    public Job getJob(String jobId) {
        return jobs.get(jobId);
    }

    /** Asks the job to stop; it stops when it next checks isJobCancelled. False if the job is unknown. */
    public boolean cancelJob(String jobId) {
        Job job = jobs.get(jobId);
        if (job == null) {
            return false;
        }
        // Returns true for any known job, even a finished one, whose status it does not change.
        job.cancelled = true;
        return true;
    }

    public static boolean isJobAsync() {
        return CURRENT.get() != null;
    }

    /** Whether the current job was cancelled; if so and throwIfCancelled, throws AsyncJobCancelledException. */
    public static boolean isJobCancelled(boolean throwIfCancelled) {
        Job job = CURRENT.get();
        if (job == null || !job.cancelled) {
            return false;
        }
        if (throwIfCancelled) {
            // Unchecked, so it can unwind through a target method that declares no exceptions
            // until run catches it.
            throw new AsyncJobCancelledException("Job " + job.id + " was cancelled");
        }
        return true;
    }

    public static void writeAsyncJobTotalStepCount(int count) {
        Job job = CURRENT.get();
        if (job != null) {
            job.totalStepCount = count;
        }
    }

    public static void incrementAsyncJobStepCount() {
        Job job = CURRENT.get();
        if (job != null) {
            job.currentStepCount.incrementAndGet();
        }
    }

    public static void writeAsyncJobMessage(String message) {
        Job job = CURRENT.get();
        if (job != null) {
            job.messages.add(message);
        }
    }

    public static void setAsyncJobStatus(AsyncJobStatus status) {
        Job job = CURRENT.get();
        if (job != null) {
            // Only interim: run overwrites the status with its final value once the method returns
            // or throws.
            job.status = status;
        }
    }

    public static String getAsyncJobId() {
        Job job = CURRENT.get();
        return job == null ? null : job.id;
    }
}
