/*
 * Defines the contract for the app server that runs this machine's services. It covers ports,
 * configuration and security, cluster membership, start and stop, service deployment, status and
 * statistics, and request dispatch. One process-wide instance comes from getInstance, and the
 * concrete type it builds is RediscoveryAppServer. ServerMachineManager starts the server, then
 * initialises all services, then deploys; when stopping, it cleans services before stopping.
 */
package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.admin.cluster.Cluster;
import com.esri.arcgis.discovery.admin.machine.ServerMachineConfig;
import com.esri.arcgis.discovery.admin.rediscovery.actors.RediscoveryAppServer;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.services.ServiceStatInfo;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/** The server runtime that hosts the services of this machine. */
public abstract class AppServer {

    /**
     * Holder idiom: the JVM initialises this nested class, and so builds the instance, only when
     * getInstance first reads INSTANCE, and class initialisation runs once even when threads race.
     */
    private static class InstanceHolder {
        private static final AppServer INSTANCE = new RediscoveryAppServer();
    }

    public AppServer() {
    }

    /** Returns the one app server of this process, created on first use. */
    public static AppServer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public abstract Set<String> getAllPortNames();

    public abstract Map<String, Integer> assignPorts(Map<String, Integer> ports, int lowerBound, int upperBound)
            throws Exception;

    public abstract void configure(ServerMachineConfig machine, String username, String password) throws Exception;

    public abstract void setupSecurity(String username, String password) throws Exception;

    public abstract Properties getEJBLookupProperties(Cluster cluster, List<ServerMachineConfig> machines)
            throws Exception;

    public abstract void joinCluster(Cluster cluster, ServerMachineConfig[] machines, String username,
            String password) throws Exception;

    public abstract void delete(String username, String password) throws Exception;

    public abstract byte[] createServiceArchive(String folderName, Service service) throws Exception;

    /**
     * ServerMachineManager passes null username and password here, with a wait truncated to whole
     * minutes, so a timeout of 90 seconds arrives as 1.
     */
    public abstract void start(String username, String password, long waitTimeInMins) throws Exception;

    public abstract void stop(String username, String password, long waitTimeInMins) throws Exception;

    public abstract boolean isStarted(String username, String password) throws Exception;

    public abstract boolean isStartedOnMachine(String username, String password, ServerMachineConfig machine)
            throws Exception;

    /**
     * ServerMachineManager deploys cluster services through this with a null archive stream and
     * overwrite set to true.
     */
    public abstract void deployService(String folderName, String serviceName, String serviceType,
            InputStream archiveStream, boolean overwrite) throws Exception;

    public abstract void undeployService(String folderName, String serviceName, String serviceType) throws Exception;

    public abstract int isServiceStarted(String folderName, String serviceName, String serviceType, String username,
            String password) throws Exception;

    public abstract int isServiceStartedOnMachine(String folderName, String serviceName, String serviceType,
            String username, String password, ServerMachineConfig machine) throws Exception;

    public abstract ServiceStatInfo getServiceStats(String folderName, String serviceName, String serviceType,
            String username, String password) throws Exception;

    public abstract ServiceStatInfo getServiceStatsOnMachine(String folderName, String serviceName,
            String serviceType, String username, String password, ServerMachineConfig machine) throws Exception;

    /**
     * Called right after start on this machine, before any cluster services are deployed.
     */
    public abstract void initializeAllServices() throws Exception;

    /**
     * ServerMachineManager calls this with null credentials before stop, when services are to be
     * undeployed.
     */
    public abstract void cleanAllServices(String username, String password) throws Exception;

    public abstract Response handleRequestNoWait(String folderName, String serviceName, String serviceType,
            Request request) throws Exception;

    public abstract Response handleRequest(String folderName, String serviceName, String serviceType,
            Request request) throws Exception;

    public abstract Response handleCatalogRequest(Request request) throws Exception;
}
