// Stands in for the native object library.
package com.esri.arcgis.system;

import com.esri.arcgis.interop.AutomationException;

/** Licence check of the library: no licence is available here, so every product is refused. */
public class AoInitialize {
    public int initialize(int productCode) throws AutomationException {
        throw new AutomationException("Product " + productCode + " is not licensed", AutomationException.FAIL);
    }
}
