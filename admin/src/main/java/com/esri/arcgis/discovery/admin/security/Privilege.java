package com.esri.arcgis.discovery.admin.security;

/** A privilege a caller may hold on the site's resources. */
public enum Privilege {
    ACCESS
}
