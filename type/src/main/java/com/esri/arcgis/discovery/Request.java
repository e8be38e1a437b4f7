/*
 * Holds the fields common to every request: id, URL, folder, credential and environment
 * properties. Subclasses add a payload and pass these fields up through the protected constructor.
 * Each field is set once there, and each getter hands it back unchanged. ShutdownRequest passes
 * null for all of them except an empty map, so any getter except getAllEnvProperties may return
 * null.
 */
package com.esri.arcgis.discovery;

import java.util.Map;

/** A request addressed to a service, with its caller's credential and environment properties. */
public abstract class Request {
    private final String requestID;
    private final String requestURL;
    private final String folderName;
    private final SecurityCredential securityCredential;
    private final Map<String, String> envProperties;

    protected Request(String requestID, String requestURL, String folderName,
            SecurityCredential securityCredential, Map<String, String> envProperties) {
        this.requestID = requestID;
        this.requestURL = requestURL;
        this.folderName = folderName;
        this.securityCredential = securityCredential;
        // The map is kept by reference, not copied.
        this.envProperties = envProperties;
    }

    public String getRequestID() {
        return requestID;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public String getFolderName() {
        return folderName;
    }

    public SecurityCredential getSecurityCredential() {
        return securityCredential;
    }

    /**
     * Returns the same map the constructor received, so a change made through it changes this
     * request.
     */
    public Map<String, String> getAllEnvProperties() {
        return envProperties;
    }
}
