package com.esri.arcgis.discovery.statistics;

/** The kinds of statistics files a {@link StatisticsStore} holds. */
public enum StatType {
    USAGE_STAT, INSTANCE_STAT, LIFECYCLE_STAT
}
