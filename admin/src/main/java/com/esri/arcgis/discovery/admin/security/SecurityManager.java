package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.admin.AdminProperties;

/** Security settings of the site. */
public class SecurityManager {

    /** True if the site's settings mark this server as federated. */
    public boolean isFederatedServer() {
        return Boolean.parseBoolean(AdminProperties.get("federated"));
    }
}
