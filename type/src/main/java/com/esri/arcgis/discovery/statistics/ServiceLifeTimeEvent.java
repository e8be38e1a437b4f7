package com.esri.arcgis.discovery.statistics;

/** One lifecycle event of a service: event 1 is a start, 2 a stop. */
public class ServiceLifeTimeEvent {
    public int event;
    public long timestamp;

    public ServiceLifeTimeEvent(int event, long timestamp) {
        this.event = event;
        this.timestamp = timestamp;
    }
}
