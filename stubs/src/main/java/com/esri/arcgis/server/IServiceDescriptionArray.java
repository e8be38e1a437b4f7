// Stands in for the native object library.
package com.esri.arcgis.server;

public interface IServiceDescriptionArray extends Iterable<IServiceDescription3> {
    void add(IServiceDescription3 description);
}
