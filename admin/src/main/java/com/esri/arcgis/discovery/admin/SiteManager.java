package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.admin.cluster.ClusterManager;
import com.esri.arcgis.discovery.admin.machine.ServerMachineManager;
import com.esri.arcgis.discovery.admin.metric.MetricManager;
import com.esri.arcgis.discovery.admin.security.SecurityManager;
import com.esri.arcgis.discovery.admin.services.ServiceManager;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.store.ConfigStoreFactory;
import com.esri.arcgis.discovery.admin.system.AsyncJobsManager;

/** The site of this process: its config store, managers and resource managers. */
public class SiteManager {

    /** Longest wait for the site workflow lock, in milliseconds. */
    public static long _maxLockWaitTime = 5 * 60 * 1000L;

    private static SiteManager instance;

    private final ConfigStore configStore;
    private final ServerMachineManager serverMachineManager;
    private final ServiceManager serviceManager;
    private final AsyncJobsManager asyncJobsManager;
    private final SecurityManager securityManager;
    private volatile boolean ready;

    private SiteManager(ConfigStore configStore) {
        this.configStore = configStore;
        serverMachineManager = new ServerMachineManager(configStore);
        serviceManager = new ServiceManager(configStore);
        asyncJobsManager = new AsyncJobsManager();
        securityManager = new SecurityManager();
    }

    /** Returns the site, building it and initialising its resource managers on first use. */
    public static synchronized SiteManager getInstance() throws AdminException {
        if (instance == null) {
            SiteManager site = new SiteManager(ConfigStoreFactory.getConfigStore());
            ClusterManager.getInstance().initialize(site.configStore, site);
            MetricManager.getInstance().initialize(site.configStore, site);
            site.ready = true;
            instance = site;
        }
        return instance;
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }

    public ServerMachineManager getServerMachineManager() {
        return serverMachineManager;
    }

    public ServiceManager getServiceManager() {
        return serviceManager;
    }

    public AsyncJobsManager getAsyncJobsManager() {
        return asyncJobsManager;
    }

    public SecurityManager getSecurityManager() {
        return securityManager;
    }

    /** True if the site's settings make it read-only with local copies of its configuration. */
    public boolean isSiteReadOnlyAndCopyLocal() {
        return Boolean.parseBoolean(AdminProperties.get("readOnlyAndCopyLocal"));
    }

    /** True once the store holds a site password. */
    public boolean isSiteConfigured() throws AdminException {
        String password = configStore.getSitePassword();
        return password != null && !password.isEmpty();
    }

    /** True once the site is built and its resource managers are initialised. */
    public boolean isSiteReady() {
        return ready;
    }
}
