/*
 * Holds a cluster's info and the names of its member machines; the LinkedHashSet keeps machines in
 * the order first added and ignores a repeated add.
 */
package com.esri.arcgis.discovery.admin.cluster;

import java.util.LinkedHashSet;
import java.util.Set;

/** A cluster: its info and the names of the machines it holds. */
public class Cluster {
    private final ClusterInfo info;
    private final Set<String> machines = new LinkedHashSet<String>();

    public Cluster(ClusterInfo info) {
        this.info = info;
    }

    public ClusterInfo getClusterInfo() {
        return info;
    }

    public String getClusterName() {
        return info.getClusterName();
    }

    /**
     * Returns a new array on each call, so changing it does not change membership.
     */
    public String[] getMachines() {
        return machines.toArray(new String[0]);
    }

    public void addMachine(String machine) {
        machines.add(machine);
    }

    public void removeMachine(String machine) {
        machines.remove(machine);
    }

    public boolean hasMachine(String machine) {
        return machines.contains(machine);
    }
}
