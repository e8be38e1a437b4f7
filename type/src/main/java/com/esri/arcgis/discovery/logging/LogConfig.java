/*
 * Mutable holder of the statistics configuration. LogService copies it on configure and getConfig,
 * but each copy shares the same StatConfig object.
 */
package com.esri.arcgis.discovery.logging;

import com.esri.arcgis.discovery.statistics.StatConfig;

/** Logging settings; holds the statistics configuration. */
public class LogConfig {
    private StatConfig statConfig;

    public StatConfig getStatConfig() {
        return statConfig;
    }

    public void setStatConfig(StatConfig statConfig) {
        this.statConfig = statConfig;
    }
}
