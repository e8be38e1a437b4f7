package com.esri.arcgis.discovery.util;

/** Fully qualified service names; no folder prefix for the root folder (null or empty). */
public final class ServiceNameBuilder {

    private ServiceNameBuilder() {
    }

    /** "folder/service.type". */
    public static String buildFQServiceName(String folder, String service, String type) {
        return prefix(folder) + service + "." + type;
    }

    /** "folder/service:type". */
    public static String buildClassicFQServiceName(String folder, String service, String type) {
        return prefix(folder) + service + ":" + type;
    }

    private static String prefix(String folder) {
        return folder == null || folder.isEmpty() ? "" : folder + "/";
    }
}
