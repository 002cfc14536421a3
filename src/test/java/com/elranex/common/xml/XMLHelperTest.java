package com.elranex.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elranex.common.xml.exception.XMLHelperException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.junit.jupiter.api.Test;

class XMLHelperTest {

    @Test
    void elementTextRoundTripAndChildLookup() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("Visual");
        XMLHelper.addAttribute(doc, root, "name", "a<b & \"c\"");
        XMLHelper.addAttribute(doc, root, "skipped", null);
        Element dim = doc.createElement("Dimension");
        dim.appendChild(doc.createElement("VariableDescriptor"));
        root.appendChild(dim);
        root.appendChild(doc.createElement("Dimension"));

        String xml = XMLHelper.elementToString(root);
        Element back = XMLHelper.stringToElement(xml, doc);
        assertEquals(doc, back.getOwnerDocument());
        assertEquals("a<b & \"c\"", XMLHelper.getAttribute(back, "name"));
        assertNull(XMLHelper.getAttribute(back, "skipped"));
        assertEquals(2, XMLHelper.getNodeListByName(back, "Dimension").size());
        // Only direct children count.
        assertNull(XMLHelper.getFirstChildElementByName(back, "VariableDescriptor"));
        assertEquals(1, XMLHelper.getNodeListByName(
                XMLHelper.getFirstChildElementByName(back, "Dimension"), "VariableDescriptor").size());
        assertThrows(XMLHelperException.class, () -> XMLHelper.stringToElement("<a><b></a>", doc));
    }
}
