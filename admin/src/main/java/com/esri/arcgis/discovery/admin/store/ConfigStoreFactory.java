package com.esri.arcgis.discovery.admin.store;

import com.esri.arcgis.discovery.util.PathFinder;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands out the site's config store: one per directory, so that all callers share its locks. */
public class ConfigStoreFactory {
    private static final Map<String, ConfigStore> STORES = new ConcurrentHashMap<String, ConfigStore>();

    /** @return the store at system property discovery.configstore, else at &lt;etc&gt;/config-store */
    public static ConfigStore getConfigStore() {
        String path = System.getProperty("discovery.configstore");
        if (path == null) {
            path = PathFinder.getEtcDir(true) + File.separator + "config-store";
        }
        return STORES.computeIfAbsent(new File(path).getAbsolutePath(), p -> new ConfigStore(new File(p)));
    }
}
