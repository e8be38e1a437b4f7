/*
 * Tests AsyncJobsManager by submitting a Target's work method as a job. Target records what the
 * static job calls report inside the job's thread, then blocks on a latch so the test can inspect
 * the job while it is EXECUTING, before letting it succeed, fail with an exception, or notice a
 * cancel. Outside a job thread the same static calls report no job.
 */
package com.esri.arcgis.discovery.admin.system;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class AsyncJobsManagerTest {

    /**
     * started signals that the job has written its steps and message, and release lets the job go
     * on; the fields are volatile because the job thread writes them and the test thread reads
     * them.
     */
    public static class Target {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        volatile boolean async;
        volatile String jobId;
        volatile boolean cancelSeen;

        public void work(String msg) throws Exception {
            async = AsyncJobsManager.isJobAsync();
            jobId = AsyncJobsManager.getAsyncJobId();
            AsyncJobsManager.writeAsyncJobTotalStepCount(2);
            AsyncJobsManager.incrementAsyncJobStepCount();
            AsyncJobsManager.writeAsyncJobMessage(msg);
            started.countDown();
            // Waits at most 5 seconds, so a test that fails before counting down release cannot
            // hold the job thread forever.
            release.await(5, TimeUnit.SECONDS);
            if (msg.equals("fail")) {
                throw new IllegalStateException("boom");
            }
            try {
                // Passing true makes a cancelled job throw AsyncJobCancelledException here; in the
                // test thread, with no job, the same call returns false.
                AsyncJobsManager.isJobCancelled(true);
            } catch (AsyncJobCancelledException e) {
                cancelSeen = true;
                // The job sets CANCELLING before rethrowing; the test expects the manager to end
                // it as CANCELLED.
                AsyncJobsManager.setAsyncJobStatus(AsyncJobStatus.CANCELLING);
                throw e;
            }
        }
    }

    private final AsyncJobsManager manager = new AsyncJobsManager();

    private String submit(Target t, String msg) throws Exception {
        // work is looked up by reflection and msg passed as its only argument; the id returned is
        // the one work reads through getAsyncJobId.
        String id = manager.submitOperation("op", t, Target.class.getMethod("work", String.class), msg);
        // Waiting on started ensures the steps and message are written before the test reads them.
        assertTrue(t.started.await(5, TimeUnit.SECONDS));
        return id;
    }

    /**
     * Polls every 10 ms until the status leaves EXECUTING and CANCELLING or 5 seconds pass; a job
     * still running then is returned as it is and fails the caller's assertion.
     */
    private AsyncJobStatus awaitEnd(String id) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        AsyncJobStatus s;
        while (((s = manager.getJob(id).getStatus()) == AsyncJobStatus.EXECUTING || s == AsyncJobStatus.CANCELLING)
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return s;
    }

    @Test
    public void jobRunsInItsOwnContextAndEndsByOutcome() throws Exception {
        // In the test thread, which runs no job, these give false, null and false.
        assertFalse(AsyncJobsManager.isJobAsync());
        assertNull(AsyncJobsManager.getAsyncJobId());
        assertFalse(AsyncJobsManager.isJobCancelled(true));

        Target ok = new Target();
        String id = submit(ok, "hello");
        assertTrue(ok.async);
        assertEquals(id, ok.jobId);
        AsyncJobsManager.Job job = manager.getJob(id);
        assertEquals(AsyncJobStatus.EXECUTING, job.getStatus());
        // 2 comes from writeAsyncJobTotalStepCount(2) and 1 from the single increment.
        assertEquals(2, job.getTotalStepCount());
        assertEquals(1, job.getCurrentStepCount());
        ok.release.countDown();
        assertEquals(AsyncJobStatus.SUCCEEDED, awaitEnd(id));
        assertEquals("[hello]", job.getMessages().toString());

        Target bad = new Target();
        String badId = submit(bad, "fail");
        assertNotEquals(id, badId);
        bad.release.countDown();
        assertEquals(AsyncJobStatus.FAILED, awaitEnd(badId));
        // The exception's message "boom" ends up among the job's messages.
        assertTrue(manager.getJob(badId).getMessages().contains("boom"));
    }

    @Test
    public void cancelledJobStopsAtItsNextCheck() throws Exception {
        Target t = new Target();
        String id = submit(t, "x");
        // cancelJob only marks the job, which sees the mark at its next isJobCancelled check after
        // release; an unknown id gives false.
        assertTrue(manager.cancelJob(id));
        assertFalse(manager.cancelJob("unknown"));
        t.release.countDown();
        assertEquals(AsyncJobStatus.CANCELLED, awaitEnd(id));
        assertTrue(t.cancelSeen);
    }
}
