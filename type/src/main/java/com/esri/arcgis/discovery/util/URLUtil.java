package com.esri.arcgis.discovery.util;

/** URL helpers. */
public final class URLUtil {

    private URLUtil() {
    }

    /** The URL without its query string. */
    public static String getUrlWithoutQueryParameters(String url) {
        int q = url.indexOf('?');
        return q < 0 ? url : url.substring(0, q);
    }
}
