package com.esri.arcgis.discovery.util;

import java.util.ArrayList;
import java.util.List;

/** A half-open time interval [start, end) in milliseconds since the epoch. */
public class TimeSpan {
    private final long start;
    private final long end;

    public TimeSpan(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long startTime() {
        return start;
    }

    public long endTime() {
        return end;
    }

    /** @return the length in milliseconds */
    public long size() {
        return end - start;
    }

    /** @return true if the two spans share at least one instant */
    public boolean overlaps(TimeSpan other) {
        return start < other.end && other.start < end;
    }

    /** Splits this span into consecutive slices of the given minutes; the last one ends at this span's end. */
    public TimeSpan[] splitByMinutes(int minutes) {
        long step = minutes * 60_000L;
        List<TimeSpan> slices = new ArrayList<>();
        for (long from = start; from < end; from += step) {
            slices.add(new TimeSpan(from, Math.min(from + step, end)));
        }
        return slices.toArray(new TimeSpan[0]);
    }
}
