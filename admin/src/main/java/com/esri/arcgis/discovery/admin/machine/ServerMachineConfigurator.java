package com.esri.arcgis.discovery.admin.machine;

import com.esri.arcgis.discovery.admin.store.ConfigStoreFactory;
import com.esri.arcgis.discovery.util.AGSIPUtil;

/** Access to this machine's configuration. */
public class ServerMachineConfigurator {

    /** This machine's configuration, or null if it is not registered with the site. */
    public static ServerMachineConfig getServerMachineConfig() throws Exception {
        return ConfigStoreFactory.getConfigStore().getServerMachineConfig(AGSIPUtil.getFQLocalHost());
    }
}
