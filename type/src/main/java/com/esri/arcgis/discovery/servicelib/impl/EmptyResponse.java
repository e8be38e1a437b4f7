package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.Response;

/** A response without payload, e.g. one that only carries an exception. */
public class EmptyResponse extends Response {
}
