package com.esri.arcgis.discovery.admin.system.handlers;

import java.util.concurrent.atomic.AtomicLong;

/** Holds the generation of the REST handler configuration that the web tier reads. */
public final class RestConfigManager {

    private static final AtomicLong generation = new AtomicLong();

    private RestConfigManager() {
    }

    /** Marks the REST configuration stale, so the web tier reloads it. */
    public static void reinitializeRest() {
        generation.incrementAndGet();
    }
}
