/*
 * Tests merging of service statistics and lifecycle events, and reading a stats directory through
 * StatisticsStore into per-resource arrays aligned with given time slices. The file test writes
 * one file per type plus a malformed one and checks machine names, slicing and resource filtering.
 */
package com.esri.arcgis.discovery.statistics;

import static org.junit.Assert.*;

import com.esri.arcgis.discovery.util.TimeSpan;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatisticsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each sample gets usageTimedoutRequests 1, so two merged samples give 2.
     */
    private static ServiceStatistics usage(long total, long failed, double... responseTimes) {
        ServiceStatistics s = new ServiceStatistics();
        s.totalRequests = total;
        s.failedRequests = failed;
        s.usageTimedoutRequests = 1;
        for (double t : responseTimes) {
            s.responseTimes.add(t);
        }
        return s;
    }

    @Test
    public void includeSumsCountsAndWeighsAverages() {
        ServiceStatistics a = usage(10, 1, 100, 200);
        // Copy constructor; the last asserts show later includes leave a unchanged.
        ServiceStatistics merged = new ServiceStatistics(a);
        merged.include(usage(5, 2, 600));
        merged.include(new ServiceStatistics());
        assertEquals(15, merged.getTotalRequests());
        assertEquals(3, merged.getFailedRequests());
        assertEquals(2, merged.getUsageTimedoutRequests());
        assertEquals(3, merged.getResponseTimesStatistic().getCount());
        assertEquals(600, merged.getResponseTimesStatistic().getMaximum(), 0);
        // The average runs over all response times, not over the samples' averages:
        // (100+200+600)/3 = 300, whereas averaging 150 and 600 would give 375.
        assertEquals(300, merged.getResponseTimesStatistic().average(), 1e-9);
        assertEquals(0, merged.getRunningInstancesStatistic().average(), 0);
        // the copy is independent of its source
        assertEquals(10, a.getTotalRequests());
        assertEquals(150, a.getResponseTimesStatistic().average(), 1e-9);
    }

    @Test
    public void lifecycleMergeKeepsAllEventsAndSortOrdersThem() {
        ServiceLifecycleEvents one = new ServiceLifecycleEvents();
        one.getServiceLifetimeEvents().add(new ServiceLifeTimeEvent(2, 300));
        one.getServiceLifetimeEvents().add(new ServiceLifeTimeEvent(1, 100));
        ServiceLifecycleEvents two = new ServiceLifecycleEvents();
        two.getServiceLifetimeEvents().add(new ServiceLifeTimeEvent(1, 200));
        one.merge(two);
        // merge adds the events without ordering them; sort orders them by timestamp, so event 2
        // at 300 ends up last.
        one.sort();
        long[] times = one.getServiceLifetimeEvents().stream().mapToLong(e -> e.timestamp).toArray();
        assertArrayEquals(new long[]{100, 200, 300}, times);
        assertEquals(2, one.getServiceLifetimeEvents().get(2).event);
    }

    @Test
    public void readsFilesOfEachTypeIntoSlices() throws Exception {
        File dir = tmp.newFolder("stats");
        Files.writeString(new File(dir, "host1.example.com.usage.stats").toPath(),
                "1000,svc/A,4,1,0,1,100\n1500,svc/A,2,0,1,0,400\n2500,svc/A,3,0,0,0,50\n"
                        + "1000,svc/B,0,0,0,0,0\n1200,other,9,9,9,9,9\n");
        Files.writeString(new File(dir, "host2.instance.stats").toPath(), "1000,svc/A,2\n1900,svc/A,4\n");
        Files.writeString(new File(dir, "host2.lifecycle.stats").toPath(), "3000,svc/A,2\n1000,svc/A,1\n1000,other,1\n");
        // Lacks the usage columns, so the store is expected to skip it, leaving only host1.
        Files.writeString(new File(dir, "bad.usage.stats").toPath(), "not,a,sample\n");
        StatisticsStore store = new StatisticsStore(dir.getPath());
        Set<String> resources = new HashSet<>(Arrays.asList("svc/A", "svc/B"));
        TimeSpan[] slices = {new TimeSpan(1000, 2000), new TimeSpan(2000, 3000), new TimeSpan(3000, 4000)};

        List<StatisticsReader> usageReaders = store.getReaders(StatType.USAGE_STAT);
        assertEquals(1, usageReaders.size());
        StatisticsReader usage = usageReaders.get(0);
        // The machine name is the file name minus .usage.stats, so dots inside the host name stay.
        assertEquals("host1.example.com", usage.getMachineName());
        assertEquals(1000, usage.getTimeSpan().startTime());
        // The span ends one past the last timestamp 2500, keeping the half-open form.
        assertEquals(2501, usage.getTimeSpan().endTime());
        HashMap<String, ServiceStatistics[]> data = usage.getData(resources, slices);
        assertEquals(resources, data.keySet());
        ServiceStatistics first = data.get("svc/A")[0];
        // Slice [1000,2000) holds the svc/A rows at 1000 and 1500: 4+2 requests, 1+0 failed,
        // timeout columns summing to 2, and response times 100 and 400 averaging 250; the row for
        // other is left out.
        assertEquals(6, first.getTotalRequests());
        assertEquals(1, first.getFailedRequests());
        assertEquals(2, first.getUsageTimedoutRequests() + first.getWaitTimedoutRequests());
        assertEquals(250, first.getResponseTimesStatistic().average(), 1e-9);
        assertEquals(3, data.get("svc/A")[1].getTotalRequests());
        // No svc/A row falls in [3000,4000), so its entry is null; svc/B's all-zero row yields a
        // sample with no response times counted.
        assertNull(data.get("svc/A")[2]);
        assertEquals(0, data.get("svc/B")[0].getResponseTimesStatistic().getCount());

        ServiceStatistics instances = store.getReaders(StatType.INSTANCE_STAT).get(0).getData(resources, slices).get("svc/A")[0];
        // Instance counts 2 and 4 in the first slice give maximum 4 and average 3.
        assertEquals(4, (int) instances.getRunningInstancesStatistic().getMaximum());
        assertEquals(3, instances.getRunningInstancesStatistic().average(), 1e-9);

        HashMap<String, ServiceLifecycleEvents> lifecycle =
                store.getReaders(StatType.LIFECYCLE_STAT).get(0).getLifecycleData(resources);
        // Only svc/A is kept; both of its events remain.
        assertEquals(Set.of("svc/A"), lifecycle.keySet());
        assertEquals(2, lifecycle.get("svc/A").getServiceLifetimeEvents().size());
        // A missing directory gives an empty list, not an error.
        assertTrue(new StatisticsStore(new File(dir, "absent").getPath()).getReaders(StatType.USAGE_STAT).isEmpty());
    }
}
