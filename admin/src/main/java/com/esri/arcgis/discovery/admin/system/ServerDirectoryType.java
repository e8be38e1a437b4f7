/*
 * Lists the kinds of directory a ServerDirectory is created with.
 */
package com.esri.arcgis.discovery.admin.system;

public enum ServerDirectoryType {
    CACHE, JOBS, OUTPUT, SYSTEM
}
