/*
 * Checked exception for failed admin operations; the constructors mirror Exception's, plus one
 * that takes its message from a log code.
 */
package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.logging.LogCode;

/** Failure of an administrative operation. */
public class AdminException extends Exception {

    public AdminException(String message) {
        super(message);
    }

    public AdminException(Throwable cause) {
        super(cause);
    }

    public AdminException(String message, Throwable cause) {
        super(message, cause);
    }

    public AdminException(LogCode code, Throwable cause) {
        super(code.message(), cause);
    }
}
