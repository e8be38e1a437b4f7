package com.esri.arcgis.discovery.util;

import java.util.HashMap;
import java.util.Map;

import com.esri.arcgis.discovery.json.JSONObject;

/** JSON helpers. */
public final class JSONUtil {

    private JSONUtil() {
    }

    /** The object's keys with their values as strings. */
    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        for (String key : json.keySet()) {
            map.put(key, String.valueOf(json.get(key)));
        }
        return map;
    }
}
