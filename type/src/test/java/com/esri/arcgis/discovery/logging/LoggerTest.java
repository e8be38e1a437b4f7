/*
 * Drives the logging factory against a temporary folder. One test logs a SEVERE entry while a
 * request id is set and reads server.log back. The other checks that configuring the log service
 * for an etc directory changes the config reported by a logger made earlier for it.
 */
package com.esri.arcgis.discovery.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.esri.arcgis.discovery.logging.impl.LogService;
import com.esri.arcgis.discovery.statistics.StatConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerTest {
    /**
     * A one-constant code, so the expected line can name it; the assertion expects its name both
     * as the tag and before the message.
     */
    enum Code implements LogCode { BROKEN }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesLineWithRequestIdToLogFile() throws Exception {
        File logs = tmp.newFolder("logs");
        Logger logger = LoggerFactory.getServerLogger(logs.getPath(), tmp.newFolder("etc").getPath(), "stats");
        Logger.setRequestID("req-42");
        logger.log(Level.SEVERE, Code.BROKEN, "disk");
        Logger.unsetRequestID();
        String text = new String(Files.readAllBytes(new File(logs, "server.log").toPath()), "UTF-8");
        assertTrue(text, text.contains("SEVERE [req-42] BROKEN: BROKEN disk"));
    }

    @Test
    public void configureChangesConfigOfLoggers() throws Exception {
        String etc = tmp.newFolder("etc").getPath();
        Logger logger = LoggerFactory.getAdminLogger(tmp.newFolder("logs").getPath(), etc, "stats");
        assertEquals("stats", logger.getConfig().getStatConfig().getStatisticsDir());
        LogConfig config = new LogConfig();
        config.setStatConfig(new StatConfig("other", 5));
        // Configured through the same etc path given to the factory; afterwards the earlier logger
        // reports interval 5 and directory other.
        LogService.getLogServiceMXBean(etc).configure(config);
        assertEquals(5, logger.getConfig().getStatConfig().getSamplingInterval());
        assertEquals("other", logger.getConfig().getStatConfig().getStatisticsDir());
    }
}
