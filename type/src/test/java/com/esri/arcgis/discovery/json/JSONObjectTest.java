/*
 * Checks that JSONObject parses nested text, that getJSONObject chains into inner objects, and
 * that optJSONArray gives the array for a present key and null for a missing one.
 */
package com.esri.arcgis.discovery.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JSONObjectTest {

    @Test
    public void nestedGettersAnswerOwnTypesWithNestedValues() {
        JSONObject root = new JSONObject("{\"a\":{\"b\":{\"c\":7}},\"list\":[1,\"x\"]}");
        JSONObject b = root.getJSONObject("a").getJSONObject("b");
        assertEquals(7, b.getInt("c"));
        JSONArray list = root.optJSONArray("list");
        assertEquals(2, list.length());
        assertEquals("x", list.get(1));
        assertNull(root.optJSONArray("missing"));
    }
}
