package com.esri.arcgis.discovery;

/** The answer to a request; carries the exception if the request failed. */
public abstract class Response {
    private Throwable exception;

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }
}
