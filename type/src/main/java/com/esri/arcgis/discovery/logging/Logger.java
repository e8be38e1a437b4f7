/*
 * Writes log lines for one file, tagging each with the request id of the calling thread. That id
 * is set and removed per thread through the static methods. Each log and debug call formats its
 * text and passes it to write, which appends one line under the instance lock. LoggerFactory gives
 * one instance per path, so that lock orders all writes to a file.
 */
package com.esri.arcgis.discovery.logging;

import com.esri.arcgis.discovery.logging.impl.LogService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Objects;

/** Appends log lines, tagged with the current thread's request id, to one log file. */
public class Logger {
    /**
     * A thread that never calls setRequestID, or has called unsetRequestID, logs empty brackets.
     */
    private static final ThreadLocal<String> REQUEST_ID = new ThreadLocal<String>();

    private final File logFile;
    private final LogService logService;

    public Logger(File logFile, LogService logService) {
        this.logFile = logFile;
        this.logService = logService;
        // Creates any missing parent folders so that the append in write can open the file.
        logFile.getAbsoluteFile().getParentFile().mkdirs();
    }

    public static void setRequestID(String requestID) {
        REQUEST_ID.set(requestID);
    }

    public static void unsetRequestID() {
        REQUEST_ID.remove();
    }

    public void log(Level level, LogCode code, String... args) {
        // params appends each argument after a space, so code X with message "X" and args "a", "b"
        // gives "X: X a b".
        write(level.name(), code.name() + ": " + code.params((Object[]) args).message());
    }

    public void log(Level level, LogCode code, Throwable t) {
        write(level.name(), code.name() + ": " + code.message() + System.lineSeparator() + stackTrace(t));
    }

    public void debug(String message) {
        write("DEBUG", message);
    }

    public void debug(Throwable t) {
        write("DEBUG", stackTrace(t));
    }

    /** Returns the log configuration currently in force for this logger's etc dir. */
    public LogConfig getConfig() {
        return logService.getConfig();
    }

    private static String stackTrace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString().trim();
    }

    private synchronized void write(String level, String text) {
        // Gives date, time with milliseconds, level, bracketed request id and text, ending with
        // the platform line separator.
        String line = String.format("%1$tF %1$tT.%1$tL %2$s [%3$s] %4$s%n",
                new Date(), level, Objects.toString(REQUEST_ID.get(), ""), text);
        // Opens the file in append mode for each line and closes it afterwards. If that fails, the
        // line goes to standard error instead.
        try (Writer out = new FileWriter(logFile, StandardCharsets.UTF_8, true)) {
            out.write(line);
        } catch (IOException e) {
            System.err.print(line);
        }
    }
}
