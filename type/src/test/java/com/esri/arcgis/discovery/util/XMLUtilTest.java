/*
 * Builds a small Service document with XMLUtil and checks its readers: direct-child lookup,
 * property maps, XPath queries and descendant text lists.
 */
package com.esri.arcgis.discovery.util;

import static org.junit.Assert.*;

import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLUtilTest {

    @Test
    public void buildsAndQueriesElements() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = XMLUtil.createElement(doc, "Service", null);
        doc.appendChild(root);
        // A null value adds no text node, so the new element has no children.
        assertEquals(0, root.getChildNodes().getLength());
        XMLUtil.createChildElement(root, "Name", "svc");
        Element props = XMLUtil.createChildElement(root, "Props", null);
        XMLUtil.createChildElement(props, "a", "1");
        XMLUtil.createChildElement(props, "b", "2");
        Element tags = XMLUtil.createChildElement(root, "Tags", null);
        XMLUtil.createChildElement(tags, "Tag", "x");
        XMLUtil.createChildElement(tags, "Tag", "y");

        assertEquals("svc", XMLUtil.getTextContentOfChildElement(root, "Name", false));
        // only direct children count
        assertNull(XMLUtil.getTextContentOfChildElement(root, "a", false));
        // A null node is treated like a missing child.
        assertNull(XMLUtil.getTextContentOfChildElement(null, "Name", false));
        try {
            // When required, a missing child throws instead of returning null.
            XMLUtil.getTextContentOfChildElement(root, "Missing", true);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // The children of props are only the elements a and b, so the map has two entries keyed by
        // tag.
        Map<String, String> map = XMLUtil.extractProperties(props.getChildNodes());
        assertEquals(2, map.size());
        assertEquals("2", map.get("b"));

        Object nodes = XMLUtil.runXPathQuery("Props/*", root, XPathConstants.NODESET);
        assertEquals(2, ((NodeList) nodes).getLength());
        Element t = (Element) XMLUtil.runXPathQuery("Tags", root, XPathConstants.NODE);
        // The Tag texts come back in document order.
        assertArrayEquals(new String[] {"x", "y"}, XMLUtil.getTextContentOfChildElements(t, "Tag"));
        // A NODE query with no match gives null rather than an error.
        assertNull(XMLUtil.runXPathQuery("None", root, XPathConstants.NODE));
    }
}
