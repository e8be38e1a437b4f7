// Stands in for the native object library.
package com.esri.arcgis.system;

public interface IStringArray extends Iterable<String> {
    void add(String value);
}
