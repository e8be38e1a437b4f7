/*
 * Hands out one Logger per log file, keyed by the file's absolute path. The first call for a path
 * builds the logger and fixes its LogService from etcDir and statsDir. Later calls for that path
 * get the cached logger, and the etcDir and statsDir they pass have no effect.
 */
package com.esri.arcgis.discovery.logging;

import com.esri.arcgis.discovery.logging.impl.LogService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Creates and caches one logger per log file (admin.log or server.log under a log home). */
public final class LoggerFactory {
    /**
     * This plain HashMap is reached only inside the synchronized getLogger.
     */
    private static final Map<String, Logger> LOGGERS = new HashMap<String, Logger>();

    private LoggerFactory() {
    }

    public static Logger getAdminLogger(String logHome, String etcDir, String statsDir) {
        return getLogger(new File(logHome, "admin.log"), etcDir, statsDir);
    }

    public static Logger getServerLogger(String logHome, String etcDir, String statsDir) {
        return getLogger(new File(logHome, "server.log"), etcDir, statsDir);
    }

    private static synchronized Logger getLogger(File logFile, String etcDir, String statsDir) {
        // Two log homes that resolve to the same absolute path share one Logger.
        String key = logFile.getAbsolutePath();
        Logger logger = LOGGERS.get(key);
        if (logger == null) {
            logger = new Logger(logFile, LogService.getLogService(etcDir, statsDir));
            LOGGERS.put(key, logger);
        }
        return logger;
    }
}
