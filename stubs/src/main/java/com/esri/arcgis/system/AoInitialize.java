// Stands in for the native object library.
package com.esri.arcgis.system;

/** Licence check of the library: no licence is available here, so every product is refused. */
public class AoInitialize {
    /** Status: the product is not licensed. */
    public static final int NOT_LICENSED = 2;

    public int initialize(int productCode) { return NOT_LICENSED; }
}
