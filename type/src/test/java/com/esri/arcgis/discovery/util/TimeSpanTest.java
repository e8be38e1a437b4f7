/*
 * Checks TimeSpan slicing and overlap on millisecond values.
 */
package com.esri.arcgis.discovery.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimeSpanTest {
    private static final long MIN = 60_000L;

    @Test
    public void splitsIntoConsecutiveSlicesCutAtTheEnd() {
        // 25 minutes in 10-minute steps gives slices of 10, 10 and a 5-minute tail cut at the end.
        TimeSpan[] slices = new TimeSpan(1000, 1000 + 25 * MIN).splitByMinutes(10);
        long[] bounds = {1000, 1000 + 10 * MIN, 1000 + 20 * MIN, 1000 + 25 * MIN};
        assertEquals(3, slices.length);
        for (int i = 0; i < slices.length; i++) {
            assertEquals(bounds[i], slices[i].startTime());
            assertEquals(bounds[i + 1], slices[i].endTime());
        }
        // An exact fit yields one slice and an empty span none, since the loop runs only while
        // from < end.
        assertEquals(1, new TimeSpan(0, 10 * MIN).splitByMinutes(10).length);
        assertEquals(0, new TimeSpan(5, 5).splitByMinutes(10).length);
    }

    @Test
    public void overlapsOnlyWhenSharingAnInstant() {
        TimeSpan span = new TimeSpan(100, 200);
        assertTrue(span.overlaps(new TimeSpan(150, 300)));
        assertTrue(span.overlaps(new TimeSpan(0, 101)));
        assertTrue(span.overlaps(new TimeSpan(120, 130)));
        // With half-open ends, touching at 200 or at 100 shares no instant, while ending at 101
        // does.
        assertFalse(span.overlaps(new TimeSpan(200, 300)));
        assertFalse(span.overlaps(new TimeSpan(0, 100)));
    }
}
