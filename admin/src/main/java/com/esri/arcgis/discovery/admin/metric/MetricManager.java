/*
 * Keeps metric definitions in the config store, manages the site stat configuration and turns
 * stored statistics into metric reports. initialize must run before any method that reads or
 * writes metrics, because the config store field stays null until then. Creating, editing and
 * deleting a metric each take a per-metric lock in the store and release it in a finally block.
 * updateStatConfig saves the new stat settings and then sends them to each non-suspended machine
 * through StatConfigUpdateTask: it applies them directly on the local machine and through an
 * AdminClient elsewhere. Most literal strings come from a static table that decodeString decodes
 * on first use and caches.
 */
package com.esri.arcgis.discovery.admin.metric;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.AdminProperties;
import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.ResourceManager;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.admin.machine.ServerMachine;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.store.ConfigStoreFactory;
import com.esri.arcgis.discovery.admin.util.AdminTokenUtil;
import com.esri.arcgis.discovery.admin.util.CallableUtil;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.LogCode;
import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.logging.impl.LogService;
import com.esri.arcgis.discovery.logging.impl.LogServiceMXBean;
import com.esri.arcgis.discovery.statistics.Filter;
import com.esri.arcgis.discovery.statistics.ServiceLifecycleEvents;
import com.esri.arcgis.discovery.statistics.ServiceStatistics;
import com.esri.arcgis.discovery.statistics.StatConfig;
import com.esri.arcgis.discovery.statistics.StatType;
import com.esri.arcgis.discovery.statistics.StatisticsReader;
import com.esri.arcgis.discovery.statistics.StatisticsStore;
import com.esri.arcgis.discovery.util.AGSIPUtil;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.TimeSpan;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 *
 * MetricManager provides the functionality to create and get metrics in the site.
 * It also provides the interface to manage the stat configuration.
 * 
 */
public class MetricManager implements ResourceManager {
    // masks applied by position to each part of the packed string table
    private static final int[] PACKED_MASKS = {78, 11, 122, 40, 126, 66, 3};

    // masks applied by position to the log prefix of the update task
    private static final int[] LOG_PREFIX_MASKS = {36, 23, 59, 14, 97, 12, 90};

    // offsets chosen by the first character of a string table entry
    private static final int[] DECODE_OFFSETS = {
            37, 11, 132, 129, 179, 6, 107, 133, 158, 124,
            191, 125, 227, 126, 192, 3, 1, 5, 105, 222,
            58, 137, 63, 81, 109, 240, 90, 190, 40, 201,
            51, 170, 218, 176, 254, 165, 185, 78, 171, 242,
            166, 46, 219, 96, 113, 67, 53, 228, 212, 187,
            186, 44, 18, 178, 27, 15, 98, 181, 159, 76,
            229, 33, 118, 136, 123, 19, 75, 230, 148, 162,
            206, 80, 100, 85, 70, 131, 183, 38, 169, 55,
            116, 203, 104, 196, 223, 87, 246, 237, 47, 189,
            216, 215, 252, 152, 29, 103, 43, 144, 250, 245,
            195, 50, 82, 10, 119, 238, 188, 31, 14, 241,
            17, 92, 226, 16, 20, 194, 155, 154, 168, 199,
            173, 150, 23, 94, 21, 102, 61, 39, 22, 220,
            248, 224, 182, 52, 49, 135, 138, 72, 71, 79,
            243, 139, 88, 127, 151, 101, 145, 41, 106, 163,
            4, 91, 255, 213, 231, 128, 208, 120, 112, 30,
            60, 97, 177, 175, 28, 160, 134, 83, 247, 89,
            117, 25, 180, 12, 93, 207, 156, 121, 35, 236,
            86, 232, 74, 84, 251, 197, 142, 202, 233, 24,
            26, 225, 143, 149, 164, 184, 122, 209, 13, 111,
            73, 95, 140, 153, 204, 64, 9, 200, 65, 147,
            244, 205, 36, 221, 7, 249, 66, 0, 146, 68,
            193, 56, 167, 114, 198, 77, 34, 115, 45, 130,
            48, 42, 62, 211, 235, 239, 2, 174, 59, 157,
            161, 99, 210, 253, 172, 108, 54, 217, 234, 8,
            32, 214, 141, 57, 69, 110
    };

    /**
     * Raw table entries filled by the static block below; decodedStrings caches the decoded text
     * at the same index and holds null until decodeString first asks for that entry.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        // The table has 28 slots; the first unpack returns the next free index, so the second call
        // appends after the first call's entries instead of overwriting them.
        String[] strings = new String[28];
        int count = unpackStrings("", 6, 22, strings, 0);
        unpackStrings("", 23, 10, strings, count);
        encodedStrings = strings;
        decodedStrings = new String[28];
    }

    /**
     * Set by initialize; stays null until then.
     */
    private ConfigStore configStore = null;
    private String sitePassword;
    private Logger logger = null;
    /**
     * Lock wait used for every acquireMetricLock call in this class, kept in milliseconds.
     */
    private long lockTimeoutMillis;
    private String serverEndpoint;

    //lazy initialization holder class
    private static class InstanceHolder {
        /**
         * The JVM creates the holder class on the first getInstance call, so the shared instance
         * is built lazily and only once; the constructor is also public, so separately built
         * instances get their own config store and fields.
         */
        private static final MetricManager INSTANCE = new MetricManager();
    }

    public MetricManager() {
        logger = LoggerFactory.getAdminLogger(PathFinder.getDefaultLogHomeDir(),
                PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());
        // The admin property gives the lock timeout in minutes; a value that is not a number makes
        // Long.parseLong throw, so construction fails.
        long metricLockTimeout = Long.parseLong(AdminProperties.get(decodeString(-8296, 28201)));
        // metricLockTimeout is a long, so the product is computed in long arithmetic; 5 minutes
        // gives 5 * 60 * 1000 = 300000 ms.
        lockTimeoutMillis = metricLockTimeout*60*1000;
        serverEndpoint = AdminProperties.get(decodeString(-8311, -18489));
    }

    public static MetricManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void initialize(ConfigStore configStore, SiteManager siteManager) throws AdminException {
        Args.checkForNull(configStore);
        this.configStore = configStore;
        sitePassword = configStore.getSitePassword();
    }

    @Override
    public void refresh(ConfigStore configStore) throws AdminException {
        //do nothing
    }

    @Override
    public void cleanup() throws AdminException {
        try {
            Metric[] metrics = configStore.getAllMetrics();
            for (Metric metric : metrics) {
                this.deleteMetric(metric.getMetricName());
            }
        } catch (AdminException e) {
            logger.debug(e.getLocalizedMessage());
            throw e;
        } catch (Exception e) {
            logger.debug(e.getLocalizedMessage());
            throw new AdminException(e);
        }
    }

    @Override
    public ConfigStore getConfigStore() {
        return configStore;
    }

    /**
     * Gets all Metrics available in the site.
     * @return The Metrics available in the site.
     * @throws AdminException
     */
    public Metric[] getAllMetrics() throws AdminException {
        try {
            return configStore.getAllMetrics();
        } catch (AdminException e) {
            logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATIONS, e);
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATIONS, e);
            throw new AdminException(AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATIONS, e);
        }
    }

    /**
     * Stores the specified <code>Metric</code>.
     * @param metric The <code>Metric</code> object to be created.
     * @throws AdminException
     */
    public void addMetric(Metric metric) throws AdminException {
        try {
            logger.log(Level.INFO, AgsadminLogCode.CREATING_METRIC.params(metric.getMetricName()));
            storeMetric(metric, true);
            logger.log(Level.INFO, AgsadminLogCode.METRIC_CREATED.params(metric.getMetricName()));
        } catch (Exception e) {
            LogCode logCode = AgsadminLogCode.METRIC_CREATION_FAILED.params(metric.getMetricName());
            logger.log(Level.SEVERE, logCode, e);
            throw new AdminException(logCode, e);
        }
    }

    /**
     * With creation true, an existing metric of the same name is rejected before the lock is
     * taken; with creation false the entry is overwritten. The finally block calls
     * releaseMetricLock on every exit path whenever the name is non-null.
     */
    private void storeMetric(Metric metric, boolean creation) throws Exception {
        Args.checkForNull(metric);
        try {
            
            if (creation && configStore.existsMetric(metric.getMetricName())) {
                String message = AgsadminLogCode.METRIC_ALREADY_EXISTS.params(metric.getMetricName()).message();
                logger.log(Level.SEVERE, AgsadminLogCode.METRIC_ALREADY_EXISTS.params(
                        metric.getMetricName()));
                // A plain Exception is thrown here so that the catch below wraps it in an
                // AdminException.
                throw new Exception(message);
            }
            configStore.acquireMetricLock(metric.getMetricName(), lockTimeoutMillis);
            configStore.putMetric(metric);
        } catch (AdminException e) {
            throw e;
        } catch (Exception e) {
            throw new AdminException(e);
        } finally {
            if (configStore != null && metric.getMetricName() != null) {
                configStore.releaseMetricLock(metric.getMetricName());
            }
        }
    }

    /**
     * Gets the Metric with the specified name.
     * @param MetricName The name of the Metric to be returned.
     * @return the <code>Metric</code> object with the specified name.
     * @throws AdminException if any error ocurs while retriving the Metric object.
     */
    public Metric getMetric(String MetricName) throws AdminException {
        Args.checkForNull(MetricName);
        try {
            return configStore.getMetric(MetricName);
        } catch (AdminException e) {
            logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_METRIC_CONFIGURATION.params(MetricName), e);
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_METRIC_CONFIGURATION.params(MetricName), e);
            throw new AdminException(AgsadminLogCode.FAILED_TO_RETURN_METRIC_CONFIGURATION.params(MetricName), e);
        }
    }

    /**
     * Turns a missing metric into an AdminException with the METRIC_DOES_NOT_EXIST message;
     * updateMetric calls it only for this check and ignores the result.
     */
    private Metric getExistingMetric(String MetricName) throws AdminException {
        Metric metric = configStore.getMetric(MetricName);
        if (metric == null) {
            throw new AdminException(AgsadminLogCode.METRIC_DOES_NOT_EXIST.params(MetricName).message());
        }
        return metric;
    }

    /**
     * Delete Metric with the specified name.
     * @param MetricName The name of the Metric to be deleted.
     * @throws AdminException
     */
    public void deleteMetric(String MetricName) throws AdminException {
        Args.checkForNull(MetricName);
        try {
            configStore.acquireMetricLock(MetricName, lockTimeoutMillis);
            configStore.removeMetric(MetricName);
            logger.log(Level.INFO, AgsadminLogCode.METRIC_DELETE_SUCCEEDED.params(MetricName));
        } catch (AdminException e) {
            logger.log(Level.SEVERE, AgsadminLogCode.METRIC_DELETE_FAILED.params(MetricName), e);
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, AgsadminLogCode.METRIC_DELETE_FAILED.params(MetricName), e);
            throw new AdminException(AgsadminLogCode.METRIC_DELETE_FAILED.params(MetricName), e);
        } finally {
            if (configStore != null && MetricName != null) {
                configStore.releaseMetricLock(MetricName);
            }
        }
    }

    /**
     * Updates the Metric with the specified name.
     * @param originalMetric The metric to be updated.
     * @param newMetric The new metric to be set in the Metric.
     * @throws AdminException
     */
    public void updateMetric(Metric originalMetric, Metric newMetric) throws AdminException {
        // Read before the try so that the catch and finally blocks can log and unlock with this
        // name.
        String metricName = newMetric.getMetricName();
        try {
            String originalMetricName = originalMetric.getMetricName();
            // The existence check comes before any setter, so a missing metric leaves
            // originalMetric unchanged.
            getExistingMetric(originalMetricName);
            originalMetric.setName(metricName);
            originalMetric.setSince(newMetric.getSince());
            originalMetric.setDateRange(newMetric.getDateFrom(), newMetric.getDateTo());
            originalMetric.setAggregationInterval(newMetric.getAggregationInterval());
            originalMetric.setMetadata(newMetric.getMetadata());
            originalMetric.setMetricQueries(newMetric.getMetricQueries());
            originalMetric.setJson(newMetric.getJson());
            configStore.acquireMetricLock(metricName, lockTimeoutMillis);
            configStore.putMetric(originalMetric);
            // The new entry is stored before the old one is removed, so a failed delete leaves
            // both entries rather than neither.
            if (!metricName.equals(originalMetricName)) {
                deleteMetric(originalMetricName);
            }
            logger.log(Level.INFO, AgsadminLogCode.METRIC_EDIT_SUCCEEDED.params(metricName));
        } catch (AdminException e) {
            logger.log(Level.SEVERE, AgsadminLogCode.METRIC_EDIT_FAILED.params(metricName), e);
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, AgsadminLogCode.METRIC_EDIT_FAILED.params(metricName), e);
            throw new AdminException(AgsadminLogCode.METRIC_EDIT_FAILED.params(metricName), e);
        } finally {
            if (configStore != null && metricName != null) {
                configStore.releaseMetricLock(metricName);
            }
        }
    }

    /**
     * Gets the site stat configuration.
     * @return The <code>StatConfig</code> value. 
     */
    public StatConfig getStatConfig() {
        StatConfig result = logger.getConfig().getStatConfig();
        try {
            ConfigStore store = ConfigStoreFactory.getConfigStore();
            LogConfig logConfig = store.getLogConfig();
            result = logConfig.getStatConfig();
            if (result == null) {
                result = StatConfig.defaultStatConfig(PathFinder.getDefaultStatsDir());
            }
        } catch (Exception e) {
            logger.debug(decodeString(-8292, 1807) + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Updates the site stat configuration.
     * @param statConfig The new stat configuration to be set in site.
     * @throws AdminException 
     */
    public void updateStatConfig(StatConfig statConfig) throws AdminException {
        // Machines are listed before anything is saved; the call also marks suspended machines for
        // synchronisation. If saving the config fails, the method throws before any machine is
        // contacted.
        ServerMachine[] allServerMachines = SiteManager.getInstance().getServerMachineManager().getNonSuspendedMachinesForChangeNotificationAndMarkSuspendedMachinesSyncTrue(
                decodeString(-8298, -27010));
        List<StatConfigUpdateTask> statConfigUpdateTasks = new ArrayList<StatConfigUpdateTask>();
        try {
            ConfigStore store = ConfigStoreFactory.getConfigStore();
            // The logger's config object is changed in place before the store write, so the
            // running logger holds the new stat config even when putLogConfig fails.
            LogConfig logConfig = logger.getConfig();
            logConfig.setStatConfig(statConfig);
            store.putLogConfig(logConfig);
        } catch (Exception e) {
            AgsadminLogCode logWarnCode = AgsadminLogCode.LOGSETTING_SAVE_FAIL;
            logger.log(Level.WARNING, logWarnCode, e);
            throw new AdminException(logWarnCode, e);
        }

        // Fallback name used when the fully qualified host lookup throws; tasks compare machine
        // names against it case-insensitively.
        String localMachineName = decodeString(-8293, 24437);
        try {
            localMachineName = AGSIPUtil.getFQLocalHost();
        } catch (Exception e) {
            // keep the default name
        }
        // One task per listed machine, the local machine included.
        for (ServerMachine machine : allServerMachines) {
            statConfigUpdateTasks.add(new StatConfigUpdateTask(machine, statConfig, localMachineName));
        }

        if (statConfigUpdateTasks.size() > 0) {
            try {
                // CallableUtil runs the tasks with a 120 second limit; each future yields the task
                // itself, whose fields carry the machine name and any failure.
                List<Future<StatConfigUpdateTask>> results = CallableUtil.execute(statConfigUpdateTasks, 120, TimeUnit.SECONDS);
                for (Future<StatConfigUpdateTask> result : results) {
                    try {
                        StatConfigUpdateTask task = result.get();
                        // A local failure is only logged. A remote failure is logged with its
                        // exception and sets the machine's synchronize flag, with the message and
                        // exception text attached as the reason.
                        if (task.getException() != null) {
                            if (task.machineName.equalsIgnoreCase(localMachineName)) {
                                logger.log(Level.WARNING, AgsadminLogCode.FAILED_TO_UPDATE_LOG_SETTINGS.params(task.machineName));
                            } else {
                                logger.log(Level.WARNING, AgsadminLogCode.FAILED_TO_UPDATE_LOG_SETTINGS.params(task.machineName), task.getException());
                                SiteManager.getInstance().getServerMachineManager().setSynchronizeFlag(true, task.machineName,
                                        AgsadminLogCode.FAILED_TO_UPDATE_LOG_SETTINGS.params(task.machineName).message()
                                        + task.getException());
                            }
                        }
                    } catch (Exception e) {
                        // failures of a single task are ignored
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt is logged and the method returns normally; the stored config is
                // already saved at this point.
                logger.log(Level.WARNING, AgsadminLogCode.LOG_CONFIG_UDPATE_INTERRUPTED, e);
            }
        }
    }

    /**
     * Updates local machine's stat configuration.
     * @param statConfig The new stat configuration to be set in the local machine.
     * @throws AdminException 
     */
    public void updateStatConfigLocal(StatConfig statConfig) throws AdminException {
        // Changes the logger's config in place and pushes it to the log service bean found through
        // the etc directory. If no bean is found, the method logs a severe entry and returns
        // without throwing.
        LogConfig logConfig = logger.getConfig();
        logConfig.setStatConfig(statConfig);
        LogServiceMXBean logServiceMXBean = LogService.getLogServiceMXBean(PathFinder.getEtcDir(false));
        if (logServiceMXBean != null) {
            logServiceMXBean.configure(logConfig);
        } else {
            logger.log(Level.SEVERE, AgsadminLogCode.LOG_SERVICE_INACCESSIBLE);
        }
    }

    /**
     * Creates the client to connect to AGS Admin on the given machine.
     * @param machineName The name of the machine to connect to.
     * @return An instance of the <code>AdminClient</code> client, or null if the site is not configured.
     * @throws Exception 
     */
    private AdminClient createAdminClient(String machineName) throws Exception {
        AdminClient client = null;
        SiteManager siteManager = SiteManager.getInstance();
        if (!siteManager.isSiteConfigured()) {
            return null;
        }

        ServerMachine machine = siteManager.getServerMachineManager().getServerMachine(machineName);
        client = new AdminClient(machine.getAdminURL(),
                AdminTokenUtil.generateAdminToken(ConfigStoreFactory.getConfigStore()));
        return client;
    }

    /**
     *  Creates StatisticsStore.
     * @return The <code>StatisticsStore</code> created.
     */
    private StatisticsStore createStatisticsStore() {
        // The default directory is used only when getStatConfig yields null; otherwise the
        // configured statistics directory wins.
        StatConfig defaultStatConfig = StatConfig.defaultStatConfig(PathFinder.getDefaultStatsDir());
        String statDir = defaultStatConfig.getStatisticsDir();
        StatConfig customStatConfig = getStatConfig();
        if (customStatConfig != null) {
            statDir = customStatConfig.getStatisticsDir();
        }
        try {
            StatisticsStore store = new StatisticsStore(statDir + File.separator + decodeString(-8312, 2254));
            store.setLogger(this.logger);
            return store;
        } catch (Exception e) {
            String msg = decodeString(-8316, 11768);
            logger.debug(msg);
            throw new RuntimeException(msg);
        }
    }

    /**
     * Returns a <code>MetricReport</code> object based on the given <code>Metric</code> and <code>Filter</code> specs.
     * @param metric The <code>Metric</code> object fro which the 'MetricReport' is generated.
     * @param filter The filters to be applied while generating 'MetricReport'.
     * @return The <code>MetricReport</code> object based on the given <code>Metric</code>
     * and <code>Filter</code> specs.
     * @throws Exception if any error while getting <code>MetricReport</code>.
     */
    public MetricReport getMetricReport(Metric metric, Filter filter) throws Exception {
        // Builds a report in these steps: choose the time span and bucket size from the metric's
        // since value, then collect the union of requested resources and types. It then reads
        // usage, instance and lifecycle statistics only for the types that ask for them. Every
        // failure, including a null since value, ends in the catch at the bottom.
        try {
            Args.checkForNull(decodeString(-8308, 23974), metric);
            Args.checkForNull(decodeString(-8305, -1500), filter);
            TimeSpan timespan = null;
            int samplingIntervalMins = getStatConfig().getSamplingInterval();
            // Computed in int and then widened; a 5 minute sampling interval gives 300000 ms. A
            // sampling interval of 0 makes the next line divide by zero.
            long intervalSize = samplingIntervalMins * 60 * 1000;
            // Long division already truncates, so this rounds the current time down to a whole
            // sampling interval: 1000123456 / 300000 = 3333, and 3333 * 300000 = 999900000.
            long now = (long) Math.floor(System.currentTimeMillis() / intervalSize) * intervalSize;
            int dateRangeAggregationMins;
            int defaultAggregationMins = 60;
            String since = metric.getSince();
            // Each recognised preset pairs a span that ends at the rounded now with a default
            // bucket size: 1 hour with 5 minutes, 1 day with 30, 7 days with 240, 30 days with
            // 1440 and 365 days with 10080.
            if (since.equals(decodeString(-8314, -15182))) {
                dateRangeAggregationMins = 5;
                timespan = new TimeSpan(now - 60 * 60 * 1000, now);
            } else if (since.equals(decodeString(-8319, -14552))) {
                dateRangeAggregationMins = 30;
                timespan = new TimeSpan(now - 24 * 60 * 60 * 1000, now);
            } else if (since.equals(decodeString(-8291, -7286))) {
                dateRangeAggregationMins = 240;
                // 7 * 24 * 60 * 60 * 1000 = 604800000 still fits in an int; the 30 and 365 day
                // spans below use 30L and 365L because 2592000000 would overflow.
                timespan = new TimeSpan(now - 7 * 24 * 60 * 60 * 1000, now);
            } else if (since.equals(decodeString(-8320, 15950))) {
                dateRangeAggregationMins = 1 * 24 * 60;
                timespan = new TimeSpan(now - 30L * 24 * 60 * 60 * 1000, now);
            } else if (since.equals(decodeString(-8306, 25676))) {
                dateRangeAggregationMins = 7 * 24 * 60;
                timespan = new TimeSpan(now - 365L * 24 * 60 * 60 * 1000, now);
            } else if (since.equals(decodeString(-8318, 5881))) {
                timespan = new TimeSpan(metric.getDateFrom(), metric.getDateTo());
                if (timespan.size() < 1 * 60 * 60 * 1000) {
                    dateRangeAggregationMins = 5;
                } else if (timespan.size() < 24 * 60 * 60 * 1000) {
                    dateRangeAggregationMins = 30;
                } else if (timespan.size() < 7 * 24 * 60 * 60 * 1000) {
                    dateRangeAggregationMins = 4 * 60;
                } else if (timespan.size() < 30L * 24 * 60 * 60 * 1000) {
                    dateRangeAggregationMins = 1 * 24 * 60;
                } else {
                    dateRangeAggregationMins = 7 * 24 * 60;
                }
            } else {
                // An unrecognised since value fails here with the metric's name; the catch below
                // wraps this exception again.
                throw new AdminException(decodeString(-8309, -8771) + metric.getMetricName() + decodeString(-8317, 14029));
            }

            int metricAggregation = metric.getAggregationInterval();
            int aggregation = dateRangeAggregationMins;
            // -1 means the metric sets no bucket size of its own. The result is then raised to at
            // least the sampling interval: an explicit 1 minute with 5 minute sampling becomes 5.
            if (metricAggregation != -1) {
                aggregation = metricAggregation;
            }
            if (aggregation < samplingIntervalMins) {
                aggregation = samplingIntervalMins;
            }

            // splitByMinutes divides the span into buckets of the chosen size; statistics readers
            // are queried per bucket.
            TimeSpan[] times = timespan.splitByMinutes(aggregation);
            Set<String> allRequestedResources = new HashSet<String>();
            Set<String> allRequestedTypes = new HashSet<String>();
            MetricQuery[] queries = metric.getMetricQueries();
            // Resources and types from all queries are merged into sets, so a name requested by
            // several queries is read once.
            for (MetricQuery query : queries) {
                String[] resources = query.resources;
                String[] types = query.metrictypes;
                allRequestedResources.addAll(Arrays.asList(resources));
                allRequestedTypes.addAll(Arrays.asList(types));
            }
            // This type forces a single bucket that covers the whole span instead of the split
            // buckets.
            if (allRequestedTypes.contains(decodeString(-8295, -18963))) {
                times = new TimeSpan[]{timespan};
            }

            MetricReport result = new MetricReport(allRequestedResources, times, metric);
            StatisticsStore store = createStatisticsStore();
            // Usage statistics are read only when some requested type starts with the prefix
            // checked by matchesStatPrefix.
            if (matchesStatPrefix(allRequestedTypes)) {
                List<StatisticsReader> statisticsReaders = store.getReaders(StatType.USAGE_STAT);
                for (StatisticsReader statisticsReader : statisticsReaders) {
                    TimeSpan timeSpan = statisticsReader.getTimeSpan();
                    // Readers whose span does not overlap the requested span are skipped. An empty
                    // machine filter admits every machine; otherwise only readers for listed
                    // machines are used.
                    if (timeSpan.overlaps(timespan)) {
                        if (!filter.getMachineNames().isEmpty() && !filter.getMachineNames().contains(statisticsReader.getMachineName())) {
                            continue;
                        }
                        HashMap<String, ServiceStatistics[]> data = statisticsReader.getData(allRequestedResources, times);
                        if (data != null) {
                            result.addMachineData(data);
                        }
                    }
                }
            }

            // Instance statistics are read when either of two types is requested, with the same
            // overlap and machine filters as usage statistics.
            if (allRequestedTypes.contains(decodeString(-8299, 25768)) || allRequestedTypes.contains(decodeString(-8297, -6895))) {
                List<StatisticsReader> statisticsReaders = store.getReaders(StatType.INSTANCE_STAT);
                for (StatisticsReader statisticsReader : statisticsReaders) {
                    TimeSpan timeSpan = statisticsReader.getTimeSpan();
                    if (timeSpan.overlaps(timespan)) {
                        if (!filter.getMachineNames().isEmpty() && !filter.getMachineNames().contains(statisticsReader.getMachineName())) {
                            continue;
                        }
                        HashMap<String, ServiceStatistics[]> data = statisticsReader.getData(allRequestedResources, times);
                        if (data != null) {
                            result.addMachineData(data);
                        }
                    }
                }
            }

            // Lifecycle events are read only for resources with the checked prefix, and their
            // readers are not filtered by time or machine. sort runs whenever this branch is
            // taken, even if no resource matched.
            if (allRequestedTypes.contains(decodeString(-8294, -30954)) || allRequestedTypes.contains(decodeString(-8289, -9954))) {
                Set<String> lifecycleResources = new HashSet<String>();
                for (String resource : allRequestedResources) {
                    if (resource.startsWith(decodeString(-8310, 26272))) {
                        lifecycleResources.add(resource);
                    }
                }

                if (lifecycleResources.size() != 0) {
                    List<StatisticsReader> statisticsReaders = store.getReaders(StatType.LIFECYCLE_STAT);
                    for (StatisticsReader statisticsReader : statisticsReaders) {
                        HashMap<String, ServiceLifecycleEvents> lifeCycle = statisticsReader.getLifecycleData(lifecycleResources);
                        if (lifeCycle != null) {
                            result.addMachineLifecycleData(lifeCycle);
                        }
                    }
                }

                result.sort();
            }

            if (allRequestedTypes.contains(decodeString(-8307, 27039))) {
                // This type must be requested alone; combining it with any other type fails.
                if (allRequestedTypes.size() > 1) {
                    throw new AdminException(decodeString(-8313, 2595));
                }

                Set<String> lifecycleResources = new HashSet<String>();
                for (String resource : allRequestedResources) {
                    if (resource.startsWith(decodeString(-8300, -25966))) {
                        if (resource.endsWith("")) {
                            lifecycleResources.add(resource);
                        }
                    }
                }

                if (lifecycleResources.size() != 0) {
                    List<StatisticsReader> statisticsReaders = store.getReaders(StatType.LIFECYCLE_STAT);
                    for (StatisticsReader statisticsReader : statisticsReaders) {
                        HashMap<String, ServiceLifecycleEvents> lifeCycle = statisticsReader.getLifecycleData(lifecycleResources);
                        if (lifeCycle != null) {
                            result.addMachineLifecycleData(lifeCycle);
                        }
                    }
                }
                result.sort();
            }

            return result;
        } catch (Exception e) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            logger.log(Level.WARNING, AgsadminLogCode.METRIC_GATHERING_FAILED.params(e.getMessage()), e);
            throw new AdminException(decodeString(-8290, -31485) + stringWriter.toString(), e);
        }
    }

    /**
     * Returns true as soon as any type starts with the decoded prefix; an empty set gives false.
     */
    private boolean matchesStatPrefix(Set<String> metrics) {
        for (String metric : metrics) {
            if (metric.startsWith(decodeString(-8315, -8135))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits a packed string into its length-prefixed parts, unmasks each part and stores it in the target.
     * @return The next free index in the target.
     */
    private static int unpackStrings(String packed, int firstLength, int mask, String[] target, int index) {
        int position = 0;
        int partLength = firstLength;
        while (true) {
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            target[index++] = new String(unmask(chars, mask, PACKED_MASKS)).intern();
            position += partLength;
            if (position >= packed.length()) {
                return index;
            }
            partLength = packed.charAt(position);
            position++;
        }
    }

    // xors each character with the mask and the positional mask; the first character is always processed
    private static char[] unmask(char[] chars, int mask, int[] masks) {
        int i = 0;
        do {
            // The positional mask repeats every 7 characters, so character 8 uses masks[1]. XOR
            // undoes itself, so masking twice with the same values restores the input.
            chars[i] = (char) (chars[i] ^ (mask ^ masks[i % 7]));
            i++;
        } while (i < chars.length);
        return chars;
    }

    // resolves an entry of the string table and caches the result
    private static String decodeString(int id, int seed) {
        // 0xffffdf8c is -8308, so id -8308 maps to index 0 and id -8296 to index 20 (0x14); the
        // mask keeps the index in the low 16 bits.
        int index = (id ^ 0xffffdf8c) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // The first character, cut to 0 to 255, picks an offset from the table; the offset is
            // subtracted from both starting keys.
            int offset = DECODE_OFFSETS[chars[0] & 0xff];
            // The even key starts from the seed's low byte. Seed 28201 is 0x6E29, so it starts at
            // 41 minus the offset.
            int evenMask = (seed & 0xff) - offset;
            if (evenMask < 0) {
                // Wraps a negative start back into 0 to 255: 41 - 179 = -138 becomes 118.
                evenMask += 256;
            }
            // The odd key starts from bits 8 to 15 of the seed. Seed 28201 gives 110; a negative
            // seed such as -18489 becomes 47047 after the 16-bit mask and gives 183.
            int oddMask = ((seed & 0xffff) >>> 8) - offset;
            if (oddMask < 0) {
                oddMask += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenMask);
                    // After each character its key is rotated right by 3 within 8 bits and XORed
                    // with the decoded character, so each output depends on the characters before
                    // it at the same parity. A key of 1 rotates to 32.
                    evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddMask);
                    oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    /**
     * Inner class, so that call can use the manager's logger, updateStatConfigLocal and
     * createAdminClient. call catches any Exception, records it in failure and returns itself,
     * which updateStatConfig reads after each Future completes.
     */
    private class StatConfigUpdateTask implements Callable<StatConfigUpdateTask> {
        private String machineName;
        private StatConfig statConfig;
        private Exception failure = null;
        private String localHost;
        
        private static final String logPrefix = new String(unmask("".toCharArray(), 61, LOG_PREFIX_MASKS)).intern();

        public Exception getException() {
            return failure;
        }

        StatConfigUpdateTask(ServerMachine machine, StatConfig statConfig, String localHost) {
            this.machineName = machine.getMachineName();
            this.statConfig = statConfig;
            this.localHost = localHost;
        }

        @Override
        public StatConfigUpdateTask call() {
            try {
                // The machine counts as local when its name matches the resolved host name,
                // ignoring case; the local machine is updated in process without an AdminClient.
                if (machineName.equalsIgnoreCase(localHost)) {
                    updateStatConfigLocal(statConfig);
                } else {
                    logger.debug(logPrefix + machineName);
                    // Other machines receive the config through a client built for their admin
                    // URL; any exception along this path ends up in failure.
                    AdminClient client = createAdminClient(machineName);
                    client.updateStatsLocal(statConfig);
                }
            } catch (Exception e) {
                failure = e;
            }
            return this;
        }
    }
}
