/*
 * Carries a request whose payload is SOAP text. The shared addressing, credential and environment
 * fields go to Request, and only the message string is kept here.
 */
package com.esri.arcgis.discovery;

import java.util.Map;

/** A request whose payload is a SOAP message. */
public class SoapRequest extends Request {
    private final String soapRequest;

    public SoapRequest(String requestID, String requestURL, String folderName,
            SecurityCredential securityCredential, Map<String, String> envProperties, String soapRequest) {
        super(requestID, requestURL, folderName, securityCredential, envProperties);
        this.soapRequest = soapRequest;
    }

    public String getSoapRequest() {
        return soapRequest;
    }
}
