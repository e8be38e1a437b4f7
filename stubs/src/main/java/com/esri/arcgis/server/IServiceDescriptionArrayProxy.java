// Stands in for the native object library.
package com.esri.arcgis.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** List of service descriptions held in memory. */
public class IServiceDescriptionArrayProxy implements IServiceDescriptionArray {
    private final List<IServiceDescription3> descriptions = new ArrayList<>();

    /** The arguments address a remote object; this one is local and ignores them. */
    public IServiceDescriptionArrayProxy(String classId, String host, Object authInfo) {
    }

    @Override public void add(IServiceDescription3 description) { descriptions.add(description); }
    @Override public Iterator<IServiceDescription3> iterator() { return descriptions.iterator(); }
}
