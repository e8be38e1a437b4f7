/*
 * Parses each *.xml service definition in a folder, assigns it to the given cluster and writes it
 * to the config store's root folder, one file at a time.
 */
package com.esri.arcgis.discovery.admin.services;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.store.ConfigStoreFactory;
import com.esri.arcgis.discovery.admin.store.XMLSerializer;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Assigns the service definitions (*.xml) found in a folder to a cluster and stores them in the root folder;
 * the cluster's machines deploy them when they start.
 */
public class AutoDeployer {
    private final File dir;

    public AutoDeployer(String autoDeployDir) {
        this.dir = new File(autoDeployDir);
    }

    public void deploy(String clusterName) throws AdminException {
        File[] files = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".xml"));
        // listFiles gives null when the folder is missing or is not a directory, and then nothing
        // is deployed.
        if (files == null) {
            return;
        }
        // Sorting by path makes the store order the same on every run.
        Arrays.sort(files);
        ConfigStore store = ConfigStoreFactory.getConfigStore();
        for (File file : files) {
            Service service;
            try {
                service = XMLSerializer.xmlToService(
                        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
            } catch (Exception e) {
                // The first file that fails to parse stops the run, and the files before it are
                // already stored.
                throw new AdminException(file + ": " + e.getMessage(), e);
            }
            service.setClusterName(clusterName);
            store.putService("", service);
        }
    }
}
