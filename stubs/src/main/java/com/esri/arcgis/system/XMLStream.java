// Stands in for the native object library.
package com.esri.arcgis.system;

/** Holds XML text. */
public class XMLStream {
    private String xml = "";

    public void loadFromString(String xml) { this.xml = xml; }
    public String saveToString() { return xml; }
}
