/*
 * Carries one management event and its target. The folder, service name and type pick the service,
 * and resource says whether the event is meant for a service or for the services manager.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

/** A management event addressed to one service or to the services manager. */
public class ManagementRequest {

  public enum Resource { SERVICE, SERVICES_MANAGER }

  public enum Event { START, STOP, STATS, INITIALIZE, INITIALIZE_TEST }

  public String folderName;
  public String serviceName;
  public String serviceType;
  public Resource resource;
  public Event event;

  public ManagementRequest(String folderName, String serviceName, String serviceType, Resource resource, Event event) {
    this.folderName = folderName;
    this.serviceName = serviceName;
    this.serviceType = serviceType;
    this.resource = resource;
    this.event = event;
  }
}
