package com.esri.arcgis.discovery;

/** The user a request runs for and that user's roles (one delimited string). */
public class SecurityCredential {
    private final String username;
    private final String roles;

    public SecurityCredential(String username, String roles) {
        this.username = username;
        this.roles = roles;
    }

    public String getUsername() {
        return username;
    }

    public String getRoles() {
        return roles;
    }
}
