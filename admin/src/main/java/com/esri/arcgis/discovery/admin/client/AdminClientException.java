package com.esri.arcgis.discovery.admin.client;

/** A failed call to a machine's admin endpoint. */
public class AdminClientException extends Exception {
    private static final long serialVersionUID = 1L;

    public AdminClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
