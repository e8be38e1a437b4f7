package com.esri.arcgis.discovery.admin.system;

/** The states of an asynchronous job. */
public enum AsyncJobStatus {
    SUBMITTED, EXECUTING, CANCELLING, CANCELLED, SUCCEEDED, FAILED
}
