// Stands in for the native object library.
package com.esri.arcgis.system;

import java.io.IOException;

/** A SOAP message: name, namespace and parameters. */
public interface IMessage {
    void readXML(XMLStream stream) throws IOException;
    void writeXML(XMLStream stream) throws IOException;

    String getName();
    void setName(String name);

    String getNamespaceURI();
    void setNamespaceURI(String namespaceURI);

    IXMLSerializeData getParameters();
}
