package com.esri.arcgis.discovery.logging;

/** A named log message; log-code enums implement it. */
public interface LogCode {

    String name();

    default String message() {
        return name();
    }

    /** Returns a code of the same name whose message is this message followed by the arguments. */
    default LogCode params(Object... args) {
        StringBuilder text = new StringBuilder(message());
        for (Object arg : args) {
            text.append(' ').append(arg);
        }
        String name = name();
        String message = text.toString();
        return new LogCode() {
            public String name() {
                return name;
            }

            public String message() {
                return message;
            }
        };
    }
}
