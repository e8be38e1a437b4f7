package com.esri.arcgis.discovery.admin.rediscovery.actors;

/** Actor of a geoprocessing service: its requests go to its container instance like those of any service. */
public class GPServiceActor extends GenericServiceActor {

  public GPServiceActor(String folderName, String serviceName, String serviceType) {
    super(folderName, serviceName, serviceType);
  }
}
