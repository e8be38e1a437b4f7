package com.esri.arcgis.discovery.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The table of running app-server processes: a file in the runtime dir with one "pid name" line each. */
public final class EJBRunningTable {

    public static final String FILE_NAME = "ejb-running-table";

    private EJBRunningTable() {
    }

    /** Removes the entries whose process is no longer alive. */
    public static void clean(String runtimeDir) throws IOException {
        Path table = Paths.get(runtimeDir, FILE_NAME);
        if (!Files.exists(table)) {
            return;
        }
        List<String> alive = new ArrayList<>();
        for (String line : Files.readAllLines(table)) {
            String pid = line.trim().split("\\s+", 2)[0];
            if (pid.matches("\\d+") && ProcessHandle.of(Long.parseLong(pid)).isPresent()) {
                alive.add(line);
            }
        }
        Files.write(table, alive);
    }
}
