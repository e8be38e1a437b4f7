/*
 * Checks that CallableUtil.execute returns once its 300 ms limit passes rather than when a 10
 * second task would end, with one future per task in the order given: the quick one done, the slow
 * one cancelled.
 */
package com.esri.arcgis.discovery.admin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CallableUtilTest {

    @Test
    public void unfinishedTaskIsCancelledAtTimeoutWhileQuickOneCompletes() throws Exception {
        Callable<String> quick = () -> "done";
        Callable<String> slow = () -> {
            Thread.sleep(10000);
            return "late";
        };
        long start = System.currentTimeMillis();
        List<Future<String>> results = CallableUtil.execute(Arrays.asList(quick, slow), 300, TimeUnit.MILLISECONDS);
        // 5000 ms leaves room for a slow machine while staying well below the 10 second sleep.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertEquals(2, results.size());
        assertEquals("done", results.get(0).get());
        assertTrue(results.get(1).isCancelled());
    }
}
