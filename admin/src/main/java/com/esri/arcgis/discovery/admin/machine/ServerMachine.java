/*
 * Record of one registered machine: its fixed name, admin URL and configured state, the last two
 * null until set. ServerMachineManager probes and calls the admin URL, and stores the state on
 * start and stop.
 */
package com.esri.arcgis.discovery.admin.machine;

import com.esri.arcgis.discovery.admin.State;

/** A machine registered with the site. */
public class ServerMachine {
    private final String machineName;
    private String adminURL;
    private State configuredState;

    public ServerMachine(String machineName) {
        this.machineName = machineName;
    }

    public String getMachineName() {
        return machineName;
    }

    public String getAdminURL() {
        return adminURL;
    }

    public void setAdminURL(String adminURL) {
        this.adminURL = adminURL;
    }

    public State getConfiguredState() {
        return configuredState;
    }

    public void setConfiguredState(State configuredState) {
        this.configuredState = configuredState;
    }
}
