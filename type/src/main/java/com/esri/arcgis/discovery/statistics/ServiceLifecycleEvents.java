package com.esri.arcgis.discovery.statistics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The lifecycle events of one service, gathered from one or more machines. */
public class ServiceLifecycleEvents {
    private final List<ServiceLifeTimeEvent> events = new ArrayList<>();

    /** Adds the other's events to these. */
    public void merge(ServiceLifecycleEvents other) {
        events.addAll(other.events);
    }

    /** Orders the events by timestamp (events of equal time keep their order). */
    public void sort() {
        events.sort(Comparator.comparingLong(e -> e.timestamp));
    }

    /** @return the events (the live list) */
    public List<ServiceLifeTimeEvent> getServiceLifetimeEvents() {
        return events;
    }
}
