package com.esri.arcgis.discovery.admin.webhooks;

/** Kinds of resources whose events webhooks receive. */
public enum WebhookEventType {
    MACHINES
}
