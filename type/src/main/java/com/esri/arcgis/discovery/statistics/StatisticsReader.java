package com.esri.arcgis.discovery.statistics;

import com.esri.arcgis.discovery.util.TimeSpan;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The samples of one statistics file of one machine. Each non-blank line is one sample,
 * {@code timestamp,resource,values...}: timestamp in ms since the epoch (the start of the sampled interval),
 * the resource name (without commas), then by type:
 * usage {@code totalRequests,failedRequests,usageTimedout,waitTimedout,responseTimeMs};
 * instance {@code runningInstances}; lifecycle {@code event} (1 start, 2 stop).
 * Resources are matched by exact name.
 */
public class StatisticsReader {
    private record Sample(long time, String resource, double[] values) {
    }

    private final StatType type;
    private final String machineName;
    private final List<Sample> samples = new ArrayList<>();
    private final TimeSpan timeSpan;

    StatisticsReader(File file, StatType type, String machineName) throws IOException {
        this.type = type;
        this.machineName = machineName;
        long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank()) {
                continue;
            }
            String[] parts = line.trim().split(",");
            double[] values = new double[parts.length - 2];
            for (int i = 0; i < values.length; i++) {
                values[i] = Double.parseDouble(parts[i + 2]);
            }
            Sample sample = new Sample(Long.parseLong(parts[0]), parts[1], values);
            samples.add(sample);
            first = Math.min(first, sample.time);
            last = Math.max(last, sample.time);
        }
        timeSpan = samples.isEmpty() ? new TimeSpan(0, 0) : new TimeSpan(first, last + 1);
    }

    public String getMachineName() {
        return machineName;
    }

    /** @return the span from the first to just after the last sample (empty if there is none) */
    public TimeSpan getTimeSpan() {
        return timeSpan;
    }

    /**
     * Sums the usage or instance samples of each requested resource into one statistics per slice.
     * @return an array (one entry per slice) per requested resource; a slice without samples is null
     */
    public HashMap<String, ServiceStatistics[]> getData(Set<String> resources, TimeSpan[] slices) {
        HashMap<String, ServiceStatistics[]> result = new HashMap<>();
        for (String resource : resources) {
            result.put(resource, new ServiceStatistics[slices.length]);
        }
        for (Sample sample : samples) {
            ServiceStatistics[] stats = result.get(sample.resource);
            int slice = stats == null ? -1 : sliceOf(sample.time, slices);
            if (slice < 0) {
                continue;
            }
            if (stats[slice] == null) {
                stats[slice] = new ServiceStatistics();
            }
            ServiceStatistics s = stats[slice];
            double[] v = sample.values;
            if (type == StatType.USAGE_STAT) {
                s.totalRequests += (long) v[0];
                s.failedRequests += (long) v[1];
                s.usageTimedoutRequests += (long) v[2];
                s.waitTimedoutRequests += (long) v[3];
                if (v[0] > 0) {
                    s.responseTimes.add(v[4]);
                }
            } else if (type == StatType.INSTANCE_STAT) {
                s.runningInstances.add(v[0]);
            }
        }
        return result;
    }

    /** @return the lifecycle events of each requested resource that has any */
    public HashMap<String, ServiceLifecycleEvents> getLifecycleData(Set<String> resources) {
        HashMap<String, ServiceLifecycleEvents> result = new HashMap<>();
        for (Sample sample : samples) {
            if (resources.contains(sample.resource)) {
                result.computeIfAbsent(sample.resource, r -> new ServiceLifecycleEvents())
                        .getServiceLifetimeEvents().add(new ServiceLifeTimeEvent((int) sample.values[0], sample.time));
            }
        }
        return result;
    }

    private static int sliceOf(long time, TimeSpan[] slices) {
        for (int i = 0; i < slices.length; i++) {
            if (time >= slices[i].startTime() && time < slices[i].endTime()) {
                return i;
            }
        }
        return -1;
    }
}
