package com.esri.arcgis.discovery.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Web server (Tomcat) configuration helpers. */
public final class TomcatUtil {

    private TomcatUtil() {
    }

    /** Number of Connector elements with SSLEnabled="true" in conf/server.xml (0 if none or no file). */
    public static int isSSLEnabled(String webServerHome) throws Exception {
        File serverXml = new File(webServerHome, "conf" + File.separator + "server.xml");
        if (!serverXml.isFile()) {
            return 0;
        }
        NodeList connectors = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(serverXml)
                .getElementsByTagName("Connector");
        int count = 0;
        for (int i = 0; i < connectors.getLength(); i++) {
            if ("true".equalsIgnoreCase(((Element) connectors.item(i)).getAttribute("SSLEnabled"))) {
                count++;
            }
        }
        return count;
    }

    /** The URL with the http scheme replaced by https. */
    public static String convertToHttpsURL(String url) {
        return url.regionMatches(true, 0, "http://", 0, 7) ? "https://" + url.substring(7) : url;
    }
}
