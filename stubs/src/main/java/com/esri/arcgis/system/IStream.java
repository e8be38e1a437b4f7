// Stands in for the native object library.
package com.esri.arcgis.system;

/** Byte stream an object persists itself to. */
public interface IStream {
    /** Returns a copy of all bytes in the stream. */
    byte[] read();

    /** Replaces the stream's bytes with these. */
    void write(byte[] bytes);
}
