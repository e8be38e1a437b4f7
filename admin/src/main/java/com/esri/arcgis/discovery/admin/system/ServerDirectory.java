/*
 * Describes one directory the server writes to, with its name, path and type fixed at
 * construction. The cleanup mode, maximum file age, virtual path and description are optional
 * settings changed through setters.
 */
package com.esri.arcgis.discovery.admin.system;

/** A directory the server writes to. */
public class ServerDirectory {
    private final String name;
    private final String directoryPath;
    private final ServerDirectoryType directoryType;
    /**
     * Defaults to NONE, so a new directory has no cleanup until a mode is set.
     */
    private ServerDirectoryCleanupMode cleanupMode = ServerDirectoryCleanupMode.NONE;
    /**
     * Starts at 0; no unit or check is applied here, the value is stored as given.
     */
    private long maxFileAge;
    private String virtualPath;
    private String description;

    /**
     * The physicalPath argument is what getDirectoryPath later returns.
     */
    public ServerDirectory(String name, String physicalPath, ServerDirectoryType type) {
        this.name = name;
        this.directoryPath = physicalPath;
        this.directoryType = type;
    }

    public String getName() {
        return name;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public ServerDirectoryType getDirectoryType() {
        return directoryType;
    }

    public ServerDirectoryCleanupMode getCleanupMode() {
        return cleanupMode;
    }

    public void setCleanupMode(ServerDirectoryCleanupMode cleanupMode) {
        this.cleanupMode = cleanupMode;
    }

    public long getMaxFileAge() {
        return maxFileAge;
    }

    public void setMaxFileAge(long maxFileAge) {
        this.maxFileAge = maxFileAge;
    }

    public String getVirtualPath() {
        return virtualPath;
    }

    public void setVirtualPath(String virtualPath) {
        this.virtualPath = virtualPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
