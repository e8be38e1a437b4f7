package com.esri.arcgis.discovery.admin.metric;

/** One query of a metric: the resources and the metric types asked for. */
public class MetricQuery {
    public String[] resources = new String[0];
    public String[] metrictypes = new String[0];
}
