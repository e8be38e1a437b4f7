package com.esri.arcgis.discovery.json;

/** org.json array of this package. */
public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
    }

    JSONArray(org.json.JSONArray source) {
        super(source);
    }
}
