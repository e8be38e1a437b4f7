package com.esri.arcgis.discovery.admin.system;

/** Thrown inside a job that notices it was cancelled. */
public class AsyncJobCancelledException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AsyncJobCancelledException(String message) {
        super(message);
    }
}
