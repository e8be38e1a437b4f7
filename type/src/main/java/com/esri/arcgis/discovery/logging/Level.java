package com.esri.arcgis.discovery.logging;

/** Severity of a log line. */
public enum Level {
    SEVERE, WARNING, INFO, FINE
}
