package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.admin.store.ConfigStore;

/** A site-wide manager of one kind of resource, initialised by the SiteManager. */
public interface ResourceManager {

    void initialize(ConfigStore configStore, SiteManager manager) throws AdminException;

    void refresh(ConfigStore configStore) throws AdminException;

    void cleanup() throws AdminException;

    ConfigStore getConfigStore();
}
