package com.esri.arcgis.discovery.logging.impl;

import com.esri.arcgis.discovery.logging.LogConfig;

/** Management interface of the log service. */
public interface LogServiceMXBean {

    /** Makes the given configuration the one in force. */
    void configure(LogConfig config);
}
