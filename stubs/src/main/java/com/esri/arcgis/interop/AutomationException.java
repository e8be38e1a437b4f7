// Stands in for the native object library.
package com.esri.arcgis.interop;

import java.io.IOException;

/** Failure reported by a library object, with its result code. */
public class AutomationException extends IOException {
    /** Result code of an unspecified failure. */
    public static final long FAIL = 0x80004005L;

    private static final long serialVersionUID = 1L;
    private final long code;

    public AutomationException(String message, long code) {
        super(message);
        this.code = code;
    }

    public long getCode() { return code; }
}
