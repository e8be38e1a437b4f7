package com.esri.arcgis.discovery.util;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** DOM helpers. */
public final class XMLUtil {

    private XMLUtil() {
    }

    /** Element nodes of the list as tag name to text content. */
    public static Map<String, String> extractProperties(NodeList nodes) {
        Map<String, String> props = new LinkedHashMap<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                props.put(n.getNodeName(), n.getTextContent());
            }
        }
        return props;
    }

    /** Creates an element with the text value (none if null) and appends it to parent. */
    public static Element createChildElement(Element parent, String name, String value) {
        Element child = createElement(parent.getOwnerDocument(), name, value);
        parent.appendChild(child);
        return child;
    }

    /** Creates an element with the text value (none if null). */
    public static Element createElement(Document doc, String name, String value) {
        Element el = doc.createElement(name);
        if (value != null) {
            el.setTextContent(value);
        }
        return el;
    }

    /**
     * Text of the first direct child element with the name. If there is none (or node is null):
     * IllegalArgumentException when required, else null.
     */
    public static String getTextContentOfChildElement(Node node, String name, boolean required) {
        if (node != null) {
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node c = children.item(i);
                if (c.getNodeType() == Node.ELEMENT_NODE && c.getNodeName().equals(name)) {
                    return c.getTextContent();
                }
            }
        }
        if (required) {
            throw new IllegalArgumentException("Missing element " + name);
        }
        return null;
    }

    /** Texts of all descendant elements with the name (empty if element is null). */
    public static String[] getTextContentOfChildElements(Element element, String name) {
        if (element == null) {
            return new String[0];
        }
        NodeList list = element.getElementsByTagName(name);
        String[] texts = new String[list.getLength()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = list.item(i).getTextContent();
        }
        return texts;
    }

    /** Evaluates the XPath expression on ctx, returning the XPathConstants type asked for. */
    public static Object runXPathQuery(String expr, Node ctx, QName returnType) throws XPathExpressionException {
        return XPathFactory.newInstance().newXPath().evaluate(expr, ctx, returnType);
    }
}
