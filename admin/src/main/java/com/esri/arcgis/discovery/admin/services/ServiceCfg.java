/*
 * Holds the settings shared by every service: a type fixed at construction, name, description,
 * capabilities, provider, configured state, a deprecated flag, and extensions keyed by type.
 * Service extends it with the site's full settings.
 */
package com.esri.arcgis.discovery.admin.services;

import com.esri.arcgis.discovery.admin.State;

import java.util.LinkedHashMap;
import java.util.Map;

/** The service configuration as seen by the catalog and the actors. */
public class ServiceCfg {
    private final String type;
    private String name;
    private String description;
    private String capabilities;
    private String provider;
    /**
     * Null until setConfiguredState is called.
     */
    private State configuredState;
    private boolean deprecated;
    /**
     * Insertion-ordered; the key is the type passed to addExtension, which need not equal the
     * extension's own getType.
     */
    private final Map<String, Extension> extensions = new LinkedHashMap<String, Extension>();

    public ServiceCfg(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public State getConfiguredState() {
        return configuredState;
    }

    public void setConfiguredState(State configuredState) {
        this.configuredState = configuredState;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    public Map<String, Extension> getAllExtensions() {
        // Returns the live map, so extensions can be added or removed through it.
        return extensions;
    }

    public void addExtension(String type, Extension extension) {
        // Adding under an existing key replaces that extension but keeps its place in the order.
        extensions.put(type, extension);
    }
}
