// Stands in for the native object library.
package com.esri.arcgis.system;

/** Named parameters of a message, in order. */
public interface IXMLSerializeData {
    void addBoolean(String name, boolean value);
    void addString(String name, String value);
    void addObject(String name, Object value);

    /** Index of the first parameter of that name, or -1. */
    int find(String name);
    String getString(int index);
}
