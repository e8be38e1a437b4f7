/*
 * Lists the cleanup modes a ServerDirectory can use, NONE being its default.
 */
package com.esri.arcgis.discovery.admin.system;

public enum ServerDirectoryCleanupMode {
    NONE, TIME_ELAPSED_SINCE_LAST_MODIFIED
}
