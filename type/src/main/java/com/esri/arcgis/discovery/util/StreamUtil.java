package com.esri.arcgis.discovery.util;

import java.io.IOException;
import java.io.InputStream;

/** Stream helpers. */
public final class StreamUtil {

    private StreamUtil() {
    }

    /** Reads the rest of the stream (the stream is left open). */
    public static byte[] readBytesFromStream(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
