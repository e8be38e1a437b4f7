// Stands in for the native object library.
package com.esri.arcgis.system;

import java.io.IOException;

/** An object that loads itself from and saves itself to a stream. */
public interface IPersistStream {
    void load(IStream stream) throws IOException;
    void save(IStream stream, int clearDirty) throws IOException;
}
