package com.esri.arcgis.discovery.admin.rediscovery.util;

/** Outcome of a management request, with an optional result (e.g. the statistics of a service). */
public class ManagementResponse {

  public enum ResponseStatus { SUCCEEDED, FAILED }

  public ResponseStatus messageResponseStatus;
  public Object response;

  public ManagementResponse(ResponseStatus messageResponseStatus, Object response) {
    this.messageResponseStatus = messageResponseStatus;
    this.response = response;
  }
}
