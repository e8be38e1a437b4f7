package com.esri.arcgis.discovery.admin.services;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.store.ConfigStore;

/** Reads the folders and services of the site and keeps their cluster references. */
public class ServiceManager {
    private final ConfigStore configStore;

    public ServiceManager(ConfigStore configStore) {
        this.configStore = configStore;
    }

    /** Clears the cluster of every service assigned to that cluster. */
    public void removeClusterReferences(String clusterName) throws AdminException {
        for (Folder folder : configStore.getAllFolders()) {
            for (Service service : configStore.getAllServices(folder.getName())) {
                if (clusterName.equals(service.getClusterName())) {
                    service.setClusterName(null);
                    configStore.putService(folder.getName(), service);
                }
            }
        }
    }

    public Folder[] getAllFolders() throws AdminException {
        return configStore.getAllFolders();
    }

    public ServiceCfg[] getAllServiceCfgs(String folderName) throws AdminException {
        return configStore.getAllServices(folderName);
    }

    /** The service, or null if absent. */
    public Service getService(String folderName, String serviceName, String serviceType) throws AdminException {
        return configStore.getService(folderName, serviceName, serviceType);
    }
}
