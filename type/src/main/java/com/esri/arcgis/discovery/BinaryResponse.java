package com.esri.arcgis.discovery;

/** A response whose payload is a binary message. */
public class BinaryResponse extends Response {
    private final byte[] binaryResponse;

    public BinaryResponse(byte[] binaryResponse) {
        this.binaryResponse = binaryResponse;
    }

    public byte[] getBinaryResponse() {
        return binaryResponse;
    }
}
