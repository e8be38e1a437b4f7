/*
 * Holds a services folder's settings. The name is fixed at construction, while the description and
 * the two flags can change.
 */
package com.esri.arcgis.discovery.admin.services;

/** A services folder; the root folder's name is "". */
public class Folder {
    /**
     * ServiceManager passes this name to the config store to list and store the folder's services.
     */
    private final String name;
    private String description;
    private boolean webEncrypted;
    /**
     * Both flags start false, and the description stays null until set.
     */
    private boolean isDefault;

    public Folder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isWebEncrypted() {
        return webEncrypted;
    }

    public void setWebEncrypted(boolean webEncrypted) {
        this.webEncrypted = webEncrypted;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
