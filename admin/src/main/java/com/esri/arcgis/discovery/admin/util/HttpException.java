package com.esri.arcgis.discovery.admin.util;

/** An error reply of a remote host, with its error code. */
public class HttpException extends Exception {

    private final int errorCode;

    public HttpException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
