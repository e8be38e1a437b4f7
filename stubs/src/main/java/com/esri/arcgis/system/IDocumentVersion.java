// Stands in for the native object library.
package com.esri.arcgis.system;

public interface IDocumentVersion {
    void setDocumentVersion(int version);
}
