package com.esri.arcgis.discovery.json;

import java.util.Map;

/** org.json object whose nested getters answer this package's types. */
public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
    }

    public JSONObject(String source) {
        super(source);
    }

    public JSONObject(Map<?, ?> map) {
        super(map);
    }

    private JSONObject(org.json.JSONObject source) {
        super(source, source.keySet().toArray(new String[0]));
    }

    @Override
    public JSONObject getJSONObject(String key) {
        org.json.JSONObject value = super.getJSONObject(key);
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject(value);
    }

    @Override
    public JSONArray optJSONArray(String key) {
        org.json.JSONArray value = super.optJSONArray(key);
        return value == null || value instanceof JSONArray ? (JSONArray) value : new JSONArray(value);
    }

    /** Returns the value as a string, or null (not "") if the key is absent or null. */
    @Override
    public String optString(String key) {
        return optString(key, null);
    }
}
