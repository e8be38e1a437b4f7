package com.esri.arcgis.discovery.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Host name helpers. */
public final class AGSIPUtil {

    private AGSIPUtil() {
    }

    /** The local host's canonical (fully qualified) name, in the case Java reports it. */
    public static String getFQLocalHost() throws UnknownHostException {
        return InetAddress.getLocalHost().getCanonicalHostName();
    }
}
