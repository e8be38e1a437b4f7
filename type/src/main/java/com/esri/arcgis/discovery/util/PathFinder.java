/*
 * Resolves the program's standard directories under one root: system property discovery.home, then
 * env DISCOVERY_HOME, then a discovery folder in the user's home. Each public getter passes a
 * fixed subfolder name to dir, and the getters taking a flag create that folder when it is true.
 */
package com.esri.arcgis.discovery.util;

import java.io.File;

/** Standard directories under one root: property discovery.home, else env DISCOVERY_HOME, else ~/discovery. */
public final class PathFinder {

    private PathFinder() {
    }

    /**
     * The root is looked up again on every call, so a property set later changes later results;
     * with discovery.home=/opt/d, getEtcDir gives /opt/d/etc.
     */
    private static String dir(String name, boolean create) {
        String root = System.getProperty("discovery.home");
        if (root == null) {
            root = System.getenv("DISCOVERY_HOME");
        }
        if (root == null) {
            root = System.getProperty("user.home") + File.separator + "discovery";
        }
        File dir = new File(root, name);
        if (create) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * The log and stats getters pass false, so they never create their directory.
     */
    public static String getDefaultLogHomeDir() {
        return dir("logs", false);
    }

    public static String getEtcDir(boolean create) {
        return dir("etc", create);
    }

    public static String getDefaultStatsDir() {
        return dir("stats", false);
    }

    public static String getRuntimeDir(boolean create) {
        return dir("runtime", create);
    }

    public static String getAutoDeployDir(boolean create) {
        return dir("autodeploy", create);
    }

    public static String getArcGISLibDir(boolean create) {
        return dir("lib", create);
    }

    public static String getWebServerHomeDir(boolean create) {
        return dir("webserver", create);
    }
}
