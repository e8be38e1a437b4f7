/*
 * Holds one service extension's type, enabled flag, capabilities and named properties.
 */
package com.esri.arcgis.discovery.admin.services;

import java.util.LinkedHashMap;
import java.util.Map;

/** An extension of a service. */
public class Extension {
    private final String type;
    /**
     * False until setEnabled(true) is called.
     */
    private boolean enabled;
    private String capabilities;
    /**
     * Keeps properties in insertion order; setting a name again replaces its value in place.
     */
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public Extension(String parentServiceType, String extensionType) {
        this.type = extensionType;
    }

    public String getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * Returns the live map, so changes made through it change this extension.
     */
    public Map<String, String> getExtensionProperties() {
        return properties;
    }

    public void setExtensionProperty(String name, String value) {
        properties.put(name, value);
    }
}
