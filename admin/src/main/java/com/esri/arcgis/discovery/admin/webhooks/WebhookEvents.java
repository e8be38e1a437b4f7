package com.esri.arcgis.discovery.admin.webhooks;

/** Events sent to webhooks. */
public enum WebhookEvents {
    MACHINE_ADDED_TO_CLUSTER, MACHINE_REMOVED_FROM_CLUSTER
}
