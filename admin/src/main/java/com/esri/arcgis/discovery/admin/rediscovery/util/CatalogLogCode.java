/*
 * Names the events and errors the catalog logs; the constants carry nothing beyond their names and
 * order.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

import com.esri.arcgis.discovery.logging.LogCode;

/** Log codes of the catalog. */
public enum CatalogLogCode implements LogCode {
  INTERNAL_SERVER_ERROR,
  REQUEST_RECEIVED,
  REQUEST_CANNOT_BE_NULL,
  PROCESSED_REQUEST,
  SHUTTING_DOWN,
  INIT_ENGINE,
  INIT_LICENSE,
  CATALOG_STARTUP_FAILED,
  ERROR_PROCESSING_CATALOG_REQUEST,
  UNKNOWN_REQUEST_TYPE,
  INPUT_MESSAGE_MUST_NOT_BE_NULL
}
