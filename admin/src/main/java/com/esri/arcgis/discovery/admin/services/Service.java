/*
 * Extends ServiceCfg with the settings the site keeps for a service: cluster, instance limits,
 * timeouts, recycling, load balancing, isolation, and lists and maps of managed services, data
 * sets, properties and item info. AutoDeployer assigns a cluster before storing a parsed service.
 * ServiceManager clears the cluster of services assigned to a removed cluster, so clusterName may
 * be null. Numeric settings start at 0 until set.
 */
package com.esri.arcgis.discovery.admin.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The full configuration of a service. */
public class Service extends ServiceCfg {
    private boolean isPrivate;
    private boolean isDefault;
    /**
     * Null when no cluster is assigned; ServiceManager.removeClusterReferences matches this value
     * with equals and sets it back to null.
     */
    private String clusterName;
    /**
     * Nothing here checks that the minimum is at most the maximum; each limit is stored as given.
     */
    private int minInstancesPerNode;
    private int maxInstancesPerNode;
    private int maxInstancesPerCtxt;
    private long maxWaitTime;
    private long maxIdleTime;
    private long maxUsageTime;
    private long maxUploadFileSize;
    private int recycleInterval;
    private LoadBalancingPolicy loadBalancingPolicy = LoadBalancingPolicy.ROUND_ROBIN;
    private IsolationLevel isolationLevel = IsolationLevel.HIGH;
    /**
     * The lists keep insertion order and accept duplicates, and nothing here removes entries.
     */
    private final List<String> managedServices = new ArrayList<String>();
    /**
     * Insertion-ordered maps; setting an existing name replaces its value and keeps its position.
     */
    private final Map<String, String> serviceProperties = new LinkedHashMap<String, String>();
    private final List<String> dataSets = new ArrayList<String>();
    private final Map<String, String> frameworkProperties = new LinkedHashMap<String, String>();
    private String itemInfoDescription;
    private String itemInfoSummary;
    private String itemInfoAccessInformation;
    private String itemInfoThumbnailFile;
    /**
     * Stores the caller's array itself, so later changes to that array show here.
     */
    private String[] itemInfoTags;

    /**
     * The type is passed to ServiceCfg, where it is fixed for the life of the object.
     */
    public Service(String type) {
        super(type);
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public int getMinInstancesPerNode() {
        return minInstancesPerNode;
    }

    public void setMinInstancesPerNode(int n) {
        this.minInstancesPerNode = n;
    }

    public int getMaxInstancesPerNode() {
        return maxInstancesPerNode;
    }

    public void setMaxInstancesPerNode(int n) {
        this.maxInstancesPerNode = n;
    }

    public int getMaxInstancesPerCtxt() {
        return maxInstancesPerCtxt;
    }

    public void setMaxInstancesPerCtxt(int n) {
        this.maxInstancesPerCtxt = n;
    }

    public long getMaxWaitTime() {
        return maxWaitTime;
    }

    public void setMaxWaitTime(long t) {
        this.maxWaitTime = t;
    }

    public long getMaxIdleTime() {
        return maxIdleTime;
    }

    public void setMaxIdleTime(long t) {
        this.maxIdleTime = t;
    }

    public long getMaxUsageTime() {
        return maxUsageTime;
    }

    public void setMaxUsageTime(long t) {
        this.maxUsageTime = t;
    }

    public long getMaxUploadFileSize() {
        return maxUploadFileSize;
    }

    public void setMaxUploadFileSize(long size) {
        this.maxUploadFileSize = size;
    }

    public int getRecycleInterval() {
        return recycleInterval;
    }

    public void setRecycleInterval(int interval) {
        this.recycleInterval = interval;
    }

    public LoadBalancingPolicy getLoadBalancingPolicy() {
        return loadBalancingPolicy;
    }

    public void setLoadBalancingPolicy(LoadBalancingPolicy policy) {
        this.loadBalancingPolicy = policy;
    }

    public IsolationLevel getIsolationLevel() {
        return isolationLevel;
    }

    public void setIsolationLevel(IsolationLevel level) {
        this.isolationLevel = level;
    }

    public void addManagedService(String url) {
        // Appends the URL even if it is already present.
        managedServices.add(url);
    }

    /**
     * Returns the live map, so callers can change the service's properties through it.
     */
    public Map<String, String> getServiceProperties() {
        return serviceProperties;
    }

    public void setServiceProperty(String name, String value) {
        serviceProperties.put(name, value);
    }

    public String[] getAllDataSets() {
        // Returns a new array on each call, so changing it leaves the service's data sets as they
        // are.
        return dataSets.toArray(new String[0]);
    }

    public void addDataSet(String dataSet) {
        dataSets.add(dataSet);
    }

    public void setFrameworkProperty(String name, String value) {
        frameworkProperties.put(name, value);
    }

    public void setItemInfoDescription(String description) {
        this.itemInfoDescription = description;
    }

    public void setItemInfoSummary(String summary) {
        this.itemInfoSummary = summary;
    }

    public void setItemInfoAccessInformation(String accessInformation) {
        this.itemInfoAccessInformation = accessInformation;
    }

    public void setItemInfoThumbnailFile(String thumbnailFile) {
        this.itemInfoThumbnailFile = thumbnailFile;
    }

    public void setItemInfoTags(String[] tags) {
        this.itemInfoTags = tags;
    }
}
