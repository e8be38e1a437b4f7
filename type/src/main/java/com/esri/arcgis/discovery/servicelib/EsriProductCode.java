package com.esri.arcgis.discovery.servicelib;

/** Product codes passed to the engine initializer. */
public enum EsriProductCode {
    SERVER(1);

    private final int code;

    EsriProductCode(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }
}
