/*
 * Describes one uploaded item, with its id, name, date, description, commit flag and path on the
 * server. Every field is mutable, set through setters after construction, and read back unchanged.
 */
package com.esri.arcgis.discovery.admin.uploads;

/** An uploaded item. */
public class Item {
    private String itemID;
    private String itemName;
    /**
     * Kept as a long; no unit or conversion is applied here.
     */
    private long date;
    private String description;
    /**
     * Starts false until setCommitted(true) is called.
     */
    private boolean committed;
    private String pathOnServer;

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCommitted() {
        return committed;
    }

    public void setCommitted(boolean committed) {
        this.committed = committed;
    }

    public String getPathOnServer() {
        return pathOnServer;
    }

    public void setPathOnServer(String pathOnServer) {
        this.pathOnServer = pathOnServer;
    }
}
