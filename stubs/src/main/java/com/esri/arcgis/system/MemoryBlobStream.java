// Stands in for the native object library.
package com.esri.arcgis.system;

import java.util.Arrays;

/** Stream over bytes held in memory. */
public class MemoryBlobStream implements IStream, IMemoryBlobStream2, IDocumentVersion {
    private byte[] data = new byte[0];
    private int documentVersion;

    @Override public void importFromMemory(byte[] data, int size) { this.data = Arrays.copyOf(data, size); }

    @Override
    public void getMemory(byte[][] memory, int[] size) {
        memory[0] = data.clone();
        size[0] = data.length;
    }

    /**
     * The stub stores the version but nothing here reads it, whereas the library saves objects in
     * the format of the version set.
     */
    @Override public void setDocumentVersion(int version) { documentVersion = version; }
    @Override public byte[] read() { return data.clone(); }

    @Override public void write(byte[] bytes) { data = bytes.clone(); }
}
