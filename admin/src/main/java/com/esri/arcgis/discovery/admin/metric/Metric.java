/*
 * Holds one metric's definition and converts it to and from the JSON object the config store
 * keeps. toJSON writes each field under its own key, and each query as an object with resources
 * and metrictypes lists. fromJSON reads back those same keys, so the two methods must change
 * together.
 */
package com.esri.arcgis.discovery.admin.metric;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

import java.util.Arrays;

/** A metric definition: time range, aggregation, queries and the client's JSON. */
public class Metric {
    private String name;
    private String since;
    private long dateFrom;
    private long dateTo;
    /**
     * -1 marks an unset interval, and fromJSON falls back to the same -1 when the key is missing,
     * so an unset value survives a round trip.
     */
    private int aggregationInterval = -1;
    private JSONObject metadata;
    /**
     * Starts empty rather than null, so toJSON can loop over it for a metric that never had
     * queries set.
     */
    private MetricQuery[] metricQueries = new MetricQuery[0];
    private String json;

    public String getMetricName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSince() {
        return since;
    }

    public void setSince(String since) {
        this.since = since;
    }

    public long getDateFrom() {
        return dateFrom;
    }

    public long getDateTo() {
        return dateTo;
    }

    /**
     * Both bounds are set together, and nothing here checks that from is not after to.
     */
    public void setDateRange(long from, long to) {
        this.dateFrom = from;
        this.dateTo = to;
    }

    /** @return the aggregation interval in minutes, -1 if not set */
    public int getAggregationInterval() {
        return aggregationInterval;
    }

    public void setAggregationInterval(int aggregationInterval) {
        this.aggregationInterval = aggregationInterval;
    }

    public JSONObject getMetadata() {
        return metadata;
    }

    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }

    public MetricQuery[] getMetricQueries() {
        return metricQueries;
    }

    public void setMetricQueries(MetricQuery[] metricQueries) {
        this.metricQueries = metricQueries;
    }

    /** @return the metric's JSON text as given by the client */
    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /** The metric as stored by the config store. */
    public JSONObject toJSON() {
        JSONObject o = new JSONObject();
        o.put("name", name);
        o.put("since", since);
        o.put("dateFrom", dateFrom);
        o.put("dateTo", dateTo);
        o.put("aggregationInterval", aggregationInterval);
        o.put("metadata", metadata);
        JSONArray queries = new JSONArray();
        for (MetricQuery q : metricQueries) {
            JSONObject jq = new JSONObject();
            // Each string array becomes a JSON list: resources {"a","b"} is written as ["a","b"],
            // which strings() turns back into an array of two.
            jq.put("resources", Arrays.asList(q.resources));
            jq.put("metrictypes", Arrays.asList(q.metrictypes));
            queries.put(jq);
        }
        o.put("queries", queries);
        o.put("json", json);
        return o;
    }

    /** Reads a metric written by {@link #toJSON()}. */
    public static Metric fromJSON(JSONObject o) {
        Metric m = new Metric();
        m.name = o.optString("name", null);
        m.since = o.optString("since", null);
        m.dateFrom = o.optLong("dateFrom");
        m.dateTo = o.optLong("dateTo");
        m.aggregationInterval = o.optInt("aggregationInterval", -1);
        // Metadata is taken only when the key holds an object; otherwise the field stays null.
        if (o.optJSONObject("metadata") != null) {
            m.metadata = o.getJSONObject("metadata");
        }
        org.json.JSONArray queries = o.optJSONArray("queries");
        // A missing queries key gives n = 0 and an empty array, matching the field's default.
        int n = queries == null ? 0 : queries.length();
        m.metricQueries = new MetricQuery[n];
        for (int i = 0; i < n; i++) {
            org.json.JSONObject jq = queries.getJSONObject(i);
            MetricQuery q = new MetricQuery();
            // Each stored query must carry both keys; getJSONArray throws if either is missing or
            // is not an array.
            q.resources = strings(jq.getJSONArray("resources"));
            q.metrictypes = strings(jq.getJSONArray("metrictypes"));
            m.metricQueries[i] = q;
        }
        m.json = o.optString("json", null);
        return m;
    }

    /**
     * Copies a JSON array of strings, in order, into a new array of the same length.
     */
    private static String[] strings(org.json.JSONArray a) {
        String[] r = new String[a.length()];
        for (int i = 0; i < r.length; i++) {
            r[i] = a.getString(i);
        }
        return r;
    }
}
