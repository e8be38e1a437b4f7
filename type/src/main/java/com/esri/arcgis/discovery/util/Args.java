package com.esri.arcgis.discovery.util;

/** Argument checks. */
public final class Args {

    private Args() {
    }

    /** Throws IllegalArgumentException naming the (1-based) position of the first null argument. */
    public static void checkForNull(Object... args) {
        if (args == null) {
            throw new IllegalArgumentException("Argument 1 is null");
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                throw new IllegalArgumentException("Argument " + (i + 1) + " is null");
            }
        }
    }
}
