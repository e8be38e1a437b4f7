package com.esri.arcgis.discovery.admin.rediscovery.actors;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;
import akka.pattern.Patterns;
import akka.util.Timeout;

import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.AppServer;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.admin.cluster.Cluster;
import com.esri.arcgis.discovery.admin.machine.ServerMachineConfig;
import com.esri.arcgis.discovery.admin.machine.ServerMachineConfigurator;
import com.esri.arcgis.discovery.admin.rediscovery.util.ArcSOCManager;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementRequest;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementResponse;
import com.esri.arcgis.discovery.admin.rediscovery.util.Message;
import com.esri.arcgis.discovery.admin.rediscovery.util.ServiceConfigurationWrapper;
import com.esri.arcgis.discovery.admin.rediscovery.util.ServiceResponse;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.services.ServiceStatInfo;
import com.esri.arcgis.discovery.admin.util.AdminTokenUtil;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.servicelib.type.ProviderInfo;
import com.esri.arcgis.discovery.servicelib.type.TypeManager;
import com.esri.arcgis.discovery.util.AGSIPUtil;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.EJBRunningTable;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import scala.concurrent.Await;
import scala.concurrent.Future;
import scala.concurrent.duration.Duration;

/**
 * App server that runs ArcGIS services inside an Akka actor system and routes requests to them.
 */
public class RediscoveryAppServer extends AppServer {

    /**
     * Actor that handles management and service requests.
     */
    private ActorRef appServerActor;
    private ActorSystem actorSystem;

    private volatile boolean started = false;
    private Map<String, Service> services = new ConcurrentHashMap<String, Service>();
    private Map<String, String> resolvedNames = new ConcurrentHashMap<String, String>();
    private Logger logger = LoggerFactory.getServerLogger(PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());

    @Override
    public Set<String> getAllPortNames() {
        return new HashSet<String>();
    }

    @Override
    public Map<String, Integer> assignPorts(Map<String, Integer> ports, int lowerBound, int upperBound) throws Exception {
        return new HashMap<String, Integer>();
    }

    @Override
    public void configure(ServerMachineConfig machine, String username, String password) throws Exception {
    }

    @Override
    public void setupSecurity(String username, String password) throws Exception {

    }

    @Override
    public Properties getEJBLookupProperties(Cluster cluster, List<ServerMachineConfig> machines) throws Exception {
        return new Properties();
    }

    @Override
    public void joinCluster(Cluster cluster, ServerMachineConfig[] machines, String username, String password) throws Exception {

    }

    @Override
    public void delete(String username, String password) throws Exception {

    }

    @Override
    public byte[] createServiceArchive(String folderName, Service service) throws Exception {

        return null;
    }

    /**
     * Starts the ArcGIS AppServer
     */
    @Override
    public void start(String username, String password, long waitTimeInMins) throws Exception {
        Logger.unsetRequestID();
        try {
            logger.debug(str(28065, 10155));
            if (started) {
                return;
            }
        } catch (Exception e) {
            throw passThrough(e);
        }
        actorSystem = ActorSystem.create(str(28082, 25193));
        appServerActor = actorSystem.actorOf(Props.create(AkkaAppServerActor.class), str(28077, -32013));
        started = true;

        try {
            // clean stale entries from the EJB running table
            EJBRunningTable.clean(PathFinder.getRuntimeDir(false));
        } catch (Exception e) {
            logger.debug(e);
        }
    }

    /**
     * Stops the ArcGIS AppServer and kills any remaining ArcSOC processes
     */
    @Override
    public void stop(String username, String password, long waitTimeInMins) throws Exception {
        Logger.unsetRequestID();
        boolean wasStarted = true;
        try {
            logger.debug(str(28058, 14148));

            if (!started) {
                wasStarted = false;
                return;
            }

            try {
                if (actorSystem != null) {
                    logger.debug(str(28087, -29857));
                    actorSystem.shutdown();
                    logger.debug(str(28059, 26224));
                    logger.debug(str(28062, 32503));
                    actorSystem.awaitTermination();
                    logger.debug(str(28079, 2128));
                }
            } catch (Exception e) {
                throw passThrough(e);
            }

            started = false;
            logger.debug(str(28049, -9460));
        } catch (Exception e) {
            logger.debug(str(28061, -11344));
            logger.debug(e);
        } finally {
            if (wasStarted) {
                try {
                    logger.debug(str(28067, 10291));
                    new ArcSOCManager().killArcSOCProcesses(30);
                    // clean stale entries from the EJB running table
                    EJBRunningTable.clean(PathFinder.getRuntimeDir(false));
                    logger.debug(str(28090, 6446));
                } catch (Exception e) {
                    logger.debug(str(28051, 11485));
                    logger.debug(e);
                }
            } else {
                try {
                    logger.debug(str(28095, 20247));
                    new ArcSOCManager().killArcSOCProcesses(30);
                    EJBRunningTable.clean(PathFinder.getRuntimeDir(false));
                    logger.debug(str(28071, 12727));
                } catch (Exception e) {
                    logger.debug(str(28094, 10018));
                    logger.debug(e);
                }
            }
        }
    }

    /**
     * True if AppServer started on this machine
     */
    @Override
    public boolean isStarted(String username, String password) throws Exception {
        return started;
    }

    @Override
    public boolean isStartedOnMachine(String username, String password, ServerMachineConfig machine) throws Exception {
        try {
            Args.checkForNull(machine);

            if (machine.getMachineName().equalsIgnoreCase(AGSIPUtil.getFQLocalHost())) {
                return started;
            } else {
                String webAdminToken = AdminTokenUtil.generateAdminToken(SiteManager.getInstance().getConfigStore());
                AdminClient adminClient = new AdminClient(SiteManager.getInstance().getServerMachineManager().getServerMachine
                        (machine.getMachineName()).getAdminURL(), webAdminToken);
                return adminClient.isAppServerStartedOnMachine();
            }
        } catch (Exception e) {
            throw passThrough(e);
        }
    }

    /**
     * Deploys a classic ArcGIS service on ArcGIS AppServer
     */
    @Override
    public void deployService(String folderName, String serviceName, String serviceType, InputStream archiveStream, boolean overwrite) throws Exception {

        Logger.unsetRequestID();
        Args.checkForNull(folderName, serviceName, serviceType, overwrite);

        logger.debug(str(28072, 16474) + serviceName);

        boolean isGPRunning = GPJobExecutorSingleton.isRunning();

        // drop any cached configuration so the next request reloads it
        removeService(folderName, serviceName, serviceType);

        String classicServiceName = ServiceNameBuilder.buildClassicFQServiceName(folderName, serviceName, serviceType);
        Service serviceConfig = ServiceConfigurationWrapper.getService(folderName, serviceName, serviceType);
        if (serviceConfig == null) {
            throw new RuntimeException(AgsadminLogCode.SERVICE_CFG_NOT_FOUND.params(classicServiceName).message());
        }

        Timeout timeout = new Timeout(Duration.create(300L, TimeUnit.SECONDS));
        Message message = (Message) Await.result(Patterns.ask(appServerActor, Message.buildManagementRequest(folderName, serviceName, serviceType, ManagementRequest.Resource.SERVICE,
                ManagementRequest.Event.START), timeout), timeout.duration());
        if (message.type == Message.MessageType.MANAGEMENT_RESPONSE) {
            ManagementResponse response = (ManagementResponse) message.messageData;
            if (response.messageResponseStatus == ManagementResponse.ResponseStatus.FAILED) {
                throw new Exception(AgsadminLogCode.SERVICE_START_FAILED.message());
            }
            if (isGPRunning) {
                return;
            }
        } else if (message.type == Message.MessageType.EXCEPTION) {
            throw (Exception) message.messageData;
        }
        throw new Exception(AgsadminLogCode.SERVICE_START_FAILED.message());
    }

    /**
     * Undeploys a classic ArcGIS service from ArcGIS AppServer
     */
    @Override
    public void undeployService(String folderName, String serviceName, String serviceType) throws Exception {
        Logger.unsetRequestID();
        removeService(folderName, serviceName, serviceType);
        boolean isGpStopped = GPJobExecutorSingleton.isStopped();
        Args.checkForNull(folderName, serviceName, serviceType);

        logger.debug(str(28063, 9065) + serviceName);

        String classicServiceName = ServiceNameBuilder.buildClassicFQServiceName(folderName, serviceName, serviceType);

        Timeout timeout = new Timeout(Duration.create(300L, TimeUnit.SECONDS));
        Message message = (Message) Await.result(Patterns.ask(appServerActor, Message.buildManagementRequest(folderName, serviceName, serviceType, ManagementRequest.Resource.SERVICE,
                ManagementRequest.Event.STOP), timeout), timeout.duration());

        if (message.type == Message.MessageType.MANAGEMENT_RESPONSE) {
            ManagementResponse response = (ManagementResponse) message.messageData;
            if (response.messageResponseStatus == ManagementResponse.ResponseStatus.FAILED) {
                throw new Exception(AgsadminLogCode.SERVICE_STOP_FAILED.params(classicServiceName).message());
            }
            if (!isGpStopped) {
                return;
            }
        } else if (message.type == Message.MessageType.EXCEPTION) {
            throw (Exception) message.messageData;
        }
        throw new Exception(AgsadminLogCode.SERVICE_STOP_FAILED.params(classicServiceName).message());
    }

    /**
     * Returns the number of running instances of the service on the local machine, or -1 if unknown.
     */
    @Override
    public int isServiceStarted(String folderName, String serviceName, String serviceType, String username, String password) throws Exception {
        Logger.unsetRequestID();
        try {
            ServiceStatInfo serviceStatInfo = getServiceStats(folderName, serviceName, serviceType, username, password);    //Local machine.
            return ((serviceStatInfo != null) && (serviceStatInfo.isStatisticsAvailable())) ? (int) (serviceStatInfo.getBusy() + serviceStatInfo.getFree()) : -1;
        } catch (Exception e) {
            logger.debug(e.getMessage());
            return -1;
        }
    }

    /**
     * Returns the number of running instances of the service on the given machine, or -1 if unknown.
     */
    @Override
    public int isServiceStartedOnMachine(String folderName, String serviceName, String serviceType, String username, String password, ServerMachineConfig machine) throws Exception {
        Logger.unsetRequestID();
        try {
            ServiceStatInfo serviceStatInfo = getServiceStatsOnMachine(folderName, serviceName, serviceType, username, password, machine);
            return ((serviceStatInfo != null) && (serviceStatInfo.isStatisticsAvailable())) ? (int) (serviceStatInfo.getBusy() + serviceStatInfo.getFree()) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public ServiceStatInfo getServiceStats(String folderName, String serviceName, String serviceType, String username, String password) throws Exception {
        Logger.unsetRequestID();
        Args.checkForNull(serviceName, serviceType, username, password);

        ServiceStatInfo out = null;
        ServerMachineConfig localMachine = ServerMachineConfigurator.getServerMachineConfig();
        if (localMachine != null) {
            try {
                out = getServiceStatsOnMachine(folderName, serviceName, serviceType, username, password, localMachine);
            } catch (Exception e) {
                throw passThrough(e);
            }
        } else {
            throw new Exception(AgsadminLogCode.ADMIN_LOCAL_MACHINE_UNCONFIGURED.params(AGSIPUtil.getFQLocalHost()).message());
        }
        return out;
    }

    @Override
    public ServiceStatInfo getServiceStatsOnMachine(String folderName, String serviceName, String serviceType, String username, String password, ServerMachineConfig machine) throws Exception {
        Logger.unsetRequestID();
        Args.checkForNull(serviceName, serviceType, username, password);

        try {
            ServiceNameBuilder.buildClassicFQServiceName(folderName, serviceName, serviceType);
            if (machine.getMachineName().equalsIgnoreCase(AGSIPUtil.getFQLocalHost())) {
                Timeout timeout = new Timeout(Duration.create(1800L, TimeUnit.SECONDS));
                Message message = (Message) Await.result(Patterns.ask(appServerActor, Message.buildManagementRequest(folderName, serviceName, serviceType, ManagementRequest.Resource.SERVICE,
                        ManagementRequest.Event.STATS), timeout), timeout.duration());
                if (message.type == Message.MessageType.MANAGEMENT_RESPONSE) {
                    ManagementResponse response = (ManagementResponse) message.messageData;
                    if (response.messageResponseStatus == ManagementResponse.ResponseStatus.FAILED) {
                        ServiceStatInfo serviceStatInfo = new ServiceStatInfo(folderName, serviceName, serviceType);
                        serviceStatInfo.setMachineName(machine.getMachineName());
                        serviceStatInfo.setStatisticsAvailable(false);
                        return serviceStatInfo;
                    }
                    JSONObject serviceStatsJson = (JSONObject) response.response;
                    if (serviceStatsJson != null) {
                        // Populate ServiceStatInfo object
                        final ServiceStatInfo serviceStatInfo = new ServiceStatInfo(folderName, serviceName, serviceType);
                        serviceStatInfo.setMachineName(machine.getMachineName());
                        serviceStatInfo.setMax(serviceStatsJson.getInt(str(28070, -32753)));
                        serviceStatInfo.setBusy(serviceStatsJson.getInt(str(28069, -20341)));
                        serviceStatInfo.setFree(serviceStatsJson.getInt(str(28074, -14280)));
                        serviceStatInfo.setNotCreated(serviceStatsJson.getInt(str(28093, 24017)));
                        serviceStatInfo.setInitializing(serviceStatsJson.getInt(str(28083, 12826)));
                        serviceStatInfo.setTransactions(serviceStatsJson.getInt(str(28050, 8348)));
                        serviceStatInfo.setTotalBusyTime(serviceStatsJson.getInt(str(28091, 2921)));
                        return serviceStatInfo;
                    } else {
                        ServiceStatInfo serviceStatInfo = new ServiceStatInfo(folderName, serviceName, serviceType);
                        serviceStatInfo.setMachineName(machine.getMachineName());
                        serviceStatInfo.setStatisticsAvailable(false);
                        return serviceStatInfo;
                    }
                } else {
                    ServiceStatInfo serviceStatInfo = new ServiceStatInfo(folderName, serviceName, serviceType);
                    serviceStatInfo.setMachineName(machine.getMachineName());
                    serviceStatInfo.setStatisticsAvailable(false);
                    return serviceStatInfo;
                }
            } else {
                AdminClient adminClient = new AdminClient(SiteManager.getInstance().getServerMachineManager().getServerMachine(machine.getMachineName()).getAdminURL(),
                        AdminTokenUtil.generateAdminToken(SiteManager.getInstance().getServerMachineManager().getConfigStore()));
                return adminClient.getServiceStats(folderName, serviceName, serviceType);
            }
        } catch (Exception e) {
            if (!(e instanceof IllegalArgumentException)) {
                logger.debug(e);
            }
        }

        // On failure, report the statistics as unavailable
        ServiceStatInfo serviceStatInfo = new ServiceStatInfo(folderName, serviceName, serviceType);
        serviceStatInfo.setMachineName(machine.getMachineName());
        serviceStatInfo.setStatisticsAvailable(false);
        return serviceStatInfo;
    }

    /**
     * Initializes all deployed services on a machine
     *
     * @throws Exception
     */
    @Override
    public void initializeAllServices() throws Exception {
        Logger.unsetRequestID();
        logger.debug(str(28073, 24643));

        boolean isGpRunning = GPJobExecutorSingleton.isRunning();

        Timeout timeout = new Timeout(Duration.create(3600L, TimeUnit.SECONDS));
        Message message = (Message) Await.result(Patterns.ask(appServerActor, Message.buildManagementRequest("", "", "", ManagementRequest.Resource.SERVICES_MANAGER,
                ManagementRequest.Event.INITIALIZE), timeout), timeout.duration());

        if (message.type == Message.MessageType.MANAGEMENT_RESPONSE) {
            ManagementResponse response = (ManagementResponse) message.messageData;
            if (response.messageResponseStatus == ManagementResponse.ResponseStatus.FAILED) {
                throw new Exception(AgsadminLogCode.SERVICE_START_FAILED.message());
            }
            if (isGpRunning) {
                return;
            }
        }
        throw new Exception(AgsadminLogCode.SERVICE_START_FAILED.message());
    }

    /**
     * Stops all services managed by this AppServer
     *
     * @param username
     * @param password
     * @throws Exception
     */
    @Override
    public void cleanAllServices(String username, String password) throws Exception {
        Logger.unsetRequestID();

        boolean isGPStopped = GPJobExecutorSingleton.isStopped();

        logger.debug(str(28068, 23509));

        if (started) {
            Timeout timeout = new Timeout(Duration.create(600L, TimeUnit.SECONDS));
            Message message = (Message) Await.result(Patterns.ask(appServerActor, Message.buildManagementRequest("", "", "", ManagementRequest.Resource.SERVICES_MANAGER,
                    ManagementRequest.Event.STOP), timeout), timeout.duration());
            if (message.type == Message.MessageType.MANAGEMENT_RESPONSE) {
                ManagementResponse response = (ManagementResponse) message.messageData;
                if (response.messageResponseStatus == ManagementResponse.ResponseStatus.FAILED) {
                    throw new Exception(AgsadminLogCode.SERVICE_CLEANUP_FAILED.message());
                }
                if (!isGPStopped) {
                    return;
                }
            }
            throw new Exception(AgsadminLogCode.SERVICE_CLEANUP_FAILED.message());
        }
    }


    /**
     * All ArcGIS service requests routed to ArcGIS AppServer lands here. This method routes the service request to the requested service.
     *
     * @param request
     * @return
     * @throws Exception
     */
    @Override
    public Response handleRequestNoWait(String folderName, String serviceName, String serviceType, final Request request) throws Exception {
        Logger.setRequestID(request.getRequestID());
        String fqServiceName = null;
        Response out;
        try {
            fqServiceName = resolveServiceName(folderName, serviceName, serviceType);
            logger.debug(str(28081, 5893) + fqServiceName);
            Service service = services.get(fqServiceName);
            if (service == null) {
                throw new RuntimeException(str(28056, -2138) + fqServiceName + str(28064, 29902));
            }

            final String resolvedServiceName = resolvedNames.get(fqServiceName);
            Timeout timeout = new Timeout(Duration.create(service.getMaxUsageTime() + service.getMaxWaitTime(), TimeUnit.SECONDS));
            Message message = Message.buildServiceRequest(resolvedServiceName, request, Message.MessageType.SERVICE_REQUEST);

            Future f1 = Patterns.ask(appServerActor, message, timeout);
            Message result = (Message) Await.result(f1, timeout.duration());
            if (result.type == Message.MessageType.SERVICE_RESPONSE) {
                ServiceResponse sr = (ServiceResponse) result.messageData;
                out = sr.response;
            } else if (result.type == Message.MessageType.EXCEPTION) {
                throw new Exception(((Exception) result.messageData).getLocalizedMessage());
            } else {
                throw new Exception(AgsadminLogCode.CANNOT_SERVICE_REQUEST.message());
            }
        } catch (TimeoutException e) {
            logger.debug(e);
            throw new Exception(AgsadminLogCode.REQUEST_TIMED_OUT.params(fqServiceName).message());
        } catch (Exception e) {
            logger.debug(e);
            throw new Exception(e);
        }

        return out;
    }

    /**
     * Routes a service request, failing with a timeout if it is not picked up within the service's max wait time.
     */
    @Override
    public Response handleRequest(String folderName, String serviceName, String serviceType, final Request request) throws Exception {
        Logger.setRequestID(request.getRequestID());
        String fqServiceName = null;
        Response out;
        try {
            fqServiceName = resolveServiceName(folderName, serviceName, serviceType);
            logger.debug(str(28057, -2932) + fqServiceName);
            Service service = services.get(fqServiceName);
            if (service == null) {
                throw new RuntimeException(str(28056, -2138) + fqServiceName + str(28064, 29902));
            }

            final String resolvedServiceName = resolvedNames.get(fqServiceName);
            Timeout timeout = new Timeout(Duration.create(service.getMaxUsageTime() + service.getMaxWaitTime(), TimeUnit.SECONDS));
            Message message = Message.buildServiceRequest(resolvedServiceName, request, Message.MessageType.SERVICE_REQUEST);
            Future f1 = Patterns.ask(appServerActor, message, timeout);

            long start = System.currentTimeMillis();
            if (!message.waitTimeoutLatch.await(service.getMaxWaitTime(), TimeUnit.SECONDS)) {
                message.isMessageActive.set(false);
                throw new WaitTimeoutException(str(28086, 1684));
            }
            long stop = System.currentTimeMillis();
            logger.log(Level.FINE, AgsadminLogCode.WAIT_TIME_FOR_REQUEST.params(fqServiceName, String.valueOf(stop - start)), new String[0]);

            Message result = (Message) Await.result(f1, timeout.duration());
            if (result.type == Message.MessageType.SERVICE_RESPONSE) {
                ServiceResponse sr = (ServiceResponse) result.messageData;
                out = sr.response;
            } else if (result.type == Message.MessageType.EXCEPTION) {
                throw new Exception(((Exception) result.messageData).getLocalizedMessage());
            } else {
                throw new Exception(AgsadminLogCode.CANNOT_SERVICE_REQUEST.message());
            }
        } catch (WaitTimeoutException e) {
            logger.debug(e);
            throw new java.util.concurrent.TimeoutException(e.getLocalizedMessage());
        } catch (java.util.concurrent.TimeoutException e) {
            logger.debug(e);
            throw new Exception(AgsadminLogCode.REQUEST_TIMED_OUT.params(fqServiceName).message());
        } catch (Exception e) {
            logger.debug(e);
            throw new Exception(e);
        }

        return out;
    }

    @Override
    public Response handleCatalogRequest(Request wsdlRequest) throws Exception {
        Logger.setRequestID(wsdlRequest.getRequestID());
        Response out;
        try {
            logger.debug(str(28078, 28889));

            Timeout timeout = new Timeout(Duration.create(60L, TimeUnit.SECONDS));
            Message message = Message.buildServiceRequest("", wsdlRequest, Message.MessageType.CATALOG_REQUEST);

            Message result = (Message) Await.result(Patterns.ask(appServerActor, message, timeout), timeout.duration());
            if (result.type == Message.MessageType.CATALOG_RESPONSE) {
                ServiceResponse sr = (ServiceResponse) result.messageData;
                out = sr.response;
            } else if (result.type == Message.MessageType.EXCEPTION) {
                throw new Exception(((Exception) result.messageData).getLocalizedMessage());
            } else {
                throw new Exception(AgsadminLogCode.CANNOT_SERVICE_REQUEST.message());
            }
        } catch (Exception e) {
            logger.debug(e);
            throw new Exception(e);
        }

        return out;
    }

    private class WaitTimeoutException extends Exception {
        public WaitTimeoutException(final String message) {
            super(message);
        }
    }

    /**
     * Builds the fully qualified service name, caching the service configuration and the name
     * under which the service is actually served.
     */
    private String resolveServiceName(String folderName, String serviceName, String serviceType) throws Exception {
        String fqServiceName = ServiceNameBuilder.buildFQServiceName(folderName, serviceName, serviceType);
        if (services.containsKey(fqServiceName) && resolvedNames.containsKey(fqServiceName)) {
            return fqServiceName;
        }

        String resolvedServiceName = fqServiceName;
        Service serviceConfig = ServiceConfigurationWrapper.getService(folderName, serviceName, serviceType);

        if (serviceConfig == null) {
            throw new RuntimeException(str(28075, -31254) + fqServiceName + str(28066, 2971));
        }

        String provider = serviceConfig.getProvider();
        if ((provider == null) || (provider.isEmpty())) {
            services.put(fqServiceName, serviceConfig);
            resolvedNames.put(fqServiceName, resolvedServiceName);
            return fqServiceName;
        }
        ProviderInfo serviceProviderTypeInfo = TypeManager.getTypeManager(provider).getProviderInfo(provider);
        if ((serviceProviderTypeInfo != null) && (serviceProviderTypeInfo.getProviderType() != null)
                && (serviceProviderTypeInfo.getProviderType().equalsIgnoreCase(str(28060, -26332)))) {
            Map<?, ?> properties = serviceProviderTypeInfo.getProperties();
            if ((properties != null) && (properties.containsKey(str(28088, 24085))) && (properties.containsKey(str(28085, -26168)))
                    && (properties.containsKey(str(28089, 15627)))) {
                resolvedServiceName = ServiceNameBuilder.buildFQServiceName((String) properties.get(str(28048, -21382)), (String) properties.get(str(28092, -18892)), (String) properties.get(str(28080, -6693)));
                logger.debug(str(28084, 18096) + fqServiceName + str(28076, 1572) + resolvedServiceName);
            }
        }
        services.put(fqServiceName, serviceConfig);
        resolvedNames.put(fqServiceName, resolvedServiceName);
        return fqServiceName;
    }

    private void removeService(String folderName, String serviceName, String serviceType) throws Exception {
        String fqServiceName = ServiceNameBuilder.buildFQServiceName(folderName, serviceName, serviceType);
        services.remove(fqServiceName);
        resolvedNames.remove(fqServiceName);
    }

    private static Exception passThrough(Exception e) {return e; }


    private static final String[] decodedStrings;
    private static final String[] decodedCache;

    static {
        String[] strings = new String[44];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u000b';
        int position = -1;
        readChunks:
        while (true) {
            int key = 80;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                boolean checkEnd = chars.length > 1;
                while (true) {
                    if (checkEnd) {
                        if (chars.length <= index) {
                            String decoded = new String(chars).intern();
                            switch (mode) {
                                case 0:
                                    strings[count++] = decoded;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    break readChunks;
                                default:
                                    strings[count++] = decoded;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue readChunks;
                                    }
                                    // switch to the second encoded block
                                    encoded = "";
                                    encodedLength = encoded.length();
                                    chunkLength = '-';
                                    position = -1;
                                    break;
                            }
                            key = 16;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int target = index;
                    while (true) {
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 93;
                                break;
                            case 1:
                                mask = 99;
                                break;
                            case 2:
                                mask = 127;
                                break;
                            case 3:
                                mask = 88;
                                break;
                            case 4:
                                mask = 20;
                                break;
                            case 5:
                                mask = 2;
                                break;
                            default:
                                mask = 98;
                                break;
                        }
                        chars[target] = (char) (chars[target] ^ (key ^ mask));
                        index++;
                        if (key != 0) {
                            checkEnd = true;
                            break;
                        }
                        target = key;
                    }
                }
            }
        }
        decodedStrings = strings;
        decodedCache = new String[44];
    }

    private static String str(int key, int salt) {
        key = (key ^ 0x6db9) & 0xffff;
        String decodedString = decodedCache[key];
        if (decodedString == null) {
            char[] tmpCharArray = decodedStrings[key].toCharArray();
            int mask;
            switch (tmpCharArray[0] & 0xff) {
                case 0:  mask = 66;  break;
                case 1:  mask = 100;  break;
                case 2:  mask = 127;  break;
                case 3:  mask = 170;  break;
                case 4:  mask = 156;  break;
                case 5:  mask = 82;  break;
                case 6:  mask = 231;  break;
                case 7:  mask = 79;  break;
                case 8:  mask = 161;  break;
                case 9:  mask = 144;  break;

                case 10: mask = 241;  break;
                case 11: mask = 29;  break;
                case 12: mask = 2;  break;
                case 13: mask = 59;  break;
                case 14: mask = 246;  break;
                case 15: mask = 173;  break;
                case 16: mask = 25;  break;
                case 17: mask = 223;  break;
                case 18: mask = 199;  break;
                case 19: mask = 75;  break;

                case 20: mask = 88;  break;
                case 21: mask = 5;  break;
                case 22: mask = 62;  break;
                case 23: mask = 183;  break;
                case 24: mask = 227;  break;
                case 25: mask = 141;  break;
                case 26: mask = 38;  break;
                case 27: mask = 191;  break;
                case 28: mask = 151;  break;
                case 29: mask = 131;  break;

                case 30: mask = 247;  break;
                case 31: mask = 237;  break;
                case 32: mask = 222;  break;
                case 33: mask = 104;  break;
                case 34: mask = 11;  break;
                case 35: mask = 233;  break;
                case 36: mask = 48;  break;
                case 37: mask = 28;  break;
                case 38: mask = 124;  break;
                case 39: mask = 120;  break;

                case 40: mask = 167;  break;
                case 41: mask = 139;  break;
                case 42: mask = 68;  break;
                case 43: mask = 165;  break;
                case 44: mask = 95;  break;
                case 45: mask = 126;  break;
                case 46: mask = 149;  break;
                case 47: mask = 232;  break;
                case 48: mask = 83;  break;
                case 49: mask = 99;  break;

                case 50: mask = 10;  break;
                case 51: mask = 243;  break;
                case 52: mask = 4;  break;
                case 53: mask = 78;  break;
                case 54: mask = 230;  break;
                case 55: mask = 39;  break;
                case 56: mask = 135;  break;
                case 57: mask = 193;  break;
                case 58: mask = 218;  break;
                case 59: mask = 255;  break;

                case 60: mask = 189;  break;
                case 61: mask = 7;  break;
                case 62: mask = 19;  break;
                case 63: mask = 229;  break;
                case 64: mask = 202;  break;
                case 65: mask = 194;  break;
                case 66: mask = 110;  break;
                case 67: mask = 18;  break;
                case 68: mask = 166;  break;
                case 69: mask = 160;  break;

                case 70: mask = 117;  break;
                case 71: mask = 69;  break;
                case 72: mask = 154;  break;
                case 73: mask = 84;  break;
                case 74: mask = 34;  break;
                case 75: mask = 61;  break;
                case 76: mask = 13;  break;
                case 77: mask = 121;  break;
                case 78: mask = 178;  break;
                case 79: mask = 51;  break;

                case 80: mask = 180;  break;
                case 81: mask = 109;  break;
                case 82: mask = 76;  break;
                case 83: mask = 182;  break;
                case 84: mask = 245;  break;
                case 85: mask = 16;  break;
                case 86: mask = 115;  break;
                case 87: mask = 134;  break;
                case 88: mask = 216;  break;
                case 89: mask = 36;  break;

                case 90: mask = 46;  break;
                case 91: mask = 208;  break;
                case 92: mask = 224;  break;
                case 93: mask = 190;  break;
                case 94: mask = 234;  break;
                case 95: mask = 226;  break;
                case 96: mask = 132;  break;
                case 97: mask = 200;  break;
                case 98: mask = 52;  break;
                case 99: mask = 1;  break;

                case 100: mask = 91;  break;
                case 101: mask = 146;  break;
                case 102: mask = 56;  break;
                case 103: mask = 70;  break;
                case 104: mask = 136;  break;
                case 105: mask = 24;  break;
                case 106: mask = 93;  break;
                case 107: mask = 116;  break;
                case 108: mask = 40;  break;
                case 109: mask = 217;  break;

                case 110: mask = 41;  break;
                case 111: mask = 89;  break;
                case 112: mask = 60;  break;
                case 113: mask = 244;  break;
                case 114: mask = 6;  break;
                case 115: mask = 0;  break;
                case 116: mask = 186;  break;
                case 117: mask = 108;  break;
                case 118: mask = 17;  break;
                case 119: mask = 97;  break;

                case 120: mask = 20;  break;
                case 121: mask = 67;  break;
                case 122: mask = 103;  break;
                case 123: mask = 130;  break;
                case 124: mask = 147;  break;
                case 125: mask = 153;  break;
                case 126: mask = 238;  break;
                case 127: mask = 105;  break;
                case 128: mask = 174;  break;
                case 129: mask = 21;  break;

                case 130: mask = 49;  break;
                case 131: mask = 32;  break;
                case 132: mask = 214;  break;
                case 133: mask = 177;  break;
                case 134: mask = 138;  break;
                case 135: mask = 252;  break;
                case 136: mask = 176;  break;
                case 137: mask = 92;  break;
                case 138: mask = 33;  break;
                case 139: mask = 107;  break;

                case 140: mask = 55;  break;
                case 141: mask = 54;  break;
                case 142: mask = 242;  break;
                case 143: mask = 45;  break;
                case 144: mask = 159;  break;
                case 145: mask = 112;  break;
                case 146: mask = 254;  break;
                case 147: mask = 209;  break;
                case 148: mask = 250;  break;
                case 149: mask = 228;  break;

                case 150: mask = 204;  break;
                case 151: mask = 8;  break;
                case 152: mask = 85;  break;
                case 153: mask = 143;  break;
                case 154: mask = 220;  break;
                case 155: mask = 192;  break;
                case 156: mask = 169;  break;
                case 157: mask = 86;  break;
                case 158: mask = 74;  break;
                case 159: mask = 63;  break;

                case 160: mask = 181;  break;
                case 161: mask = 185;  break;
                case 162: mask = 152;  break;
                case 163: mask = 73;  break;
                case 164: mask = 210;  break;
                case 165: mask = 30;  break;
                case 166: mask = 168;  break;
                case 167: mask = 42;  break;
                case 168: mask = 14;  break;
                case 169: mask = 53;  break;

                case 170: mask = 172;  break;
                case 171: mask = 35;  break;
                case 172: mask = 212;  break;
                case 173: mask = 106;  break;
                case 174: mask = 205;  break;
                case 175: mask = 142;  break;
                case 176: mask = 101;  break;
                case 177: mask = 87;  break;
                case 178: mask = 198;  break;
                case 179: mask = 65;  break;

                case 180: mask = 171;  break;
                case 181: mask = 71;  break;
                case 182: mask = 77;  break;
                case 183: mask = 15;  break;
                case 184: mask = 9;  break;
                case 185: mask = 253;  break;
                case 186: mask = 221;  break;
                case 187: mask = 129;  break;
                case 188: mask = 37;  break;
                case 189: mask = 187;  break;

                case 190: mask = 125;  break;
                case 191: mask = 249;  break;
                case 192: mask = 12;  break;
                case 193: mask = 211;  break;
                case 194: mask = 122;  break;
                case 195: mask = 58;  break;
                case 196: mask = 184;  break;
                case 197: mask = 148;  break;
                case 198: mask = 111;  break;
                case 199: mask = 236;  break;

                case 200: mask = 235;  break;
                case 201: mask = 140;  break;
                case 202: mask = 162;  break;
                case 203: mask = 23;  break;
                case 204: mask = 43;  break;
                case 205: mask = 179;  break;
                case 206: mask = 240;  break;
                case 207: mask = 196;  break;
                case 208: mask = 197;  break;
                case 209: mask = 114;  break;

                case 210: mask = 215;  break;
                case 211: mask = 72;  break;
                case 212: mask = 31;  break;
                case 213: mask = 150;  break;
                case 214: mask = 133;  break;
                case 215: mask = 203;  break;
                case 216: mask = 94;  break;
                case 217: mask = 195;  break;
                case 218: mask = 145;  break;
                case 219: mask = 26;  break;

                case 220: mask = 22;  break;
                case 221: mask = 239;  break;
                case 222: mask = 128;  break;
                case 223: mask = 102;  break;
                case 224: mask = 64;  break;
                case 225: mask = 164;  break;
                case 226: mask = 47;  break;
                case 227: mask = 81;  break;
                case 228: mask = 225;  break;
                case 229: mask = 175;  break;

                case 230: mask = 137;  break;
                case 231: mask = 251;  break;
                case 232: mask = 213;  break;
                case 233: mask = 113;  break;
                case 234: mask = 98;  break;
                case 235: mask = 201;  break;
                case 236: mask = 163;  break;
                case 237: mask = 27;  break;
                case 238: mask = 80;  break;
                case 239: mask = 119;  break;

                case 240: mask = 3;  break;
                case 241: mask = 248;  break;
                case 242: mask = 90;  break;
                case 243: mask = 207;  break;
                case 244: mask = 157;  break;
                case 245: mask = 188;  break;
                case 246: mask = 57;  break;
                case 247: mask = 96;  break;
                case 248: mask = 206;  break;
                case 249: mask = 219;  break;

                case 250: mask = 118;  break;
                case 251: mask = 44;  break;
                case 252: mask = 158;  break;
                case 253: mask = 50;  break;
                case 254: mask = 123;  break;
                default: mask = 155;  break;
            }
            // starting mask for even positions, from the low byte of the salt
            int prevMask = (salt & 0xff) - mask;
            if (prevMask < 0) {
                prevMask += 256;
            }
            // starting mask for odd positions, from the high byte of the salt
            int toggleMask = ((salt & 0xffff) >>> 8) - mask;
            if (toggleMask < 0) {
                toggleMask += 256;
            }
            for (int i = 0, length = tmpCharArray.length; i < length; ++i) {
                if (i % 2 == 0) {
                    tmpCharArray[i] = (char) (tmpCharArray[i] ^ prevMask);
                    // roll the mask with the decoded character
                    prevMask = tmpCharArray[i] ^ (prevMask >>> 3 | prevMask << 5);
                    prevMask &= 0xff;
                } else {
                    tmpCharArray[i] = (char) (tmpCharArray[i] ^ toggleMask);
                    // roll the mask with the decoded character
                    toggleMask = tmpCharArray[i] ^ (toggleMask >>> 3 | toggleMask << 5);
                    toggleMask &= 0xff;
                }
            }
            decodedCache[key] = decodedString = new String(tmpCharArray).intern();
        }
        return decodedString;
    }
}
