// Stands in for the native object library.
package com.esri.arcgis.system;

import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.server.IServiceDescription3;
import com.esri.arcgis.server.IServiceDescriptionArray;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** SOAP message: the element inside the SOAP Body names the message, its child elements are the parameters.
 * Persisted to a stream as UTF-8 SOAP text. */
public class Message implements IMessage, IPersistStream {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private String name;
    private String namespaceURI;
    private Parameters parameters = new Parameters();

    @Override public String getName() { return name; }
    @Override public void setName(String name) { this.name = name; }
    @Override public String getNamespaceURI() { return namespaceURI; }
    @Override public void setNamespaceURI(String namespaceURI) { this.namespaceURI = namespaceURI; }
    @Override public IXMLSerializeData getParameters() { return parameters; }

    @Override
    public void readXML(XMLStream stream) throws IOException {
        Element root;
        try {
            root = builder().parse(new InputSource(new StringReader(stream.saveToString()))).getDocumentElement();
        } catch (Exception e) {
            throw new AutomationException("Malformed SOAP message: " + e.getMessage(), AutomationException.FAIL);
        }
        Element body = children(root).stream().filter(e -> "Body".equals(e.getLocalName())).findFirst().orElse(null);
        if (body == null || children(body).isEmpty()) {
            throw new AutomationException("No message in the SOAP Body", AutomationException.FAIL);
        }
        Element msg = children(body).get(0);
        name = msg.getLocalName();
        namespaceURI = msg.getNamespaceURI();
        parameters = new Parameters();
        for (Element p : children(msg)) {
            parameters.addString(p.getLocalName(), p.getTextContent());
        }
    }

    @Override
    public void writeXML(XMLStream stream) throws IOException {
        StringWriter out = new StringWriter();
        try {
            Document doc = builder().newDocument();
            doc.setXmlStandalone(true);
            Element body = doc.createElementNS(SOAP_NS, "soap:Body");
            doc.appendChild(doc.createElementNS(SOAP_NS, "soap:Envelope")).appendChild(body);
            if (name != null) {
                Element msg = add(body, name, null);
                for (int i = 0; i < parameters.names.size(); i++) {
                    writeValue(add(msg, parameters.names.get(i), null), parameters.values.get(i));
                }
            }
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        } catch (Exception e) {
            throw new AutomationException("Cannot write SOAP message: " + e.getMessage(), AutomationException.FAIL);
        }
        stream.loadFromString(out.toString());
    }

    @Override
    public void load(IStream stream) throws IOException {
        XMLStream xml = new XMLStream();
        xml.loadFromString(new String(stream.read(), StandardCharsets.UTF_8));
        readXML(xml);
    }

    /**
     * clearDirty is ignored because this stub keeps no dirty flag, whereas COM
     * IPersistStream::Save clears the object's dirty flag when it is nonzero.
     */
    @Override
    public void save(IStream stream, int clearDirty) throws IOException {
        XMLStream xml = new XMLStream();
        writeXML(xml);
        stream.write(xml.saveToString().getBytes(StandardCharsets.UTF_8));
    }

    private void writeValue(Element element, Object value) {
        if (value instanceof IStringArray) {
            for (String s : (IStringArray) value) {
                add(element, "String", s);
            }
        } else if (value instanceof IServiceDescriptionArray) {
            for (IServiceDescription3 d : (IServiceDescriptionArray) value) {
                Element e = add(element, "ServiceDescription", null);
                String[][] fields = {{"Name", d.getName()}, {"Type", d.getType()}, {"Description", d.getDescription()},
                    {"Capabilities", d.getCapabilities()}, {"URL", d.getURL()}, {"ParentType", d.getParentType()}};
                for (String[] f : fields) {
                    if (f[1] != null) {
                        add(e, f[0], f[1]);
                    }
                }
            }
        } else if (value != null) {
            element.setTextContent(value.toString());
        }
    }

    /** Appends an element in the message's namespace, with the text if given. */
    private Element add(Element parent, String tag, String text) {
        Element e = parent.getOwnerDocument().createElementNS(namespaceURI, tag);
        if (text != null) {
            e.setTextContent(text);
        }
        return (Element) parent.appendChild(e);
    }

    private static List<Element> children(Node parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        DocumentBuilder builder = f.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler());
        return builder;
    }

    /** Parameters in the order added. */
    private static final class Parameters implements IXMLSerializeData {
        final List<String> names = new ArrayList<>();
        final List<Object> values = new ArrayList<>();

        @Override public void addBoolean(String name, boolean value) { addObject(name, value); }
        @Override public void addString(String name, String value) { addObject(name, value); }
        @Override public int find(String name) { return names.indexOf(name); }
        @Override public String getString(int index) { return Objects.toString(values.get(index), null); }
        @Override public void addObject(String name, Object value) { names.add(name); values.add(value); }
    }
}
