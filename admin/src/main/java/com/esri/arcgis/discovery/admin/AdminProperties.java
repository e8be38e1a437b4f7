package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.util.PathFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Admin settings: a system property of the key's name, else the key in etc/admin.properties. */
public final class AdminProperties {

    private AdminProperties() {
    }

    /** Returns the setting, or null if neither source has it. */
    public static String get(String key) {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }
        File file = new File(PathFinder.getEtcDir(false), "admin.properties");
        if (!file.isFile()) {
            return null;
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            return null;
        }
        return props.getProperty(key);
    }
}
