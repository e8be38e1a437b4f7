package com.esri.arcgis.discovery.admin.rediscovery.util;

import com.esri.arcgis.discovery.Request;

/** A request for the service with the given fully qualified name. */
public class ServiceRequest {

  public String fqsn;
  public Request request;

  public ServiceRequest(String fqsn, Request request) {
    this.fqsn = fqsn;
    this.request = request;
  }
}
