/*
 * Carries one cluster's fixed name, plus a configured state and protocol that stay null until set;
 * AdminClient reads the name and protocol when applying the protocol to a machine.
 */
package com.esri.arcgis.discovery.admin.cluster;

import com.esri.arcgis.discovery.admin.State;

/** Name, configured state and protocol of a cluster. */
public class ClusterInfo {
    private final String clusterName;
    private State configuredState;
    private ClusterProtocol protocol;

    public ClusterInfo(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getClusterName() {
        return clusterName;
    }

    public State getConfiguredState() {
        return configuredState;
    }

    public void setConfiguredState(State configuredState) {
        this.configuredState = configuredState;
    }

    public ClusterProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(ClusterProtocol protocol) {
        this.protocol = protocol;
    }
}
