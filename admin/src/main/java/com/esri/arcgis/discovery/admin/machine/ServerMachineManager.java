/*
 * Drives start and stop of the site's machines and finds which machines can receive change
 * notices. Each start or stop first records the configured state in the config store. It then
 * works the local AppServer directly when the name is this host, or else calls that machine's
 * admin through a new AdminClient. The plural forms build one task per machine, run them through
 * CallableUtil, and report the first failure in input order. Machines whose admin URL does not
 * answer are kept in an in-memory map with a reason.
 */
package com.esri.arcgis.discovery.admin.machine;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.AppServer;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.admin.cluster.Cluster;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.util.AdminTokenUtil;
import com.esri.arcgis.discovery.admin.util.CallableUtil;
import com.esri.arcgis.discovery.admin.util.HttpUtil;
import com.esri.arcgis.discovery.util.AGSIPUtil;
import com.esri.arcgis.discovery.util.IPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** Starts, stops and looks up the machines of the site; this machine directly, the others through their admin. */
public class ServerMachineManager {
    /** Minutes given to the app server to start or stop when the caller sets no timeout. */
    public static final long DEFAULT_WAIT_MINUTES = 5;

    private final ConfigStore configStore;
    /** Machines that missed a change, with the reason. */
    private final Map<String, String> syncReasons = Collections.synchronizedMap(new HashMap<String, String>());

    public ServerMachineManager(ConfigStore configStore) {
        this.configStore = configStore;
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }

    public ServerMachine[] getAllServerMachines() throws AdminException {
        return configStore.getAllServerMachines();
    }

    /** The machine of that name, or null if it is not registered. */
    public ServerMachine getServerMachine(String name) throws AdminException {
        return configStore.getServerMachine(name);
    }

    public ServerMachineConfig getServerMachineConfig(String name) throws AdminException {
        return configStore.getServerMachineConfig(name);
    }

    public boolean isAdminReachable(ServerMachine machine) {
        return HttpUtil.isURLAlive(machine.getAdminURL());
    }

    /** The named machines whose admin answers; the others are marked for synchronization with the reason. */
    public ServerMachine[] filterNonSuspendedMachinesForChangeNotificationAndMarkSuspendedMachinesSyncTrue(
            String[] machines, String reason) throws AdminException {
        List<ServerMachine> found = new ArrayList<ServerMachine>();
        // Names with no registered machine are dropped without being marked, so only registered
        // machines can gain a sync reason.
        for (String name : machines) {
            ServerMachine machine = getServerMachine(name);
            if (machine != null) {
                found.add(machine);
            }
        }
        return reachableMarkingOthers(found, reason);
    }

    /** All machines whose admin answers; the others are marked for synchronization with the reason. */
    public ServerMachine[] getNonSuspendedMachinesForChangeNotificationAndMarkSuspendedMachinesSyncTrue(String reason)
            throws AdminException {
        return reachableMarkingOthers(Arrays.asList(getAllServerMachines()), reason);
    }

    /**
     * Machines are probed one after another, each with a live-URL check of its admin URL, so the
     * call takes as long as all probes together; the result keeps the input order.
     */
    private ServerMachine[] reachableMarkingOthers(List<ServerMachine> machines, String reason) {
        List<ServerMachine> reachable = new ArrayList<ServerMachine>();
        for (ServerMachine machine : machines) {
            if (isAdminReachable(machine)) {
                reachable.add(machine);
            } else {
                setSynchronizeFlag(true, machine.getMachineName(), reason);
            }
        }
        return reachable.toArray(new ServerMachine[0]);
    }

    /** Marks (flag true) or unmarks the machine as needing synchronization. */
    public void setSynchronizeFlag(boolean flag, String machineName, String reason) {
        // A machine holds at most one reason: marking it again replaces the old reason, and
        // unmarking a machine that was never marked does nothing.
        if (flag) {
            syncReasons.put(machineName, reason);
        } else {
            syncReasons.remove(machineName);
        }
    }

    /** Why the machine needs synchronization, or null if it does not. */
    String getSynchronizeReason(String machineName) {
        return syncReasons.get(machineName);
    }

    public void startServerMachine(String machine, boolean deployServices, boolean viaCommandLineTool)
            throws AdminException {
        try {
            // Uses the five-minute default wait; any failure other than AdminException is wrapped
            // in one, with the original as cause.
            startMachine(machine, deployServices, DEFAULT_WAIT_MINUTES);
        } catch (AdminException e) {
            throw e;
        } catch (Exception e) {
            throw new AdminException(e);
        }
    }

    /** Starts the machines in parallel; fails if one fails or does not finish within the timeout. */
    public void startServerMachines(String[] machines, boolean deployServices, long timeout, TimeUnit unit,
            boolean viaCommandLineTool) throws AdminException {
        List<Callable<Void>> tasks = new ArrayList<Callable<Void>>();
        for (String machine : machines) {
            tasks.add(() -> {
                // The wait given to the app server is the timeout truncated to whole minutes: 90
                // seconds gives 1, and 30 seconds gives 0.
                startMachine(machine, deployServices, unit.toMinutes(timeout));
                return null;
            });
        }
        runAll(machines, tasks, timeout, unit);
    }

    /** Stops the machine; with undeployServices its services are removed first. */
    public void stopServerMachine(String machine, boolean undeployServices) throws AdminException {
        try {
            stopMachine(machine, undeployServices, DEFAULT_WAIT_MINUTES);
        } catch (AdminException e) {
            throw e;
        } catch (Exception e) {
            throw new AdminException(e);
        }
    }

    /** Stops the machines in parallel; fails if one fails or does not finish within the timeout. */
    public void stopServerMachines(String[] machines, boolean undeployServices, long timeout, TimeUnit unit)
            throws AdminException {
        List<Callable<Void>> tasks = new ArrayList<Callable<Void>>();
        for (String machine : machines) {
            tasks.add(() -> {
                stopMachine(machine, undeployServices, unit.toMinutes(timeout));
                return null;
            });
        }
        runAll(machines, tasks, timeout, unit);
    }

    private void runAll(String[] machines, List<Callable<Void>> tasks, long timeout, TimeUnit unit)
            throws AdminException {
        List<Future<Void>> results;
        try {
            results = CallableUtil.execute(tasks, timeout, unit);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so code further up can still see that
            // the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new AdminException(e);
        }
        // Results are matched to machines by index, so CallableUtil must return futures in task
        // order; the loop stops at the first failure, and later outcomes go unreported.
        for (int i = 0; i < results.size(); i++) {
            try {
                results.get(i).get();
            } catch (Exception e) {
                // Future.get wraps a task's exception in ExecutionException, so the cause is
                // reported; an exception with no cause, such as a cancellation, is reported as
                // itself.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                throw new AdminException(machines[i] + ": " + cause, cause);
            }
        }
    }

    void startMachine(String name, boolean deployServices, long waitMinutes) throws Exception {
        // The state is stored before the machine is contacted, so the store shows STARTED even if
        // the start then throws.
        ServerMachine machine = recordState(name, State.STARTED);
        if (isThisMachine(name)) {
            // Credentials are null for the local app server; services are initialised only after
            // start returns, and cluster services are deployed only after that.
            AppServer.getInstance().start(null, null, waitMinutes);
            AppServer.getInstance().initializeAllServices();
            if (deployServices) {
                deployClusterServices(name);
            }
        } else {
            // A remote start passes only the deploy flag; waitMinutes is not sent.
            adminClient(machine).startServerMachine(deployServices);
        }
    }

    void stopMachine(String name, boolean undeployServices, long waitMinutes) throws Exception {
        ServerMachine machine = recordState(name, State.STOPPED);
        if (isThisMachine(name)) {
            // Services are cleaned while the app server is still running, before stop is called.
            if (undeployServices) {
                AppServer.getInstance().cleanAllServices(null, null);
            }
            AppServer.getInstance().stop(null, null, waitMinutes);
        } else {
            adminClient(machine).stopServerMachine(undeployServices);
        }
    }

    private ServerMachine recordState(String name, State state) throws AdminException {
        ServerMachine machine = getServerMachine(name);
        if (machine == null) {
            // An unregistered name fails before any state is stored or any machine is contacted.
            throw new AdminException(AgsadminLogCode.UNREGISTERED_MACHINE.params(name).message());
        }
        machine.setConfiguredState(state);
        configStore.putServerMachine(machine);
        return machine;
    }

    private static boolean isThisMachine(String name) throws Exception {
        // Matches either a name that IPUtil counts as local, or this host's fully qualified name
        // with letter case ignored.
        return IPUtil.isLocalHost(name) || name.equalsIgnoreCase(AGSIPUtil.getFQLocalHost());
    }

    private AdminClient adminClient(ServerMachine machine) throws Exception {
        // Each call gets a fresh client with a newly generated admin token, aimed at that
        // machine's admin URL.
        return new AdminClient(machine.getAdminURL(), AdminTokenUtil.generateAdminToken(configStore));
    }

    /** Deploys on this machine every service of the machine's cluster. */
    private void deployClusterServices(String machineName) throws Exception {
        Cluster cluster = configStore.getClusterForMachine(machineName);
        // A machine that belongs to no cluster gets nothing deployed.
        if (cluster == null) {
            return;
        }
        String clusterName = cluster.getClusterInfo().getClusterName();
        for (Folder folder : configStore.getAllFolders()) {
            for (Service service : configStore.getAllServices(folder.getName())) {
                // The comparison starts from the cluster name, so a service with a null cluster
                // name is skipped rather than causing an exception.
                if (clusterName.equals(service.getClusterName())) {
                    // Each match across all folders is deployed in turn, with a null archive
                    // stream and overwrite set.
                    AppServer.getInstance().deployService(folder.getName(), service.getName(), service.getType(),
                            null, true);
                }
            }
        }
    }
}
