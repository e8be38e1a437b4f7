/*
 * Pairs a machine name with its named ports; the map is kept as passed, so getAllPorts returns the
 * caller's own map and later changes to it show through.
 */
package com.esri.arcgis.discovery.admin.machine;

import java.util.Map;

/** The ports a machine uses, by name. */
public class ServerMachineConfig {
    private final String machineName;
    private final Map<String, Integer> ports;

    public ServerMachineConfig(String machineName, Map<String, Integer> ports) {
        this.machineName = machineName;
        this.ports = ports;
    }

    public String getMachineName() {
        return machineName;
    }

    public Map<String, Integer> getAllPorts() {
        return ports;
    }
}
