package com.esri.arcgis.discovery.admin.rediscovery.util;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.services.Service;

/** Looks up service configurations in the site. */
public class ServiceConfigurationWrapper {

  /** The configuration of the service, or null if the site does not know it. */
  public static Service getService(String folderName, String serviceName, String serviceType) throws AdminException {
    return SiteManager.getInstance().getServiceManager().getService(folderName, serviceName, serviceType);
  }
}
