/*
 * Wraps HTTP calls to one machine's admin endpoint. Each public method builds a string map of form
 * parameters, and call adds the token, posts the map to the admin URL plus a path, checks the
 * response and returns its JSON. Results are then read field by field into arrays, booleans,
 * service configs or statistics. The URL and token are fixed at construction, so one client serves
 * one machine with one token; ServerMachineManager creates a new one for each remote call.
 */
package com.esri.arcgis.discovery.admin.client;

import com.esri.arcgis.discovery.admin.AdminProperties;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.cluster.Cluster;
import com.esri.arcgis.discovery.admin.cluster.ClusterProtocol;
import com.esri.arcgis.discovery.admin.security.Privilege;
import com.esri.arcgis.discovery.admin.services.Extension;
import com.esri.arcgis.discovery.admin.services.ServiceCfg;
import com.esri.arcgis.discovery.admin.services.ServiceStatInfo;
import com.esri.arcgis.discovery.admin.store.ConfigStoreFactory;
import com.esri.arcgis.discovery.admin.util.AdminTokenUtil;
import com.esri.arcgis.discovery.admin.util.HttpUtil;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.statistics.StatConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/** Client of a machine's admin endpoint: each method is one call, authenticated by the admin token. */
public class AdminClient {
    /** Admin setting naming this machine's admin URL. */
    public static final String LOCAL_ADMIN_URL_KEY = "localAdminURL";
    /** This machine's admin URL when the setting is absent. */
    public static final String DEFAULT_LOCAL_ADMIN_URL = "http://localhost:6080/admin";

    private final String adminURL;
    private final String token;

    /** A client of this machine's admin. */
    public AdminClient() throws Exception {
        // A new token is generated from the config store on each construction.
        this(localAdminURL(), AdminTokenUtil.generateAdminToken(ConfigStoreFactory.getConfigStore()));
    }

    public AdminClient(String adminURL, String adminToken) {
        this.adminURL = adminURL;
        this.token = adminToken;
    }

    /**
     * Read through AdminProperties, so a system property of this name overrides the value in
     * etc/admin.properties.
     */
    private static String localAdminURL() {
        String url = AdminProperties.get(LOCAL_ADMIN_URL_KEY);
        return url != null ? url : DEFAULT_LOCAL_ADMIN_URL;
    }

    private JSONObject call(String path, Map<String, String> params) throws Exception {
        // The token is put into the passed map, overwriting any token key already there; every map
        // passed here is built within this class.
        params.put("token", token);
        String url = adminURL + path;
        JSONObject response = HttpUtil.postPropsToURL(url, params, null, null);
        // The check runs before the response is returned, so callers only read fields from a
        // response that passed it.
        HttpUtil.assertResponseSuccess(response, url);
        return response;
    }

    private JSONObject call(String path) throws Exception {
        return call(path, new HashMap<String, String>());
    }

    public boolean isTokenRequired() throws Exception {
        return call("/info/tokenRequired").getBoolean("tokenRequired");
    }

    public String getTokenServiceURL() throws Exception {
        return call("/info/tokenServiceURL").optString("tokenServiceURL", null);
    }

    public String getMessageFormat() throws Exception {
        return call("/info/messageFormat").optString("messageFormat", null);
    }

    public String getMessageVersion() throws Exception {
        return call("/info/messageVersion").optString("messageVersion", null);
    }

    public String[] getFolderNames() throws Exception {
        // Sends no user filters, so the request carries only the token.
        return folderNames(new HashMap<String, String>());
    }

    /** The folders the user with those roles may see; all folders when both are null. */
    public String[] getFolderNames(String username, List<String> roles) throws Exception {
        return folderNames(userParams(username, roles));
    }

    private String[] folderNames(Map<String, String> params) throws Exception {
        JSONArray array = call("/folders", params).optJSONArray("folders");
        // If optJSONArray gives null, the result is an empty array rather than null.
        String[] names = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = array.getString(i);
        }
        return names;
    }

    public ServiceCfg[] getServiceCfgs(String folderName, String username, List<String> roles) throws Exception {
        Map<String, String> params = userParams(username, roles);
        params.put("folderName", folderName);
        return serviceCfgs(params);
    }

    public ServiceCfg[] getServiceCfgsInFederatedMode(String folderName, Privilege privilege,
            Map<String, String> properties) throws Exception {
        // Caller properties go in first, so folderName and privilege override keys of those names,
        // and call then overrides any token key; the caller's map is copied and never changed.
        Map<String, String> params = new HashMap<String, String>();
        if (properties != null) {
            params.putAll(properties);
        }
        params.put("folderName", folderName);
        params.put("privilege", privilege.name());
        return serviceCfgs(params);
    }

    private static Map<String, String> userParams(String username, List<String> roles) {
        Map<String, String> params = new HashMap<String, String>();
        if (username != null) {
            params.put("username", username);
        }
        if (roles != null) {
            // Roles are sent as one comma-joined value, so [publisher, viewer] becomes
            // "publisher,viewer"; a null username or role list leaves its key out instead of
            // sending it empty.
            params.put("roles", String.join(",", roles));
        }
        return params;
    }

    private ServiceCfg[] serviceCfgs(Map<String, String> params) throws Exception {
        JSONArray array = call("/services", params).optJSONArray("services");
        ServiceCfg[] cfgs = new ServiceCfg[array == null ? 0 : array.length()];
        for (int i = 0; i < cfgs.length; i++) {
            org.json.JSONObject json = array.getJSONObject(i);
            // Each element needs a type string; org.json's getString throws JSONException when it
            // is missing, which fails the whole listing.
            ServiceCfg cfg = new ServiceCfg(json.getString("type"));
            cfg.setName(json.optString("name", null));
            cfg.setDescription(json.optString("description", null));
            cfg.setCapabilities(json.optString("capabilities", null));
            cfg.setProvider(json.optString("provider", null));
            String state = json.optString("configuredState", null);
            // configuredState must be absent or exactly a State constant name such as STARTED; any
            // other text makes State.valueOf throw IllegalArgumentException.
            cfg.setConfiguredState(state == null ? null : State.valueOf(state));
            cfg.setDeprecated(json.optBoolean("isDeprecated", false));
            JSONArray extensions = json.optJSONArray("extensions");
            for (int j = 0; extensions != null && j < extensions.length(); j++) {
                org.json.JSONObject ext = extensions.getJSONObject(j);
                // Each extension is built with the owning service's type and registered under the
                // extension's own type.
                Extension extension = new Extension(cfg.getType(), ext.getString("type"));
                extension.setEnabled(ext.optBoolean("enabled", false));
                extension.setCapabilities(ext.optString("capabilities", null));
                cfg.addExtension(extension.getType(), extension);
            }
            cfgs[i] = cfg;
        }
        return cfgs;
    }

    /** Applies the cluster's protocol on the addressed machine. */
    public void applyClusterProtocolLocal(Cluster cluster) throws AdminClientException {
        // Every failure, including a cluster with no protocol set, is rethrown as
        // AdminClientException with the original message and cause.
        try {
            ClusterProtocol protocol = cluster.getClusterInfo().getProtocol();
            Map<String, String> params = new HashMap<String, String>();
            params.put("clusterName", cluster.getClusterInfo().getClusterName());
            params.put("protocolType", protocol.getType().toString());
            // Unset protocol values are sent as text: a port of -1 goes as "-1", and a null
            // multicast address goes as "null".
            params.put("tcpClusterPort", String.valueOf(protocol.getTCPClusterPort()));
            params.put("multicastAddress", String.valueOf(protocol.getUDPMcastAddress()));
            params.put("multicastPort", String.valueOf(protocol.getUDPMcastPort()));
            call("/local/applyClusterProtocol", params);
        } catch (Exception e) {
            throw new AdminClientException(e.getMessage(), e);
        }
    }

    public void updateStatsLocal(StatConfig statConfig) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("statisticsDir", statConfig.getStatisticsDir());
        params.put("samplingInterval", String.valueOf(statConfig.getSamplingInterval()));
        call("/local/updateStats", params);
    }

    public boolean isAppServerStartedOnMachine() throws Exception {
        return call("/local/appServerStarted").getBoolean("started");
    }

    public ServiceStatInfo getServiceStats(String folderName, String serviceName, String serviceType)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("folderName", folderName);
        params.put("serviceName", serviceName);
        params.put("serviceType", serviceType);
        JSONObject json = call("/local/serviceStats", params);
        ServiceStatInfo info = new ServiceStatInfo(folderName, serviceName, serviceType);
        info.setMachineName(json.optString("machineName", null));
        info.setStatisticsAvailable(json.optBoolean("statisticsAvailable", false));
        // The seven counts are read only when the endpoint reports statistics as available;
        // otherwise only the machine name and availability are set on the new ServiceStatInfo.
        if (info.isStatisticsAvailable()) {
            info.setMax(json.getInt("max"));
            info.setBusy(json.getInt("busy"));
            info.setFree(json.getInt("free"));
            info.setNotCreated(json.getInt("notCreated"));
            info.setInitializing(json.getInt("initializing"));
            info.setTransactions(json.getInt("transactions"));
            info.setTotalBusyTime(json.getInt("totalBusyTime"));
        }
        return info;
    }

    /** Starts the addressed machine, deploying its cluster's services if asked. */
    public void startServerMachine(boolean deployServices) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // The flag is sent as "true" or "false"; no wait time is sent with this call.
        params.put("deployServices", String.valueOf(deployServices));
        call("/local/start", params);
    }

    /** Stops the addressed machine, removing its services first if asked. */
    public void stopServerMachine(boolean undeployServices) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("undeployServices", String.valueOf(undeployServices));
        call("/local/stop", params);
    }
}
