/*
 * Describes one service, identified by its folder, name and type, with counts of that service's
 * instances on one machine. The three identity fields are final and set once in the constructor.
 * The machine name, availability flag and counts are mutable and filled afterwards through
 * setters.
 */
package com.esri.arcgis.discovery.admin.services;

/** Instance statistics of one service on one machine. */
public class ServiceStatInfo {
    private final String folderName;
    private final String serviceName;
    private final String serviceType;
    private String machineName;
    /**
     * Starts as true, so a new object reports statistics as available until
     * setStatisticsAvailable(false) is called; each count starts at 0 until its setter runs.
     */
    private boolean statisticsAvailable = true;
    private int max;
    private int busy;
    private int free;
    private int notCreated;
    private int initializing;
    private int transactions;
    private int totalBusyTime;

    /**
     * Only the identity is fixed here; no count is validated or derived, so any int, including a
     * negative one, is stored as given.
     */
    public ServiceStatInfo(String folderName, String serviceName, String serviceType) {
        this.folderName = folderName;
        this.serviceName = serviceName;
        this.serviceType = serviceType;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public boolean isStatisticsAvailable() {
        return statisticsAvailable;
    }

    public void setStatisticsAvailable(boolean available) {
        this.statisticsAvailable = available;
    }

    public int getBusy() {
        return busy;
    }

    public int getFree() {
        return free;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setBusy(int busy) {
        this.busy = busy;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public void setNotCreated(int notCreated) {
        this.notCreated = notCreated;
    }

    public void setInitializing(int initializing) {
        this.initializing = initializing;
    }

    public void setTransactions(int transactions) {
        this.transactions = transactions;
    }

    public void setTotalBusyTime(int totalBusyTime) {
        this.totalBusyTime = totalBusyTime;
    }
}
