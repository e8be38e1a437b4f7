/*
 * Tests host checks, IP stepping, service name building and null-argument positions in the util
 * helpers.
 */
package com.esri.arcgis.discovery.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilTest {

    @Test
    public void recognisesLocalHost() throws Exception {
        assertTrue(IPUtil.isLocalHost("localhost"));
        assertTrue(IPUtil.isLocalHost("127.0.0.1"));
        // Relies on this machine resolving its own canonical name to loopback or to an address of
        // one of its interfaces.
        assertTrue(IPUtil.isLocalHost(AGSIPUtil.getFQLocalHost()));
        assertFalse(IPUtil.isLocalHost("no-such-host.invalid"));
    }

    @Test
    public void nextIPStepsAndStopsAtLimit() throws Exception {
        assertEquals("239.1.1.2", IPUtil.getNextIP("239.1.1.1", "239.255.255.255"));
        // Stepping past 255 carries into the third byte, because the address is incremented as one
        // unsigned number.
        assertEquals("239.1.2.0", IPUtil.getNextIP("239.1.1.255", "239.255.255.255"));
        try {
            // With the limit equal to the address, the next address would pass it, so the call
            // throws.
            IPUtil.getNextIP("239.255.255.255", "239.255.255.255");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void buildsServiceNames() {
        assertEquals("f/s.T", ServiceNameBuilder.buildFQServiceName("f", "s", "T"));
        assertEquals("s.T", ServiceNameBuilder.buildFQServiceName("", "s", "T"));
        assertEquals("f/s:T", ServiceNameBuilder.buildClassicFQServiceName("f", "s", "T"));
        assertEquals("s:T", ServiceNameBuilder.buildClassicFQServiceName(null, "s", "T"));
    }

    @Test
    public void namesPositionOfNull() {
        Args.checkForNull("a", 1);
        // A null array itself is reported as argument 1; otherwise the first null, at position 2,
        // is named even though position 3 is null too.
        for (Object[] args : new Object[][] {{"a", null, null}, null}) {
            try {
                Args.checkForNull(args);
                fail();
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(args == null ? "1" : "2"));
            }
        }
    }
}
