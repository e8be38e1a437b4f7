package com.esri.arcgis.discovery;

/** A response whose payload is a SOAP message. */
public class SoapResponse extends Response {
    private final String soapResponse;

    public SoapResponse(String soapResponse) {
        this.soapResponse = soapResponse;
    }

    public String getSoapResponse() {
        return soapResponse;
    }
}
