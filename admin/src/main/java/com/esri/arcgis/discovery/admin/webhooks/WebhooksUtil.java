/*
 * Reads a comma-separated list of webhook addresses from the admin properties and posts each
 * address a form of the caller's variables plus the event type and event name. Blank entries are
 * skipped. A failed post is logged as a warning and the loop goes on, so one bad hook does not
 * stop the rest.
 */
package com.esri.arcgis.discovery.admin.webhooks;

import com.esri.arcgis.discovery.admin.AdminProperties;
import com.esri.arcgis.discovery.admin.util.HttpUtil;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.LogCode;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.PathFinder;

import java.util.HashMap;
import java.util.Map;

/** Posts site events to the webhook addresses listed in the site's settings. */
public final class WebhooksUtil {

    private static final LogCode WEBHOOK_FAILED = () -> "WEBHOOK_FAILED";

    private WebhooksUtil() {
    }

    /** Posts the event and its variables to every configured webhook; a failing hook is logged. */
    public static void notify(WebhookEventType type, WebhookEvents event, Map<String, String> requestVariables) {
        String hooks = AdminProperties.get("webhooks");
        // Without a "webhooks" setting the call does nothing.
        if (hooks == null) {
            return;
        }
        for (String url : hooks.split(",")) {
            url = url.trim();
            if (url.isEmpty()) {
                continue;
            }
            // Each hook gets a fresh copy, so the caller's map is left unchanged, and eventType
            // and event overwrite caller keys of the same name; requestVariables must not be null
            // once a non-blank address is found, since the HashMap constructor throws on null.
            Map<String, String> props = new HashMap<String, String>(requestVariables);
            props.put("eventType", type.name());
            props.put("event", event.name());
            try {
                HttpUtil.postPropsToURL(url, props, null, null);
            } catch (Exception e) {
                LoggerFactory.getAdminLogger(PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false),
                        PathFinder.getDefaultStatsDir()).log(Level.WARNING, WEBHOOK_FAILED.params(url), e);
            }
        }
    }
}
