package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.Request;

import java.util.HashMap;

/** Tells a request-processing thread to stop. */
public class ShutdownRequest extends Request {
    public ShutdownRequest() {
        super(null, null, null, null, new HashMap<String, String>());
    }
}
