package com.esri.arcgis.discovery.statistics;

/** Where statistics are kept and how often they are sampled (in minutes). */
public class StatConfig {
    /** The default sampling interval, in minutes. */
    public static final int DEFAULT_SAMPLING_INTERVAL = 1;

    private final String statisticsDir;
    private final int samplingInterval;

    public StatConfig(String statisticsDir, int samplingInterval) {
        this.statisticsDir = statisticsDir;
        this.samplingInterval = samplingInterval;
    }

    public static StatConfig defaultStatConfig(String statsDir) {
        return new StatConfig(statsDir, DEFAULT_SAMPLING_INTERVAL);
    }

    public String getStatisticsDir() {
        return statisticsDir;
    }

    /** @return the sampling interval in minutes */
    public int getSamplingInterval() {
        return samplingInterval;
    }
}
