package com.esri.arcgis.discovery.servicelib.type;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Type information of a service provider, read from a provider definition element. */
public class ProviderInfo extends TypeInfo {
    /** Root tag of a provider definition. */
    public static final String TAG_PROVIDER = "Provider";
    /** Child tag holding the provider type. */
    public static final String TAG_PROVIDER_TYPE = "ProviderType";

    private String providerType;

    public ProviderInfo(Element element) throws Exception {
        super(TAG_PROVIDER, element);
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && TAG_PROVIDER_TYPE.equalsIgnoreCase(child.getNodeName())) {
                providerType = child.getTextContent();
            }
        }
    }

    public String getProviderType() {
        return providerType;
    }

    /** Returns the provider's type properties. */
    public Map<String, String> getProperties() {
        return getAllTypeProperties();
    }
}
