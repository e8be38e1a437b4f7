package com.esri.arcgis.discovery.logging.impl;

import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.discovery.statistics.StatConfig;

import java.util.HashMap;
import java.util.Map;

/** Holds the log configuration in force for one etc dir. */
public class LogService implements LogServiceMXBean {
    private static final Map<String, LogService> SERVICES = new HashMap<String, LogService>();

    private LogConfig config;

    private LogService(LogConfig config) {
        this.config = config;
    }

    /** Returns the service of the etc dir, created with the default configuration for statsDir if new. */
    public static synchronized LogService getLogService(String etcDir, String statsDir) {
        LogService service = SERVICES.get(etcDir);
        if (service == null) {
            LogConfig config = new LogConfig();
            config.setStatConfig(StatConfig.defaultStatConfig(statsDir));
            service = new LogService(config);
            SERVICES.put(etcDir, service);
        }
        return service;
    }

    /** Returns the service of the etc dir, or null if no logger has been created for it. */
    public static synchronized LogServiceMXBean getLogServiceMXBean(String etcDir) {
        return SERVICES.get(etcDir);
    }

    @Override
    public synchronized void configure(LogConfig config) {
        this.config = copy(config);
    }

    /** Returns a copy of the configuration in force. */
    public synchronized LogConfig getConfig() {
        return copy(config);
    }

    private static LogConfig copy(LogConfig config) {
        LogConfig result = new LogConfig();
        result.setStatConfig(config.getStatConfig());
        return result;
    }
}
