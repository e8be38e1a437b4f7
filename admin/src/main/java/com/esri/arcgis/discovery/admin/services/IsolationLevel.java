/*
 * Two isolation levels for a service; Service defaults to HIGH.
 */
package com.esri.arcgis.discovery.admin.services;

public enum IsolationLevel {
    HIGH, LOW
}
