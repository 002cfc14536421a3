package com.elranex.common.xml;

import com.elranex.common.xml.exception.XMLException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An object that writes itself into an XML element. The caller creates an
 * element named by getStanzaName(), passes it to store and appends it
 * where it belongs.
 */
public interface XMLStore {

    /**
     * @return the name of the element this object is stored in.
     */
    String getStanzaName() throws XMLException;

    /**
     * Writes this object's attributes and children into the element.
     *
     * @param doc the document that owns the element.
     * @param parent the element named by getStanzaName().
     * @return the element written.
     */
    Node store(Document doc, Node parent) throws XMLException;
}
