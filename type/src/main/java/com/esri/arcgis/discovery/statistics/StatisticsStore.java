package com.esri.arcgis.discovery.statistics;

import com.esri.arcgis.discovery.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The statistics files of a directory: one file per machine and type, named {@code <machine>.<type>.stats}. */
public class StatisticsStore {
    private final File dir;
    private Logger logger;

    public StatisticsStore(String dir) {
        this.dir = new File(dir);
    }

    /** Sets the logger told about unreadable files. */
    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /** The file name ending of a type: {@code .usage.stats}, {@code .instance.stats} or {@code .lifecycle.stats}. */
    static String suffix(StatType type) {
        return "." + type.name().replace("_STAT", "").toLowerCase(Locale.ROOT) + ".stats";
    }

    /** @return a reader for each readable file of the type in the directory, by file name; none if the directory is absent */
    public List<StatisticsReader> getReaders(StatType type) {
        String suffix = suffix(type);
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix) && name.length() > suffix.length());
        List<StatisticsReader> readers = new ArrayList<>();
        if (files == null) {
            return readers;
        }
        Arrays.sort(files);
        for (File file : files) {
            String machine = file.getName().substring(0, file.getName().length() - suffix.length());
            try {
                readers.add(new StatisticsReader(file, type, machine));
            } catch (IOException | RuntimeException e) {
                if (logger != null) {
                    logger.debug("Skipping unreadable statistics file " + file + ": " + e);
                }
            }
        }
        return readers;
    }
}
