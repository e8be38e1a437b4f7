// Stands in for the native object library.
package com.esri.arcgis.server;

/** Service description held in memory. */
public class IServiceDescription3Proxy implements IServiceDescription3 {
    private String name, type, description, capabilities, url, parentType;

    /** The arguments address a remote object; this one is local and ignores them. */
    public IServiceDescription3Proxy(String classId, String host, Object authInfo) {
    }

    @Override public String getName() { return name; }
    @Override public void setName(String name) { this.name = name; }
    @Override public String getType() { return type; }
    @Override public void setType(String type) { this.type = type; }
    @Override public String getDescription() { return description; }
    @Override public void setDescription(String description) { this.description = description; }
    @Override public String getCapabilities() { return capabilities; }
    @Override public void setCapabilities(String capabilities) { this.capabilities = capabilities; }
    @Override public String getURL() { return url; }
    @Override public void setURL(String url) { this.url = url; }
    @Override public String getParentType() { return parentType; }
    @Override public void setParentType(String parentType) { this.parentType = parentType; }
}
