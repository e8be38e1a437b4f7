/*
 * Transport a cluster's machines use: TCP or UDP multicast.
 */
package com.esri.arcgis.discovery.admin.cluster;

public enum ClusterProtocolType {
    TCP, UDP_MULTICAST
}
