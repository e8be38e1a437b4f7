/*
 * Tests ConfigStore on a temporary folder. One test checks the named metric and cluster locks and
 * the site workflow lock: the holding thread may take a lock again, another thread times out with
 * an AdminException, a release by a thread that does not hold the lock has no effect, and a lock
 * taken by a thread that then ends stays held. The other test writes two metrics, reads them back
 * through a new store on the same folder, and removes one.
 */
package com.esri.arcgis.discovery.admin.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.metric.Metric;
import com.esri.arcgis.discovery.admin.metric.MetricQuery;
import com.esri.arcgis.discovery.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigStoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the action in another thread and returns what it threw, or null. */
    private static Throwable inOtherThread(Action action) throws Exception {
        // The AtomicReference carries the throwable out of the other thread; join waits for that
        // thread to end, so the value read afterwards is final.
        AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
        Thread t = new Thread(() -> {
            try {
                action.run();
            } catch (Throwable e) {
                thrown.set(e);
            }
        });
        t.start();
        t.join();
        return thrown.get();
    }

    private interface Action {
        void run() throws Exception;
    }

    @Test
    public void locksAreExclusiveReentrantAndTimeOut() throws Exception {
        ConfigStore store = new ConfigStore(tmp.getRoot());
        store.acquireMetricLock("m", 100);
        // This thread now holds m twice.
        store.acquireMetricLock("m", 100); // reentrant
        // Another thread waits its 100 ms and gets an AdminException.
        assertTrue(inOtherThread(() -> store.acquireMetricLock("m", 100)) instanceof AdminException);
        // other names are independent, and a release by a non-holder does nothing
        assertNull(inOtherThread(() -> {
            // A cluster lock named m does not clash with the metric lock m held here.
            store.acquireClusterLock("m", 100);
            // This thread is not the holder, so the release leaves the metric lock held and throws
            // nothing.
            store.releaseMetricLock("m");
        }));
        store.releaseMetricLock("m");
        // One release after two acquires still leaves the lock held: every acquire needs its own
        // release.
        assertTrue(inOtherThread(() -> store.acquireMetricLock("m", 100)) instanceof AdminException);
        // The second release frees the lock for the thread below.
        store.releaseMetricLock("m");
        assertNull(inOtherThread(() -> {
            store.acquireMetricLock("m", 100);
            store.releaseMetricLock("m");
        }));
        // the cluster lock taken above is still held by the finished thread
        try {
            // With its holder gone, nothing can release this lock, so even this thread times out
            // after 50 ms.
            store.acquireClusterLock("m", 50);
            fail();
        } catch (AdminException expected) {
        }
        // The site workflow lock has no name but follows the same rules of holding and release.
        store.acquireSiteWorkflowLock(100);
        assertTrue(inOtherThread(() -> store.acquireSiteWorkflowLock(50)) instanceof AdminException);
        store.releaseSiteWorkflowLock();
        assertNull(inOtherThread(() -> store.acquireSiteWorkflowLock(50)));
    }

    @Test
    public void metricsRoundTripThroughTheirFiles() throws Exception {
        ConfigStore store = new ConfigStore(tmp.getRoot());
        // An empty store gives null, false and an empty array rather than exceptions.
        assertNull(store.getMetric("a"));
        assertFalse(store.existsMetric("a"));
        assertEquals(0, store.getAllMetrics().length);

        Metric a = new Metric();
        a.setName("a");
        a.setSince("custom");
        a.setDateRange(10L, 20L);
        JSONObject meta = new JSONObject();
        meta.put("k", "v");
        a.setMetadata(meta);
        MetricQuery q = new MetricQuery();
        q.resources = new String[] {"r1", "r2"};
        q.metrictypes = new String[] {"t"};
        a.setMetricQueries(new MetricQuery[] {q});
        a.setJson("{\"x\":1}");
        store.putMetric(a);
        Metric b = new Metric();
        b.setName("b");
        b.setAggregationInterval(5);
        store.putMetric(b);

        // A new ConfigStore on the same folder, so the values must have been read from files, not
        // kept by the first store.
        Metric r = new ConfigStore(tmp.getRoot()).getMetric("a");
        assertEquals("a", r.getMetricName());
        assertEquals("custom", r.getSince());
        assertEquals(10L, r.getDateFrom());
        assertEquals(20L, r.getDateTo());
        // a never had an aggregation interval set, and -1 is what comes back.
        assertEquals(-1, r.getAggregationInterval());
        assertEquals("v", r.getMetadata().getString("k"));
        assertArrayEquals(q.resources, r.getMetricQueries()[0].resources);
        assertArrayEquals(q.metrictypes, r.getMetricQueries()[0].metrictypes);
        assertEquals("{\"x\":1}", r.getJson());

        Metric[] all = store.getAllMetrics();
        assertEquals(2, all.length);
        // The test expects getAllMetrics to list a before b.
        assertEquals("b", all[1].getMetricName());
        assertEquals(5, all[1].getAggregationInterval());
        // Unset metadata reads back as null, but unset queries as an empty array.
        assertNull(all[1].getMetadata());
        assertEquals(0, all[1].getMetricQueries().length);

        store.removeMetric("a");
        assertFalse(store.existsMetric("a"));
        // Removal reaches the files: a new store no longer finds a.
        assertNull(new ConfigStore(tmp.getRoot()).getMetric("a"));
        assertEquals(1, store.getAllMetrics().length);
    }
}
