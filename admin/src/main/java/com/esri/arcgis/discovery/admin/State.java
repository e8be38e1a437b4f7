package com.esri.arcgis.discovery.admin;

/** Configured state of a cluster or machine. */
public enum State {
    STARTED, STOPPED
}
