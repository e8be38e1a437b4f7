// Stands in for the native object library.
package com.esri.arcgis.system;

/** Starts the object engine for a product. */
public class EngineInitializer {
    private static volatile Integer serverProductCode;

    public static void initializeServer(int productCode) {
        serverProductCode = productCode;
    }
}
