/*
 * Tests ServerMachineManager through a subclass with two fixed machines, a reachable and b
 * unreachable, whose startMachine fails for b and sleeps for slow. One test checks that change
 * notifications go only to reachable machines while the others are flagged with the given
 * synchronize reason. The other checks that a parallel start under a time limit throws an
 * AdminException whose message starts with the failing or timed-out machine's name.
 */
package com.esri.arcgis.discovery.admin.machine;

import static org.junit.Assert.*;

import com.esri.arcgis.discovery.admin.AdminException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class ServerMachineManagerTest {

    /** Machines a (reachable), b (unreachable); starting b fails, starting "slow" never ends in time. */
    static class TestManager extends ServerMachineManager {
        final Map<String, ServerMachine> machines = new LinkedHashMap<String, ServerMachine>();

        TestManager() {
            // With null passed up, the overrides below answer every machine lookup the tests make.
            super(null);
            machines.put("a", new ServerMachine("a"));
            machines.put("b", new ServerMachine("b"));
        }

        @Override
        public ServerMachine getServerMachine(String name) {
            return machines.get(name);
        }

        @Override
        public ServerMachine[] getAllServerMachines() {
            return machines.values().toArray(new ServerMachine[0]);
        }

        @Override
        public boolean isAdminReachable(ServerMachine m) {
            // Only a counts as reachable, so b is the machine left out and flagged below.
            return m.getMachineName().equals("a");
        }

        @Override
        void startMachine(String name, boolean deploy, long waitMinutes) throws Exception {
            if (name.equals("b")) {
                throw new IllegalStateException("b down");
            }
            if (name.equals("slow")) {
                // 5000 ms is far above the 300 ms limit used below, so slow always times out.
                Thread.sleep(5000);
            }
        }
    }

    private static String names(ServerMachine[] ms) {
        StringBuilder sb = new StringBuilder();
        for (ServerMachine m : ms) {
            sb.append(m.getMachineName());
        }
        return sb.toString();
    }

    @Test
    public void unreachableMachinesAreLeftOutAndMarkedForSync() throws Exception {
        TestManager smm = new TestManager();
        // Asked for a and b, only a is returned; b gets reason r1 and a keeps no reason.
        assertEquals("a", names(smm.filterNonSuspendedMachinesForChangeNotificationAndMarkSuspendedMachinesSyncTrue(
                new String[] {"a", "b"}, "r1")));
        assertNull(smm.getSynchronizeReason("a"));
        assertEquals("r1", smm.getSynchronizeReason("b"));

        // The form without a name list checks all machines and replaces b's reason with r2.
        assertEquals("a", names(smm.getNonSuspendedMachinesForChangeNotificationAndMarkSuspendedMachinesSyncTrue("r2")));
        assertEquals("r2", smm.getSynchronizeReason("b"));

        // Clearing the flag for b also removes its reason.
        smm.setSynchronizeFlag(false, "b", null);
        assertNull(smm.getSynchronizeReason("b"));
    }

    @Test
    public void parallelStartFailsWhenOneMachineFailsOrTimesOut() throws Exception {
        TestManager smm = new TestManager();
        // A start of a alone within 5 seconds succeeds, so the failures below come from b and
        // slow.
        smm.startServerMachines(new String[] {"a"}, false, 5, TimeUnit.SECONDS, false);
        for (String[] set : Arrays.asList(new String[] {"a", "b"}, new String[] {"a", "slow"})) {
            try {
                smm.startServerMachines(set, false, 300, TimeUnit.MILLISECONDS, false);
                fail(set[1]);
            } catch (AdminException expected) {
                // The message must begin with the machine's name and a colon, as "b:" or "slow:".
                assertTrue(expected.getMessage(), expected.getMessage().startsWith(set[1] + ":"));
            }
        }
    }
}
