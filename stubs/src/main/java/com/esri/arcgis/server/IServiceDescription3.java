// Stands in for the native object library.
package com.esri.arcgis.server;

/** Description of one published service or service extension. */
public interface IServiceDescription3 {
    String getName();
    void setName(String name);
    String getType();
    void setType(String type);
    String getDescription();
    void setDescription(String description);
    String getCapabilities();
    void setCapabilities(String capabilities);
    String getURL();
    void setURL(String url);
    String getParentType();
    void setParentType(String parentType);
}
