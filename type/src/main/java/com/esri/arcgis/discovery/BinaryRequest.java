/*
 * Carries a request whose payload is binary. The shared addressing, credential and environment
 * fields go to Request, and the payload array is kept here.
 */
package com.esri.arcgis.discovery;

import java.util.Map;

/** A request whose payload is a binary message. */
public class BinaryRequest extends Request {
    private final byte[] binaryRequest;

    public BinaryRequest(String requestID, String requestURL, String folderName,
            SecurityCredential securityCredential, Map<String, String> envProperties, byte[] binaryRequest) {
        super(requestID, requestURL, folderName, securityCredential, envProperties);
        // The array reference is stored as passed, so later changes by the caller show through
        // getBinaryRequest.
        this.binaryRequest = binaryRequest;
    }

    public byte[] getBinaryRequest() {
        return binaryRequest;
    }
}
