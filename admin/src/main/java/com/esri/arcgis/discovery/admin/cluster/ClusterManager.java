package com.esri.arcgis.discovery.admin.cluster;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.AdminProperties;
import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.AppServer;
import com.esri.arcgis.discovery.admin.ResourceManager;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.admin.client.AdminClientException;
import com.esri.arcgis.discovery.admin.machine.ServerMachine;
import com.esri.arcgis.discovery.admin.machine.ServerMachineConfig;
import com.esri.arcgis.discovery.admin.machine.ServerMachineManager;
import com.esri.arcgis.discovery.admin.services.AutoDeployer;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.system.AsyncJobCancelledException;
import com.esri.arcgis.discovery.admin.system.AsyncJobStatus;
import com.esri.arcgis.discovery.admin.system.AsyncJobsManager;
import com.esri.arcgis.discovery.admin.system.WritesAsyncMessages;
import com.esri.arcgis.discovery.admin.system.handlers.RestConfigManager;
import com.esri.arcgis.discovery.admin.system.handlers.SoapConfigManager;
import com.esri.arcgis.discovery.admin.util.AdminTokenUtil;
import com.esri.arcgis.discovery.admin.util.CallableUtil;
import com.esri.arcgis.discovery.admin.webhooks.WebhookEventType;
import com.esri.arcgis.discovery.admin.webhooks.WebhookEvents;
import com.esri.arcgis.discovery.admin.webhooks.WebhooksUtil;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.LogCode;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.AGSIPUtil;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.ExceptionUtil;
import com.esri.arcgis.discovery.util.IPUtil;
import com.esri.arcgis.discovery.util.PathFinder;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Manages the publication and configuration of clusters of servers that can
 * host GIS services. Includes operations to create, edit, delete clusters.
 */
public class ClusterManager implements ResourceManager {
	private static final ClusterProtocolType DEFAULT_PROTOCOL_TYPE;
	private String lookupKey = decryptString(30357, -22661);
	private ConfigStore configStore = null;
	private Logger logger = LoggerFactory.getAdminLogger(
			PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false),
			PathFinder.getDefaultStatsDir());
	private long startTimeoutMinutes = Long.parseLong(AdminProperties
			.get(decryptString(30351, -9500)));
	private long stopTimeoutMinutes = Long.parseLong(AdminProperties
			.get(decryptString(30340, 3462)));
	private long lockTimeoutMillis = Long.parseLong(AdminProperties
			.get(decryptString(30339, -15400))) * 60L * 1000L;
	private String joinHost = AdminProperties
			.get(decryptString(30338, -5154));
	private String sitePassword = null;
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	// seed table of the string decoding, indexed by the first encoded char
	private static final int[] STRING_KEY_TABLE = { 59, 98, 149, 178, 48, 9,
			183, 186, 26, 112, 64, 32, 92, 210, 235, 62, 193, 165, 176, 54,
			181, 226, 247, 147, 179, 249, 6, 5, 20, 78, 127, 58, 142, 242,
			205, 116, 65, 97, 66, 146, 134, 233, 113, 192, 18, 122, 216, 198,
			148, 250, 231, 152, 50, 87, 219, 254, 90, 133, 106, 80, 173, 114,
			8, 10, 124, 125, 12, 232, 167, 107, 126, 169, 195, 229, 103, 204,
			208, 137, 15, 162, 189, 111, 213, 130, 180, 120, 17, 1, 100, 172,
			188, 136, 218, 158, 160, 14, 171, 38, 61, 164, 255, 155, 239, 245,
			2, 211, 121, 27, 37, 197, 228, 177, 244, 117, 101, 207, 202, 68,
			184, 91, 88, 84, 206, 24, 16, 154, 40, 71, 105, 209, 227, 144, 35,
			138, 53, 230, 129, 56, 123, 221, 115, 251, 46, 70, 238, 224, 81,
			76, 94, 73, 79, 44, 21, 74, 75, 248, 93, 108, 201, 23, 49, 33, 140,
			194, 196, 174, 151, 191, 29, 119, 85, 243, 31, 22, 131, 42, 241,
			83, 157, 63, 141, 102, 200, 55, 187, 19, 156, 45, 52, 225, 28, 109,
			25, 132, 60, 170, 47, 223, 161, 104, 139, 217, 3, 150, 253, 168,
			51, 237, 163, 182, 96, 82, 153, 67, 159, 39, 0, 240, 13, 220, 110,
			99, 43, 166, 199, 118, 236, 36, 190, 11, 175, 246, 4, 95, 77, 128,
			57, 215, 89, 214, 30, 34, 41, 7, 86, 135, 234, 212, 69, 145, 203,
			72, 143, 222, 252, 185 };

	static {
		String[] values = new String[19];
		int count = 0;
		int[] masks = { 58, 125, 20, 107, 69, 38, 60 };
		// two blocks of length-prefixed encoded strings, masked with different keys
		String data = "";
		int partLength = 28;
		int key = 30;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int charIndex = 0;
			do {
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ masks[charIndex % 7]));
				charIndex++;
			} while (charIndex < chars.length);
			values[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < data.length()) {
				partLength = data.charAt(pos);
			} else if (key == 30) {
				data = "";
				partLength = 38;
				key = 3;
				pos = -1;
			} else {
				break;
			}
		}
		encodedStrings = values;
		decodedStrings = new String[19];
		DEFAULT_PROTOCOL_TYPE = ClusterProtocolType.TCP;
	}

	/**
	 * Initializes the singleton manager with the config store and site manager.
	 *
	 * @param configStore
	 *            the config store
	 * @param manager
	 *            the site manager
	 * @throws AdminException
	 *             thrown if the config store is null
	 */
	@Override
	public void initialize(ConfigStore configStore, SiteManager manager)
			throws AdminException {
		Args.checkForNull(configStore);
		this.configStore = configStore;
		this.sitePassword = configStore.getSitePassword();
	}

	@Override
	public void refresh(ConfigStore configStore) throws AdminException {
		// Nothing to refresh
	}

	@Override
	public void cleanup() throws AdminException {
		try {
			Cluster[] clusters = configStore.getAllClusters();
			for (Cluster cluster : clusters) {
				this.deleteCluster(cluster.getClusterInfo().getClusterName());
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
		return this.configStore;
	}

	/**
	 * BillPugh singleton implementation
	 */
	private static class ClusterManagerHolder {
		private static final ClusterManager instance = new ClusterManager();
	}

	/**
	 * Returns the singleton instance of the manager.
	 *
	 * @return the cluster manager
	 */
	public static ClusterManager getInstance() {
		return ClusterManagerHolder.instance;
	}

	/**
	 * Creates a cluster with the given definition. Adds the definition to site
	 * configuration. Starts all the machines added to the cluster.
	 *
	 * @param cluster
	 *            the cluster to create
	 * @throws AdminException
	 *             thrown if there is a problem creating the cluster
	 */
	public void createCluster(Cluster cluster) throws AdminException {
		try {
			logger.log(Level.INFO,
					AgsadminLogCode.CREATING_CLUSTER.params(cluster
							.getClusterInfo().getClusterName()));
			saveCluster(cluster, true);
			logger.log(Level.INFO,
					AgsadminLogCode.CLUSTER_CREATED.params(cluster
							.getClusterInfo().getClusterName()));
		} catch (Exception e) {
			LogCode msg = AgsadminLogCode.CLUSTER_CREATION_FAILED.params(
					cluster.getClusterInfo().getClusterName());
			logger.log(Level.SEVERE, msg, e);
			throw new AdminException(msg, e);
		}
	}

	/**
	 * Automatically deploys services from the autodeploy folder to the
	 * default cluster, or to the first configured cluster if the default
	 * cluster does not exist.
	 *
	 * @throws AdminException
	 *             thrown if there is a problem auto deploying services
	 */
	public void autodeployServicesToDefaultCluster() throws AdminException {

		String clusterName = AdminProperties
				.get(decryptString(30341, -12394));

		if (getCluster(clusterName) == null) {
			Cluster[] clusters = this.getAllClusters();
			if ((clusters.length > 0)
					&& (clusters[0].getClusterInfo().getClusterName() != null)) {
				clusterName = clusters[0].getClusterInfo().getClusterName();
			}

		}
		AutoDeployer autoDeployer = new AutoDeployer(
				PathFinder.getAutoDeployDir(false));
		autoDeployer.deploy(clusterName);

	}

	/**
	 * Utility to start a cluster.
	 *
	 * @param clusterName
	 *            the cluster to start
	 * @throws AdminException
	 *             thrown if there is a problem starting the cluster
	 */
	public void startCluster(String clusterName) throws AdminException {
		Args.checkForNull(clusterName);
		try {
			configStore.acquireClusterLock(clusterName, lockTimeoutMillis);

			// set cluster state = STARTED in site config
			ClusterInfo clusterInfo = this.getClusterInfo(clusterName);
			clusterInfo.setConfiguredState(State.STARTED);
			configStore.putClusterInfo(clusterInfo);

			String[] clusterMachines = configStore
					.getClusterMachineNames(clusterName);
			if (clusterMachines.length > 0) {
				SiteManager.getInstance().getServerMachineManager()
						.startServerMachines(clusterMachines, false,
								this.startTimeoutMinutes, TimeUnit.MINUTES,
								false);
			}
			logger.log(Level.INFO, AgsadminLogCode.CLUSTER_START_SUCCEEDED
					.params(clusterInfo.getClusterName()));
		} catch (AdminException e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.CLUSTER_START_FAILED.params(clusterName),
					e);
			throw e;
		} catch (Exception e) {
			throw new AdminException(
					AgsadminLogCode.CLUSTER_START_FAILED.params(clusterName), e);
		} finally {
			if (configStore != null) {
				if (clusterName != null) {
					configStore.releaseClusterLock(clusterName);
				}
			}
		}
	}

	/**
	 * Restarts all clusters in the site, this call is synchronous. It will stop
	 * all cluster (and every machine in that cluster), then start all clusters
	 * and all machines.
	 *
	 * @throws AdminException
	 *             thrown if there is a problem restarting clusters
	 */
	public void restartAllClusters() throws AdminException {

		try {
			final Cluster[] clusters = getAllClusters();
			if (clusters.length == 0) {
				return;
			}
			List<Callable<Void>> tasks = new ArrayList<Callable<Void>>();
			for (Cluster cluster : clusters) {
				// Restart all clusters in parallel
				tasks.add(new ClusterRestartTask(cluster));
			}
			final long timeout = (stopTimeoutMinutes + startTimeoutMinutes) * 2;
			List<Future<Void>> results = CallableUtil.execute(tasks, timeout,
					TimeUnit.MINUTES);
			for (Future<Void> result : results) {
				// cleanly see if any problems show up
				try {
					result.get();
				} catch (Exception e) {
					throw new AdminException(
							AgsadminLogCode.CLUSTERS_RESTART_TIMEOUT
									.message(), e);
				}
			}
		} catch (Exception e) {
			logger.debug(e.getLocalizedMessage());
			throw new AdminException(e);
		}
	}

	private class ClusterRestartTask implements Callable<Void> {
		private Cluster cluster = null;

		public ClusterRestartTask(Cluster cluster) {
			Args.checkForNull(cluster);
			this.cluster = cluster;
		}

		@Override
		public Void call() throws Exception {
			stopCluster(cluster.getClusterInfo().getClusterName());
			startCluster(cluster.getClusterInfo().getClusterName());
			return null;
		}
	}

	/**
	 * Stops all machines in the cluster named clusterName
	 *
	 * @param clusterName
	 *            the cluster name to stop
	 * @throws AdminException
	 *             thrown if there is a problem stopping the cluster
	 */
	public void stopCluster(String clusterName) throws AdminException {
		Args.checkForNull(clusterName);
		try {
			configStore.acquireClusterLock(clusterName, lockTimeoutMillis);

			// mark it for shutdown in the site config
			ClusterInfo clusterInfo = getClusterInfo(clusterName);
			clusterInfo.setConfiguredState(State.STOPPED);
			configStore.putClusterInfo(clusterInfo);

			String[] clusterMachines = configStore
					.getClusterMachineNames(clusterName);
			if (clusterMachines.length > 0) {
				SiteManager.getInstance().getServerMachineManager()
						.stopServerMachines(clusterMachines, false,
								stopTimeoutMinutes, TimeUnit.MINUTES);
			}
			logger.log(Level.INFO,
					AgsadminLogCode.CLUSTER_STOP_SUCCEEDED.params(clusterName));
		} catch (AdminException e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.CLUSTER_STOP_FAILED.params(clusterName), e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.CLUSTER_STOP_FAILED.params(clusterName), e);
			throw new AdminException(
					AgsadminLogCode.CLUSTER_STOP_FAILED.params(clusterName), e);
		} finally {
			if (configStore != null) {
				if (clusterName != null) {
					configStore.releaseClusterLock(clusterName);
				}
			}
		}
	}

	/**
	 * Utility to start all clusters configured in a GIS site.
	 *
	 * @throws AdminException
	 *             thrown if there is a problem starting the site
	 */
	public void startAllClusters() throws AdminException {
		String clusterName = null;
		try {
			configStore.acquireSiteWorkflowLock(SiteManager._maxLockWaitTime);

			// Mark all configured clusters and machines to start in the
			// site configuration
			ClusterInfo[] allClusters = this.configStore.getAllClusterInfos();
			for (ClusterInfo clusterInfo : allClusters) {
				clusterName = clusterInfo.getClusterName();
				Cluster cluster = this.getExistingCluster(clusterName);
				clusterInfo.setConfiguredState(State.STARTED);
				configStore.putClusterInfo(clusterInfo);
				String[] clusterMachines = this.configStore
						.getClusterMachineNames(clusterInfo.getClusterName());

				if (clusterMachines.length > 0) {
					SiteManager.getInstance().getServerMachineManager()
							.startServerMachines(clusterMachines, false,
									this.startTimeoutMinutes,
									TimeUnit.MINUTES, false);
				}
				logger.log(Level.INFO,
						AgsadminLogCode.CLUSTER_START_SUCCEEDED
								.params(clusterName));
			}
		} catch (AdminException e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.CLUSTER_START_FAILED.params(clusterName), e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.CLUSTER_START_FAILED.params(clusterName), e);
			throw new AdminException(
					AgsadminLogCode.CLUSTER_START_FAILED.params(clusterName), e);
		} finally {
			if (configStore != null) {
				configStore.releaseSiteWorkflowLock();
			}
		}
	}

	/**
	 * Utility to stop all machines in all clusters configured in a GIS site.
	 * If the operation fails before the end, some clusters may be marked as
	 * STOPPED in site configuration while others are still STARTED.
	 *
	 * @throws AdminException
	 *             thrown if there is a problem stopping the site
	 */
	public void stopAllClusters() throws AdminException {
		String clusterName = null;
		try {
			configStore.acquireSiteWorkflowLock(SiteManager._maxLockWaitTime);

			// Mark all configured clusters and machines to stop in the
			// site configuration
			ClusterInfo[] allClusters = this.configStore.getAllClusterInfos();
			for (ClusterInfo clusterInfo : allClusters) {
				clusterName = clusterInfo.getClusterName();
				Cluster cluster = this.getExistingCluster(clusterName);
				clusterInfo.setConfiguredState(State.STOPPED);
				configStore.putClusterInfo(clusterInfo);
				String[] clusterMachines = this.configStore
						.getClusterMachineNames(clusterInfo.getClusterName());
				if (clusterMachines.length > 0) {
					SiteManager.getInstance().getServerMachineManager()
							.stopServerMachines(clusterMachines, false,
									stopTimeoutMinutes, TimeUnit.MINUTES);
				}
				logger.log(Level.INFO, AgsadminLogCode.CLUSTER_STOP_SUCCEEDED
						.params(clusterName));
			}
		} catch (AdminException e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.CLUSTER_STOP_FAILED.params(clusterName), e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.CLUSTER_STOP_FAILED.params(clusterName), e);
			throw new AdminException(
					AgsadminLogCode.CLUSTER_STOP_FAILED.params(clusterName), e);
		} finally {
			if (configStore != null) {
				configStore.releaseSiteWorkflowLock();
			}
		}
	}

	/**
	 * Edit cluster protocols such as TCP/UDP for clustering in a GIS site. Once
	 * a modified cluster protocol is committed the cluster will restart.
	 *
	 * @param clusterName
	 *            the cluster name
	 * @param protocol
	 *            the protocol
	 *
	 * @throws AdminException
	 *             thrown if there is a problem editing the cluster protocol
	 */
	public void editProtocol(String clusterName, ClusterProtocol protocol)
			throws AdminException {
		Args.checkForNull(clusterName);
		try {
			ClusterInfo ci = getClusterInfo(clusterName);
			if ((protocol != null) && !sameProtocol(protocol, ci.getProtocol())) {
				protocol = validate(protocol, ci.getProtocol());
				ci.setProtocol(protocol);
				configStore.acquireClusterLock(clusterName, lockTimeoutMillis);
				configStore.putClusterInfo(ci);
				stopCluster(ci.getClusterName());
				startCluster(ci.getClusterName());
				logger.log(Level.INFO, AgsadminLogCode.CLUSTER_PROT_EDIT_SUCCEEDED
						.params(clusterName));
			}
		} catch (AdminException e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.CLUSTER_PROT_EDIT_FAILED.params(clusterName),
					e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.CLUSTER_PROT_EDIT_FAILED.params(clusterName),
					e);
			throw new AdminException(
					AgsadminLogCode.CLUSTER_PROT_EDIT_FAILED.params(clusterName),
					e);
		} finally {
			if (configStore != null) {
				if (clusterName != null) {
					configStore.releaseClusterLock(clusterName);
				}
			}
		}
	}

	private boolean sameProtocol(ClusterProtocol x, ClusterProtocol y) {
		Args.checkForNull(x, y);
		if (x.getType() != y.getType()) {
			return false;
		}
		switch (x.getType()) {
		case TCP:
			if (x.getTCPClusterPort() != y.getTCPClusterPort()) {
				return false;
			}
			return true;
		case UDP_MULTICAST:
			if (!(x.getUDPMcastAddress().equals(y.getUDPMcastAddress())
					&& (x.getUDPMcastPort() == y.getUDPMcastPort()))) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Deletes the specified cluster from a GIS site and stops all the machines
	 * registered to this cluster.
	 *
	 * @param clusterName
	 *            the cluster name to delete
	 * @throws AdminException
	 *             thrown if there is a problem deleting the cluster
	 */
	public void deleteCluster(String clusterName) throws AdminException {
		Args.checkForNull(clusterName);
		try {
			configStore.acquireClusterLock(clusterName, lockTimeoutMillis);

			Cluster cluster = this.getExistingCluster(clusterName);
			this.removeServerMachines(cluster.getClusterInfo().getClusterName(),
					cluster.getMachines());

			SiteManager.getInstance().getServiceManager()
					.removeClusterReferences(clusterName);

			this.configStore.removeCluster(clusterName);

			SoapConfigManager.clearSoapCache();
			RestConfigManager.reinitializeRest();
			logger.log(Level.INFO, AgsadminLogCode.CLUSTER_DELETE_SUCCEEDED
					.params(clusterName));
		} catch (AdminException e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.CLUSTER_DELETE_FAILED.params(clusterName), e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.CLUSTER_DELETE_FAILED.params(clusterName), e);
			throw new AdminException(
					AgsadminLogCode.CLUSTER_DELETE_FAILED.params(clusterName), e);
		} finally {
			if (configStore != null) {
				if (clusterName != null) {
					configStore.releaseClusterLock(clusterName);
				}
			}
		}
	}

	/**
	 * Deletes the specified cluster from the GIS site, but the machines
	 * registered to this cluster are not stopped.
	 *
	 * @param clusterName
	 *            the cluster name to delete
	 * @throws AdminException
	 *             thrown if there is a problem deleting the cluster
	 */
	public void deleteClusterWithoutStoppingMachines(String clusterName)
			throws AdminException {
		Args.checkForNull(clusterName);
		try {
			configStore.acquireClusterLock(clusterName, lockTimeoutMillis);

			// fails if the cluster does not exist
			Cluster cluster = this.getExistingCluster(clusterName);

			SiteManager.getInstance().getServiceManager()
					.removeClusterReferences(clusterName);

			this.configStore.removeCluster(clusterName);
			logger.log(Level.INFO, AgsadminLogCode.CLUSTER_DELETE_SUCCEEDED
					.params(clusterName));
		} catch (AdminException e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.CLUSTER_DELETE_FAILED.params(clusterName), e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.CLUSTER_DELETE_FAILED.params(clusterName), e);
			throw new AdminException(
					AgsadminLogCode.CLUSTER_DELETE_FAILED.params(clusterName), e);
		} finally {
			if (configStore != null) {
				if (clusterName != null) {
					configStore.releaseClusterLock(clusterName);
				}
			}
		}
	}

	/**
	 * Returns a cluster definition containing all machines of the site that
	 * are not part of any cluster.
	 *
	 * @return the cluster
	 * @throws AdminException
	 *             thrown if there is a problem retrieving the configuration
	 */
	public Cluster getDefaultCluster() throws AdminException {
		try {
			Cluster cluster = new Cluster(new ClusterInfo(""));
			HashSet<String> siteMachs = new HashSet<String>();
			ServerMachine[] siteServerMachines = SiteManager.getInstance()
					.getServerMachineManager().getAllServerMachines();
			for (ServerMachine machine : siteServerMachines) {
				siteMachs.add(machine.getMachineName());
			}
			HashSet<String> clusterMachsAccum = new HashSet<String>();
			Cluster[] clusters = this.getAllClusters();
			for (Cluster cl : clusters) {
				clusterMachsAccum.addAll(Arrays.asList(cl.getMachines()));
			}
			for (String machine : siteMachs) {
				boolean found = false;
				for (String machine1 : clusterMachsAccum) {
					if (machine.equals(machine1)) {
						found = true;
						break;
					}
				}

				if (!found) {
					cluster.addMachine(machine);
				}
			}

			ClusterProtocol cp = this.validate(null, null);
			cluster.getClusterInfo().setProtocol(cp);

			return cluster;
		} catch (AdminException e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.FAILED_TO_GET_DEFAULT_CLUSTER, e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.FAILED_TO_GET_DEFAULT_CLUSTER, e);
			throw new AdminException(AgsadminLogCode.FAILED_TO_GET_DEFAULT_CLUSTER,
					e);
		}
	}

	/**
	 * Returns the configuration for the cluster, containing state, and
	 * machines.
	 *
	 * @param clusterName
	 *            the cluster name
	 * @return the cluster, null if it doesn't exist
	 * @throws AdminException
	 *             thrown if clusterName is null
	 */
	public Cluster getCluster(String clusterName) throws AdminException {
		Args.checkForNull(clusterName);
		try {
			return configStore.getCluster(clusterName);
		} catch (AdminException e) {
			logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATION
					.params(clusterName), e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATION
					.params(clusterName), e);
			throw new AdminException(AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATION
							.params(clusterName), e);
		}
	}

	/**
	 * Return all configured clusters for the site. Each Cluster contains
	 * state(STARTED, STOPPED) and the machines the cluster contains.
	 *
	 * @return the clusters
	 * @throws AdminException
	 *             thrown if there is a problem returning the cluster
	 *             configurations
	 */
	public Cluster[] getAllClusters() throws AdminException {
		try {
			return configStore.getAllClusters();
		} catch (AdminException e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATIONS, e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATIONS, e);
			throw new AdminException(
					AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATIONS, e);
		}
	}

	/**
	 * Utility to get the cluster that contains the machine. If the machine is
	 * not within a cluster, null will be returned
	 *
	 * @param machine
	 *            the machine
	 * @return the cluster that contains the machine, null if it is not found
	 * @throws AdminException
	 *             thrown if machine has a null value, or if there was a
	 *             problem getting the cluster for the machine
	 */
	public Cluster getClusterForMachine(String machine) throws AdminException {
		Args.checkForNull(machine);
		try {
			return configStore.getClusterForMachine(machine);
		} catch (AdminException e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATION
							.params(machine), e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATION
							.params(machine), e);
			throw new AdminException(
					AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATION
							.params(machine), e);
		}
	}

	/**
	 * Submits an asynchronous job that adds the specified machines to the
	 * given cluster.
	 *
	 * @param clusterName
	 *            the cluster the machines are added to
	 * @param machines
	 *            the machines to add
	 * @return the asynchronous job id
	 * @throws AdminException
	 *             thrown if there is a problem adding the machines to the
	 *             cluster
	 */
	public String addServerMachinesAsync(String clusterName, String[] machines)
			throws AdminException {
		try {
			AsyncJobsManager asyncJobsManager = SiteManager.getInstance()
					.getAsyncJobsManager();
			String opName = decryptString(30346, -18513);
			String methodName = decryptString(30336, -32540);
			Method method = this.getClass().getMethod(methodName, String.class,
					String[].class);
			return asyncJobsManager.submitOperation(opName, this,
					method, clusterName, machines);
		} catch (AdminException e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED
							.params(clusterName));
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED
							.params(clusterName), e);
			throw new AdminException(
					AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED
							.params(clusterName), e);
		}
	}

	/**
	 * Adds the specified machines to the given cluster. Any services deployed
	 * to the cluster will also be deployed to the new machines. The added
	 * machines are started immediately.
	 *
	 * @param clusterName
	 *            the cluster the machines are added to
	 * @param machines
	 *            the machines to add
	 * @throws AdminException
	 *             thrown if there is a problem adding the machines to the
	 *             cluster
	 */
	public void addServerMachines(String clusterName, String[] machines)
			throws AdminException {
		addServerMachines(clusterName, machines, false);
	}

	public void addServerMachines(String clusterName, String[] machines,
			boolean viaCommandLineTool)
			throws AdminException {
		addServerMachines(clusterName, machines, true, viaCommandLineTool);
	}

	public void addServerMachinesEx(String clusterName, String[] machines,
			final boolean deployServices) throws AdminException {
		this.addServerMachines(clusterName, machines, deployServices, false);
	}

	/**
	 * Adds the specified machines to the given cluster and starts the
	 * reachable ones. If deployServices is false then the services are not
	 * deployed.
	 *
	 * @param clusterName
	 *            the cluster the machines are added to
	 * @param machineArray
	 *            the machines to add
	 * @param deployServices
	 *            the deploy services
	 * @param viaCommandLineTool
	 *            whether the request comes from the command line tool
	 * @throws AdminException
	 *             thrown if there is a problem adding the machines to the
	 *             cluster
	 */
	@WritesAsyncMessages
	public void addServerMachines(String clusterName, String[] machineArray,
			boolean deployServices, boolean viaCommandLineTool)
			throws AdminException {
		Args.checkForNull(clusterName, machineArray);
		List<String> addedMachines = new ArrayList<String>();
		try {
			if (machineArray.length == 0) {
				return;
			}
			if (AsyncJobsManager.isJobAsync()) {
				if (!AsyncJobsManager.isJobCancelled(true)) {
					AsyncJobsManager.writeAsyncJobTotalStepCount(2);
					// one retrieval of cluster, and possibly start machines
					AsyncJobsManager.incrementAsyncJobStepCount();
				}
			}
			for (String machine : machineArray) {
				configStore.acquireClusterMachineLock(clusterName, machine,
						lockTimeoutMillis);
			}

			Cluster clus = this.getExistingCluster(clusterName);
			ServerMachineManager smm = SiteManager.getInstance()
					.getServerMachineManager();

			String error = "";
			int numErrors = 0;
			List<String> machinesToStart = new ArrayList<String>();
			for (String machine : machineArray) {
				if (AsyncJobsManager.isJobAsync()) {
					if (!AsyncJobsManager.isJobCancelled(true)) {
						AsyncJobsManager.writeAsyncJobMessage(
								AgsadminLogCode.MC_VAL_ASYNC_MSG
										.params(machine).message());
					}
				}
				if (clus.hasMachine(machine)) {
					continue;
				}

				// verify that the current machine is not in any other clusters
				if (null != this.getClusterForMachine(machine)) {
					throw new AdminException(
							AgsadminLogCode.MACHINE_IN_EXISTING_CLUSTER
									.params(machine).message());
				}

				ServerMachine m = smm.getServerMachine(machine);
				if (!(m != null)) {
					throw new AdminException(
							AgsadminLogCode.UNREGISTERED_MACHINE
									.params(machine).message());
				}

				if (smm.isAdminReachable(m)) {
					configStore.putClusterMachine(clus.getClusterInfo()
							.getClusterName(), m.getMachineName());
					addedMachines.add(m.getMachineName());
					machinesToStart.add(m.getMachineName());
				} else {
					error = error
							+ AgsadminLogCode.UNREADABLE_MACHINE
									.params(machine).message();
					numErrors = numErrors + 1;
					continue;
				}

				// Send machine added to cluster notification
				Map<String, String> requestVariables = new HashMap<String, String>();
				requestVariables.put(decryptString(30343, -10280), machine);
				requestVariables.put(decryptString(30356, -27919),
						clusterName);
				WebhooksUtil.notify(WebhookEventType.MACHINES,
						WebhookEvents.MACHINE_ADDED_TO_CLUSTER,
						requestVariables);
			}
			if (machinesToStart.size() == 0) {
				if (numErrors > 0) {
					throw new AdminException(error);
				}
				return;
			}
			if (AsyncJobsManager.isJobAsync()) {
				if (!AsyncJobsManager.isJobCancelled(true)) {
					AsyncJobsManager.incrementAsyncJobStepCount();
				}
			}
			if (machinesToStart.size() == 1) {
				smm.startServerMachine(machinesToStart.get(0),
						deployServices, viaCommandLineTool);
			} else {
				smm.startServerMachines(
						machinesToStart.toArray(new String[0]),
						deployServices, this.startTimeoutMinutes,
						TimeUnit.MINUTES, viaCommandLineTool);
			}

			if (numErrors > 0) {
				// the started machines stay in the cluster
				addedMachines.clear();
				throw new AdminException(error);
			}
			SoapConfigManager.clearSoapCache();
			RestConfigManager.reinitializeRest();
			logger.log(Level.INFO,
					AgsadminLogCode.MACHINES_ADDED_TO_CLUSTER
							.params(clusterName));
		} catch (AdminException e) {
			removeMachinesFromCluster(clusterName, addedMachines);
			logger.log(Level.SEVERE,
					AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED
							.params(clusterName));
			throw e;
		} catch (Exception e) {
			removeMachinesFromCluster(clusterName, addedMachines);
			if (e instanceof AsyncJobCancelledException) {
				AsyncJobsManager.setAsyncJobStatus(AsyncJobStatus.CANCELLING);
			}
			logger.log(Level.SEVERE,
					AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED
							.params(clusterName), e);
			throw new AdminException(
					AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED
							.params(clusterName), e);
		} finally {
			if (configStore != null) {
				if (clusterName != null) {
					for (String machine : machineArray) {
						configStore.releaseClusterMachineLock(clusterName,
								machine);
					}
				}
			}
		}
	}

	/**
	 * Adds the machines to the cluster without starting them.
	 */
	@WritesAsyncMessages
	public void addServerMachinesWithoutStarting(String clusterName,
			String[] machineArray, boolean deployServices,
			boolean viaCommandLineTool)
			throws AdminException {
		Args.checkForNull(clusterName, machineArray);
		List<String> addedMachines = new ArrayList<String>();
		try {
			if (machineArray.length == 0) {
				return;
			}
			if (AsyncJobsManager.isJobAsync()) {
				if (!AsyncJobsManager.isJobCancelled(true)) {
					AsyncJobsManager.writeAsyncJobTotalStepCount(2);
					// one retrieval of cluster, and possibly start machines
					AsyncJobsManager.incrementAsyncJobStepCount();
				}
			}
			for (String machine : machineArray) {
				configStore.acquireClusterMachineLock(clusterName, machine,
						lockTimeoutMillis);
			}

			Cluster clus = this.getExistingCluster(clusterName);
			ServerMachineManager smm = SiteManager.getInstance()
					.getServerMachineManager();

			String error = "";
			int numErrors = 0;
			List<String> machinesToStart = new ArrayList<String>();
			for (String machine : machineArray) {
				if (AsyncJobsManager.isJobAsync()) {
					if (!AsyncJobsManager.isJobCancelled(true)) {
						AsyncJobsManager.writeAsyncJobMessage(
								AgsadminLogCode.MC_VAL_ASYNC_MSG
										.params(machine).message());
					}
				}
				if (clus.hasMachine(machine)) {
					continue;
				}

				// verify that the current machine is not in any other clusters
				if (null != this.getClusterForMachine(machine)) {
					throw new AdminException(
							AgsadminLogCode.MACHINE_IN_EXISTING_CLUSTER
									.params(machine).message());
				}

				ServerMachine m = smm.getServerMachine(machine);
				if (!(m != null)) {
					throw new AdminException(
							AgsadminLogCode.UNREGISTERED_MACHINE
									.params(machine).message());
				}

				configStore.putClusterMachine(clus.getClusterInfo()
						.getClusterName(), m.getMachineName());
				addedMachines.add(m.getMachineName());
			}
			if (AsyncJobsManager.isJobAsync()) {
				if (!AsyncJobsManager.isJobCancelled(true)) {
					AsyncJobsManager.incrementAsyncJobStepCount();
				}
			}
			logger.log(Level.INFO,
					AgsadminLogCode.MACHINES_ADDED_TO_CLUSTER
							.params(clusterName));
		} catch (AdminException e) {
			removeMachinesFromCluster(clusterName, addedMachines);
			logger.log(Level.SEVERE,
					AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED
							.params(clusterName));
			throw e;
		} catch (Exception e) {
			removeMachinesFromCluster(clusterName, addedMachines);
			if (e instanceof AsyncJobCancelledException) {
				AsyncJobsManager.setAsyncJobStatus(AsyncJobStatus.CANCELLING);
			}
			logger.log(Level.SEVERE,
					AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED
							.params(clusterName), e);
			throw new AdminException(
					AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED
							.params(clusterName), e);
		} finally {
			if (configStore != null) {
				if (clusterName != null) {
					for (String machine : machineArray) {
						configStore.releaseClusterMachineLock(clusterName,
								machine);
					}
				}
			}
		}
	}

	private void removeMachinesFromCluster(String clusterName,
			List<String> machines) {
		for (String machine : machines) {
			try {
				configStore.removeClusterMachine(clusterName, machine);
			} catch (Exception e1) {
				logger.debug(decryptString(30349, -31227) + machine
						+ decryptString(30347, 16490) + clusterName
						+ decryptString(30345, -2106));
				logger.debug(e1);
			}
		}
	}

	/**
	 * Removes the given array of machines from the given cluster and shuts
	 * down the machines.
	 *
	 * @param clusterName
	 *            the cluster name
	 * @param machines
	 *            the machines in the cluster to remove
	 * @throws AdminException
	 *             thrown if there is a problem removing the machines from the
	 *             cluster
	 */
	public void removeServerMachines(String clusterName, String[] machines)
			throws AdminException {
		Args.checkForNull(clusterName, machines);
		try {
			if (machines.length == 0) {
				return;
			}

			Cluster clus = this.getExistingCluster(clusterName);
			for (String machine : machines) {
				configStore.acquireClusterMachineLock(clusterName, machine,
						lockTimeoutMillis);
			}

			ServerMachineManager smm = SiteManager.getInstance()
					.getServerMachineManager();
			List<String> machinesToStop = new ArrayList<String>();
			for (String machine : machines) {
				boolean found = false;
				for (String clusterMachine : clus.getMachines()) {
					if (clusterMachine.equals(machine)) {
						found = true;
					}
				}

				if (!found) {
					throw new AdminException(
							AgsadminLogCode.SERVER_MACHINE_NONLOCAL.params(
									machine, clusterName).message());
				}

				configStore.removeClusterMachine(clus.getClusterInfo()
						.getClusterName(), machine);

				machinesToStop.add(machine);

				// Send machine removed from cluster notification
				Map<String, String> requestVariables = new HashMap<String, String>();
				requestVariables.put(decryptString(30350, -30041), machine);
				requestVariables.put(decryptString(30337, -27306),
						clusterName);
				WebhooksUtil.notify(WebhookEventType.MACHINES,
						WebhookEvents.MACHINE_REMOVED_FROM_CLUSTER,
						requestVariables);
			}

			if (machinesToStop.size() == 1) {
				smm.stopServerMachine(machinesToStop.get(0), true);
			} else {
				smm.stopServerMachines(machinesToStop.toArray(new String[0]),
						true, stopTimeoutMinutes, TimeUnit.MINUTES);
			}
			SoapConfigManager.clearSoapCache();
			RestConfigManager.reinitializeRest();
		} catch (AdminException e) {
			logger.log(Level.SEVERE, AgsadminLogCode.REMOVING_MACHINE_FROM_CLUSTER_FAILED
					.params(clusterName), e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE, AgsadminLogCode.REMOVING_MACHINE_FROM_CLUSTER_FAILED
					.params(clusterName), e);
			throw new AdminException(AgsadminLogCode.REMOVING_MACHINE_FROM_CLUSTER_FAILED
					.params(clusterName), e);
		} finally {
			if (configStore != null) {
				if (clusterName != null) {
					for (String machine : machines) {
						configStore.releaseClusterMachineLock(clusterName,
								machine);
					}
				}
			}
		}
	}

	/**
	 * Removes the specified array of machines from the given cluster without
	 * shutting down the machines.
	 *
	 * @param clusterName
	 *            the cluster name
	 * @param machines
	 *            the array of machines in the cluster to remove
	 * @throws AdminException
	 *             thrown if there is a problem removing the machines from the
	 *             cluster
	 */
	public void removeServerMachinesFromWithoutStopping(String clusterName,
			String[] machines)
			throws AdminException {
		Args.checkForNull(clusterName, machines);
		try {
			if (machines.length == 0) {
				return;
			}
			Cluster clus = this.getExistingCluster(clusterName);
			for (String machine : machines) {
				configStore.acquireClusterMachineLock(clusterName, machine,
						lockTimeoutMillis);
			}

			for (String machine : machines) {
				boolean found = false;
				for (String clusterMachine : clus.getMachines()) {
					if (clusterMachine.equals(machine)) {
						found = true;
					}
				}

				if (!found) {
					throw new AdminException(
							AgsadminLogCode.SERVER_MACHINE_NONLOCAL.params(
									machine, clusterName).message());
				}

				configStore.removeClusterMachine(clus.getClusterInfo()
						.getClusterName(), machine);
			}
		} catch (AdminException e) {
			logger.log(Level.SEVERE, AgsadminLogCode.REMOVING_MACHINE_FROM_CLUSTER_FAILED
					.params(clusterName), e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE, AgsadminLogCode.REMOVING_MACHINE_FROM_CLUSTER_FAILED
					.params(clusterName), e);
			throw new AdminException(AgsadminLogCode.REMOVING_MACHINE_FROM_CLUSTER_FAILED
					.params(clusterName), e);
		} finally {
			if (configStore != null) {
				if (clusterName != null) {
					for (String machine : machines) {
						configStore.releaseClusterMachineLock(clusterName,
								machine);
					}
				}
			}
		}
	}

	/**
	 * Gets the cluster lookup information for each cluster configured in the
	 * site. The cluster lookup information includes the attributes needed to
	 * connect to the cluster.
	 *
	 * @return a mapping between the cluster name and the cluster lookup
	 *         information.
	 * @throws AdminException
	 *             thrown if there is a problem retrieving the cluster lookup
	 *             information
	 */
	public Map<String, Properties> getClusterLookupInfos()
			throws AdminException {
		try {
			ServerMachineManager serverMachineMgr = SiteManager.getInstance()
					.getServerMachineManager();

			AppServer appServer = AppServer.getInstance();

			Map<String, Properties> info = new HashMap<String, Properties>();

			Cluster[] clusters = this.configStore.getAllClusters();
			for (Cluster cluster : clusters) {
				String[] machines = cluster.getMachines();

				List<ServerMachineConfig> machineConfigurations = new ArrayList<ServerMachineConfig>();
				for (String machine : machines) {
					machineConfigurations.add(serverMachineMgr
							.getServerMachineConfig(machine));
				}

				Properties clusterLookupInfo = appServer.getEJBLookupProperties(
						cluster, machineConfigurations);
				info.put(cluster.getClusterInfo().getClusterName(),
						clusterLookupInfo);
			}
			return info;
		} catch (AdminException e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_LOOKUP_INFO, e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_LOOKUP_INFO, e);
			throw new AdminException(
					AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_LOOKUP_INFO, e);
		}
	}

	/**
	 * Applies the given cluster protocol to the local machine by joining the
	 * cluster. Locks the local server machine unless the site is read-only.
	 *
	 * @param cluster
	 *            the cluster to apply
	 * @throws AdminException
	 *             thrown if there is a problem applying the cluster protocol
	 */
	public void applyClusterProtocolLocal(Cluster cluster)
			throws AdminException {
		Args.checkForNull(cluster);
		Args.checkForNull(cluster.getClusterInfo().getProtocol());
		String machineName = null;
		boolean locked = false;
		try {
			machineName = AGSIPUtil.getFQLocalHost();
			String[] machineNames = cluster.getMachines();
			List<ServerMachineConfig> serverMachineConfigurations = new ArrayList<ServerMachineConfig>();

			for (int i = 0; i < machineNames.length; i++) {
				ServerMachineConfig smc = configStore.getServerMachineConfig(
						machineNames[i]);
				if (smc == null) {
					removeServerMachineReference(machineNames[i]);
				} else {
					serverMachineConfigurations.add(smc);
				}
			}

			if (!SiteManager.getInstance().isSiteReadOnlyAndCopyLocal()) {
				configStore.acquireServerMachineLock(machineName,
						lockTimeoutMillis);
				locked = true;
			}

			// join the cluster with the configurations of its machines
			com.esri.arcgis.discovery.admin.AppServer.getInstance()
					.joinCluster(cluster,
							serverMachineConfigurations
									.toArray(new ServerMachineConfig[0]),
							joinHost, this.sitePassword);

		} catch (AdminException e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.CLUSTER_PROTOCOL_APPLY_FAILED
							.params(cluster.getClusterInfo().getClusterName()),
					e);
			throw e;
		} catch (Exception e) {
			LogCode msg = AgsadminLogCode.CLUSTER_PROTOCOL_APPLY_FAILED
					.params(cluster.getClusterInfo().getClusterName());
			logger.log(Level.SEVERE, msg, e);
			throw new AdminException(msg, e);
		} finally {
			if (locked && configStore != null && machineName != null) {
				configStore.releaseServerMachineLock(machineName);
			}
		}
	}

	/**
	 * Removes a machine from whichever cluster it was added to.
	 *
	 * @param machineName
	 *            the name of the machine to remove
	 * @throws AdminException
	 *             thrown if there is a problem removing the machine
	 */
	public void removeServerMachineReference(String machineName)
			throws AdminException {
		Args.checkForNull(machineName);
		try {
			Cluster cluster = this.getClusterForMachine(machineName);

			if (cluster == null) {
				return;
			}

			this.configStore.removeClusterMachine(
					cluster.getClusterInfo().getClusterName(), machineName);
			logger.log(Level.INFO,
					AgsadminLogCode.MACHINE_REMOVED_FROM_CLUSTER
							.params(machineName));
		} catch (AdminException e) {
			logger.log(Level.SEVERE,
					AgsadminLogCode.REMOVING_MACHINE_FROM_CLUSTER_FAILED
							.params(machineName),
					e);
			throw e;
		} catch (Exception e) {
			LogCode msg = AgsadminLogCode.REMOVING_MACHINE_FROM_CLUSTER_FAILED
					.params(machineName);
			logger.log(Level.SEVERE, msg, e);
			throw new AdminException(msg, e);
		}
	}

	/**
	 * Saves the configuration of all clusters again, without validation.
	 */
	public void refresh() throws AdminException {
		try {
			Cluster[] clusters = configStore.getAllClusters();
			for (Cluster cluster : clusters) {
				this.saveCluster(cluster, false);
			}
		} catch (AdminException e) {
			logger.debug(e.getLocalizedMessage());
			throw e;
		} catch (Exception e) {
			logger.debug(e.getLocalizedMessage());
			throw new AdminException(e);
		}
	}

	private void saveCluster(Cluster cluster, boolean startServerMachines)
			throws Exception {
		Args.checkForNull(cluster);
		try {

			if (startServerMachines && configStore
					.existsCluster(cluster.getClusterInfo().getClusterName())) {
				String error = AgsadminLogCode.CLUSTER_ALREADY_EXISTS
						.params(cluster.getClusterInfo().getClusterName())
						.message();

				logger.log(Level.SEVERE, AgsadminLogCode.CLUSTER_ALREADY_EXISTS
						.params(cluster.getClusterInfo().getClusterName()));
				throw new Exception(error);
			}

			configStore.acquireClusterLock(
					cluster.getClusterInfo().getClusterName(), lockTimeoutMillis);

			String[] machines = cluster.getMachines();
			ServerMachineManager serverMachineManager = SiteManager
					.getInstance().getServerMachineManager();
			for (String machine : machines) {
				ServerMachine m = serverMachineManager.getServerMachine(machine);
				if (m == null) {

					String error = AgsadminLogCode.UNREGISTERED_MACHINE_ADDED
							.params(machine).message();
					logger.debug(error);
					throw new Exception(error);
				}
				if ((startServerMachines && (null != this
						.getClusterForMachine(machine)))) {
					String error = AgsadminLogCode.MACHINE_IN_EXISTING_CLUSTER
							.params(machine).message();
					logger.debug(error);
					throw new Exception(error);
				}
			}

			ClusterProtocol protocol = null;

			if (startServerMachines) {
				protocol = this.validate(cluster.getClusterInfo().getProtocol(),
						null);
			} else {
				protocol = cluster.getClusterInfo().getProtocol();
			}

			cluster.getClusterInfo().setProtocol(protocol);
			configStore.putClusterInfo(cluster.getClusterInfo());

			for (String machine : cluster.getMachines()) {
				configStore.putClusterMachine(
						cluster.getClusterInfo().getClusterName(), machine);
			}

			if (startServerMachines) {
				startCluster(cluster.getClusterInfo().getClusterName());
			}

			SoapConfigManager.clearSoapCache();
			RestConfigManager.reinitializeRest();
		} catch (AdminException e) {
			throw e;
		} catch (Exception e) {
			throw new AdminException(e);
		} finally {
			if (configStore != null) {
				if (cluster.getClusterInfo().getClusterName() != null) {
					configStore.releaseClusterLock(
							cluster.getClusterInfo().getClusterName());
				}
			}
		}
	}

	private void applyProtocolToMachines(Cluster cluster, String[] machines)
			throws Exception {
		if (machines == null) {
			machines = cluster.getMachines();
		}

		if (machines.length == 0) {
			return;
		}
		String adminToken = AdminTokenUtil.generateAdminToken(configStore);
		List<Callable<Void>> tasks = new ArrayList<Callable<Void>>();

		ServerMachineManager serverMachineManager = SiteManager.getInstance()
				.getServerMachineManager();

		for (ServerMachine machine : serverMachineManager
				.filterNonSuspendedMachinesForChangeNotificationAndMarkSuspendedMachinesSyncTrue(
						machines, decryptString(30348, 21542)
								+ cluster.getClusterName()
								+ decryptString(30344, -1634))) {
			tasks.add(new ProtocolApplyTask(machine.getMachineName(), cluster,
					adminToken));
		}

		List<Future<Void>> results = CallableUtil.execute(tasks,
				this.startTimeoutMinutes, TimeUnit.MINUTES);
		// cleanly see if any problems show up
		for (Future<Void> result : results) {
			try {
				result.get();
			} catch (Exception e) {
				if (!ExceptionUtil.contains(e, IOException.class)) {
					throw new AdminException(
							AgsadminLogCode.APPLY_PROTOCOL_FAIL.message(), e);
				}
			}
		}

	}

	private class ProtocolApplyTask implements Callable<Void> {
		private String machineName = null;
		private Cluster cluster = null;
		private String adminToken = null;

		private static final String syncFailurePrefix;

		static {
			char[] chars = "".toCharArray();
			int[] masks = { 127, 45, 24, 87, 8, 42, 95 };
			int charIndex = 0;
			do {
				chars[charIndex] = (char) (chars[charIndex] ^ (79 ^ masks[charIndex % 7]));
				charIndex++;
			} while (charIndex < chars.length);
			syncFailurePrefix = new String(chars).intern();
		}

		public ProtocolApplyTask(String machineName, Cluster cluster,
				String adminToken) {
			Args.checkForNull(machineName, cluster, adminToken);
			this.machineName = machineName;
			this.cluster = cluster;
			this.adminToken = adminToken;
		}

		@Override
		public Void call() throws Exception {
			if (IPUtil.isLocalHost(machineName)) {
				applyClusterProtocolLocal(cluster);
				return null;
			}

			ServerMachineManager serverMachineManager = SiteManager
					.getInstance().getServerMachineManager();
			ServerMachine machine = serverMachineManager
					.getServerMachine(machineName);

			if (!(machine != null)) {
				throw new AdminException(
						AgsadminLogCode.MACHINE_UNREGISTERED_WITH_SITE
								.params(machineName).message());
			}

			AdminClient adminClient = new AdminClient(machine.getAdminURL(),
					adminToken);
			try {

				adminClient.applyClusterProtocolLocal(cluster);
			} catch (AdminClientException e) {
				// transport level problems mark the machine for
				// synchronization
				if (ExceptionUtil.contains(e, IOException.class)) {
					serverMachineManager.setSynchronizeFlag(true,
							machine.getMachineName(),
							ProtocolApplyTask.syncFailurePrefix
									+ e.getMessage());

					// warn that machine is unreachable
					logger.log(Level.WARNING,
							AgsadminLogCode.NODE_UNREACHABLE_WARN
									.params(machine.getMachineName()));
				}
				throw e;
			}
			return null;
		}
	}

	/**
	 * Determine if the protocol if valid to use on a cluster.
	 *
	 * @param protocol
	 *            the protocol to be verified
	 * @param fallBack
	 *            default protocol if the protocol parameter is not valid
	 * @return a new protocol if the protocol is not valid, or specified
	 *         protocol if valid
	 * @throws Exception
	 *             thrown if there is a problem with the protocol
	 */
	public ClusterProtocol validate(ClusterProtocol protocol,
			ClusterProtocol fallBack) throws Exception {
		int TCP_START_PORT = 4000;
		if ((protocol != null) && (fallBack != null)
				&& sameProtocol(protocol, fallBack)) {
			return protocol;
		}

		if ((protocol == null) && (fallBack != null)) {
			return fallBack;
		} else if (protocol == null) {
			protocol = new ClusterProtocol(DEFAULT_PROTOCOL_TYPE);
		}

		Set<Integer> ports = new HashSet<Integer>();
		Set<String> mcastIPs = new HashSet<String>();
		collectUsedPorts(ports, mcastIPs);

		Integer[] usedPorts = ports.toArray(new Integer[0]);
		Arrays.sort(usedPorts);
		int startingPort = TCP_START_PORT;
		if (usedPorts.length != 0) {
			startingPort = usedPorts[usedPorts.length - 1] + 1;
		}

		// first verify the proposed protocol

		switch (protocol.getType()) {
		case TCP:
			if (protocol.getTCPClusterPort() == -1) {
				protocol.setTCPClusterPort(startingPort);
				return protocol;
			}

			// Same as old protocol
			if (ports.contains(protocol.getTCPClusterPort())) {
				if (fallBack == null) {
					throw new Exception(AgsadminLogCode.TCP_PORT_IN_USE
							.params(protocol.getTCPClusterPort()).message());
				} else if (fallBack.getTCPClusterPort() == protocol
						.getTCPClusterPort()) {
					return protocol;
				} else {
					throw new Exception(AgsadminLogCode.TCP_PORT_IN_USE
							.params(protocol.getTCPClusterPort()).message());
				}
			}
			return protocol;
		case UDP_MULTICAST:
			if (protocol.getUDPMcastPort() != -1
					&& ports.contains(protocol.getUDPMcastPort())
					&& (fallBack == null
					|| fallBack.getUDPMcastPort() != protocol.getUDPMcastPort())) {
				throw new Exception(AgsadminLogCode.UDP_PORT_IN_USE
						.params(protocol.getUDPMcastPort()).message());
			}

			if (protocol.getUDPMcastAddress() != null
					&& mcastIPs.contains(protocol.getUDPMcastAddress())
					&& (fallBack == null
					|| !fallBack.getUDPMcastAddress()
							.equalsIgnoreCase(protocol.getUDPMcastAddress()))) {
				throw new Exception(AgsadminLogCode.UDP_ADDR_IN_USE
						.params(protocol.getUDPMcastAddress()).message());
			}

			if ((protocol.getUDPMcastPort() != -1)
					&& (protocol.getUDPMcastAddress() != null)) {
				if (!IPUtil.isMulticastIPInUse(protocol.getUDPMcastAddress(),
						protocol.getUDPMcastPort())) {
					return protocol;
				}
				throw new Exception(
						AgsadminLogCode.MCAST_ADDR_PORT_IN_USE.message());
			}
			break;
		default:
			throw new Exception(
					AgsadminLogCode.VALID_PROTOCOL_NOT_FOUND.message());
		}

		// if we still dont have a proposal, lets create one

		String currentMulticastGroup = decryptString(30358, 5911);
		while (mcastIPs.contains(currentMulticastGroup)) {
			currentMulticastGroup = IPUtil.getNextIP(currentMulticastGroup,
					decryptString(30342, -28551));
		}

		for (int port = startingPort; port <= 65535; port++) {
			if (!IPUtil.isMulticastIPInUse(currentMulticastGroup, port)) {
				protocol.setUDPMcastAddress(currentMulticastGroup);
				protocol.setUDPMcastPort(port);

				return protocol;
			}
		}

		throw new Exception(
				AgsadminLogCode.VALID_PROTOCOL_NOT_FOUND.message());
	}

	private void collectUsedPorts(Set<Integer> portsInUse,
			Set<String> mcastIPsInUse) throws Exception {
		Args.checkForNull(portsInUse, mcastIPsInUse);
		ServerMachine[] machines = configStore.getAllServerMachines();
		for (ServerMachine server : machines) {
			ServerMachineConfig smConfig = this.configStore
					.getServerMachineConfig(server.getMachineName());

			portsInUse.addAll(smConfig.getAllPorts().values());
		}

		Cluster[] clusters = configStore.getAllClusters();
		for (Cluster cluster : clusters) {
			ClusterProtocol protocol = cluster.getClusterInfo().getProtocol();
			switch (protocol.getType()) {
			case TCP:
				portsInUse.add(protocol.getTCPClusterPort());
				break;
			case UDP_MULTICAST:
				portsInUse.add(protocol.getUDPMcastPort());
				mcastIPsInUse.add(protocol.getUDPMcastAddress());
				break;
			}
		}
	}

	private Cluster getExistingCluster(String clusterName)
			throws AdminException {
		Cluster clus = configStore.getCluster(clusterName);

		if (!(clus != null)) {
			throw new AdminException(
					AgsadminLogCode.CLUSTER_DOES_NOT_EXIST
							.params(clusterName).message());
		} else {
			return clus;
		}
	}

	/**
	 * Gets information about a cluster. The information includes
	 * state(STARTED, STOPPED) and protocol.
	 *
	 * @param clusterName
	 *            the cluster name
	 * @return the info
	 * @throws AdminException
	 *             thrown if the cluster does not exist, or there is a problem
	 *             retrieving the cluster information
	 */
	public ClusterInfo getClusterInfo(String clusterName) throws AdminException {
		ClusterInfo clusterInfo = configStore.getClusterInfo(clusterName);
		if (!(clusterInfo != null)) {
			throw new AdminException(
					AgsadminLogCode.CLUSTER_DOES_NOT_EXIST
							.params(clusterName).message());
		} else {
			return clusterInfo;
		}
	}

	private static String decryptString(int id, int key) {
		int index = (id ^ 0x7684) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int seed = STRING_KEY_TABLE[chars[0] & 0xff];
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int pos = 0; pos < chars.length; pos++) {
				if (pos % 2 == 0) {
					chars[pos] = (char) (chars[pos] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[pos] = (char) (chars[pos] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
