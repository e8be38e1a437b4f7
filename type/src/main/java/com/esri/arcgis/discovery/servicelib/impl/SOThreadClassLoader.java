package com.esri.arcgis.discovery.servicelib.impl;

import java.net.URL;
import java.net.URLClassLoader;

/** Class loader of a service thread, adding the given locations to its parent's. */
public class SOThreadClassLoader extends URLClassLoader {
    public SOThreadClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }
}
