package com.elranex.common.xml;

import com.elranex.common.i18n.IString;
import com.elranex.common.xml.exception.XMLHelperException;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * DOM helpers: XML text to and from elements, and attribute and child
 * element access that tolerates missing nodes.
 */
public class XMLHelper {

    private static final transient Class CLASS = XMLHelper.class;

    private XMLHelper() {
    }

    private static DocumentBuilder newBuilder() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(false);
        return f.newDocumentBuilder();
    }

    /**
     * Parses an XML file.
     */
    public static Document getDocument(File file) throws XMLHelperException {
        try {
            return newBuilder().parse(file);
        } catch (Exception e) {
            throw new XMLHelperException(e, new IString(CLASS, -1, "Cannot parse the XML file {0}", file.getPath()));
        }
    }

    /**
     * Parses XML text and imports its root element into the document. The
     * element is not appended anywhere.
     *
     * @return the imported root element, owned by doc.
     */
    public static Element stringToElement(String xml, Document doc) throws XMLHelperException {
        if (xml == null)
            throw new XMLHelperException(new IString(CLASS, -1, "No XML text to parse."));
        try {
            Document parsed = newBuilder().parse(new InputSource(new StringReader(xml)));
            return (Element) doc.importNode(parsed.getDocumentElement(), true);
        } catch (Exception e) {
            throw new XMLHelperException(e, new IString(CLASS, -1, "Cannot parse the XML text: {0}", e.getMessage()));
        }
    }

    /**
     * Writes the element and its children as XML text, without an XML
     * declaration.
     *
     * @return the text, or null for a null element.
     */
    public static String elementToString(Element elem) throws XMLHelperException {
        if (elem == null)
            return null;
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.setOutputProperty(OutputKeys.INDENT, "no");
            StringWriter sw = new StringWriter();
            t.transform(new DOMSource(elem), new StreamResult(sw));
            return sw.toString();
        } catch (Exception e) {
            throw new XMLHelperException(e, new IString(CLASS, -1, "Cannot write element {0} as XML text",
                    elem.getNodeName()));
        }
    }

    /**
     * Sets an attribute of an element node. A null value sets nothing, so
     * that getAttribute later reads null for it.
     */
    public static void addAttribute(Document doc, Node node, String name, String value) {
        if (value == null || node == null)
            return;
        if (node instanceof Element) {
            ((Element) node).setAttribute(name, value);
        } else {
            NamedNodeMap attrs = node.getAttributes();
            if (attrs != null) {
                org.w3c.dom.Attr a = doc.createAttribute(name);
                a.setValue(value);
                attrs.setNamedItem(a);
            }
        }
    }

    /**
     * @return the value of the attribute, or null if the node is null or
     * has no such attribute.
     */
    public static String getAttribute(Node node, String name) {
        if (node == null)
            return null;
        NamedNodeMap attrs = node.getAttributes();
        if (attrs == null)
            return null;
        Node a = attrs.getNamedItem(name);
        return (a == null ? null : a.getNodeValue());
    }

    /**
     * @return the first child element (direct child only) with the name,
     * or null.
     */
    public static Element getFirstChildElementByName(Element parent, String name) {
        if (parent == null)
            return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
                return (Element) n;
        }
        return null;
    }

    /**
     * @return the child elements (direct children only) with the name, in
     * document order; empty if none or if parent is null.
     */
    public static List<Element> getNodeListByName(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        if (parent == null)
            return list;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
                list.add((Element) n);
        }
        return list;
    }
}
