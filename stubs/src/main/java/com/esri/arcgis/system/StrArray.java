// Stands in for the native object library.
package com.esri.arcgis.system;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StrArray implements IStringArray {
    private final List<String> values = new ArrayList<>();

    @Override public void add(String value) { values.add(value); }
    @Override public Iterator<String> iterator() { return values.iterator(); }
}
