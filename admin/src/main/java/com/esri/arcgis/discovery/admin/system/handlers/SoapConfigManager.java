package com.esri.arcgis.discovery.admin.system.handlers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Holds the SOAP handler cache that the web tier fills. */
public final class SoapConfigManager {

    private static final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

    private SoapConfigManager() {
    }

    /** Drops every cached SOAP handler entry. */
    public static void clearSoapCache() {
        cache.clear();
    }
}
