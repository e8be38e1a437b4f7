/*
 * Two load-balancing policies; Service defaults to ROUND_ROBIN.
 */
package com.esri.arcgis.discovery.admin.services;

public enum LoadBalancingPolicy {
    ROUND_ROBIN, FAIL_OVER
}
