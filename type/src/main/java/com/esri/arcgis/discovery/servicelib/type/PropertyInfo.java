package com.esri.arcgis.discovery.servicelib.type;

/** Describes an object creation property of a type (value type of TypeInfo's object properties). */
public class PropertyInfo {
}
