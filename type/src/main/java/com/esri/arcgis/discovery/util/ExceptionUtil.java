package com.esri.arcgis.discovery.util;

/** Exception helpers. */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /** Whether the throwable or any of its causes is an instance of the type. */
    public static boolean contains(Throwable t, Class<? extends Throwable> type) {
        for (; t != null; t = t.getCause()) {
            if (type.isInstance(t)) {
                return true;
            }
        }
        return false;
    }
}
