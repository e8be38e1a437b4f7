package com.esri.arcgis.discovery.statistics;

import java.util.Collection;

/** Restricts a metric report to some machines; an empty collection means all machines. */
public class Filter {
    private final Collection<String> machineNames;

    public Filter(Collection<String> machineNames) {
        this.machineNames = machineNames;
    }

    public Collection<String> getMachineNames() {
        return machineNames;
    }
}
