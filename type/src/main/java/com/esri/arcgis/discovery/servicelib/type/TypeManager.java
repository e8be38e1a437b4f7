package com.esri.arcgis.discovery.servicelib.type;

import com.esri.arcgis.discovery.util.PathFinder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Provider definitions read from the XML files of the etc dir's "types" folder. */
public class TypeManager {
    private static TypeManager instance;

    private final Map<String, ProviderInfo> providers = new HashMap<String, ProviderInfo>();

    private TypeManager(File typesDir) throws Exception {
        File[] files = typesDir.listFiles((dir, name) -> name.toLowerCase().endsWith(".xml"));
        if (files == null) {
            return;
        }
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        for (File file : files) {
            NodeList elements = builder.parse(file).getElementsByTagName(ProviderInfo.TAG_PROVIDER);
            for (int i = 0; i < elements.getLength(); i++) {
                ProviderInfo info = new ProviderInfo((Element) elements.item(i));
                providers.put(info.getName(), info);
            }
        }
    }

    /** Returns the type manager, reading the definitions (of every mode) on its first use. */
    public static synchronized TypeManager getTypeManager(String mode) throws Exception {
        if (instance == null) {
            instance = new TypeManager(new File(PathFinder.getEtcDir(false), "types"));
        }
        return instance;
    }

    /** Returns the provider of that name, or null if none is defined. */
    public ProviderInfo getProviderInfo(String name) {
        return providers.get(name);
    }
}
