// Stands in for the native object library.
package com.esri.arcgis.system;

public interface IMemoryBlobStream2 {
    /** Replaces the stream's bytes with the first size bytes of data. */
    void importFromMemory(byte[] data, int size);

    /** Puts a copy of the stream's bytes in memory[0] and their count in size[0]. */
    void getMemory(byte[][] memory, int[] size);
}
