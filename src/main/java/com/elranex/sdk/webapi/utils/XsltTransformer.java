package com.elranex.sdk.webapi.utils;

import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Executes transformations on XML data.
 *
 */
public class XsltTransformer {
    
	/**
	 * XSL Stylesheet cache
	 */   
    protected static Map cache = new HashMap();

	/**
	 * Created once at class load and used by the uncached transform methods. addStyleSheet and
	 * replaceStyleSheet build their own factory instead.
	 */
	static protected TransformerFactory mTransFactory; 

	/*
	 * Initialization block
	 */
	static {
		mTransFactory = TransformerFactory.newInstance();
	}
	
	/**
	 * Performs transformation using style sheet found in cache under passed name, 
	 * passed reader, and outputs to the passed writer. Throws runtime exception
	 * if the style sheet is not found in cache
	 * 
	 * @param xslStyleSheet key used to look up the style sheet in the cache.
	 * @param xmlReader Reader to get xml input from
	 * @param writer Writer to write transformed xml to.
	 * @exception TransformerException
	 */
	public static void transform(String xslStyleSheet, Reader xmlReader, Writer writer) 
		throws TransformerException{
		// Fails with a RuntimeException unless the name was added earlier with addStyleSheet.
		Transformer t;
		synchronized (XsltTransformer.class) {
			if(!exists(xslStyleSheet)) {
				throw new RuntimeException("style sheet not in cache: " + xslStyleSheet);
			}
			t = (Transformer)cache.get(xslStyleSheet);
		}
		StreamSource source = new StreamSource(xmlReader);
		StreamResult result = new StreamResult(writer);
		synchronized (t) {
			t.transform(source, result);
		}
	}
	
	/**
	 * The stylesheet is compiled on every call and is not stored in the cache.
	 */
	public static void transform(Reader xslReader, Reader xmlReader, Writer writer) 
		throws TransformerException{
		Transformer t = mTransFactory.newTransformer(
			new StreamSource(xslReader));
		StreamSource source = new StreamSource(xmlReader);
		StreamResult result = new StreamResult(writer);
		t.transform(source, result);
	}

	/**
	 * when the xml file has already been loaded into dom and available as an 
	 * xml document object (dom) use this method. The dom passed as parameter
	 * is "transformed" using the reader passed.
	 * 
	 * Note: style sheets are not cached here. It is up to the caller to determine
	 * whether the stylesheet should be cached or not.
	 * 
	 * 
	 * @param xslReader StyleSheet Reader.
	 * @param xml Document in DOM format.
	 * @param writer Outputs to writer provided.
	 * @throws TransformerException Exception thrown during the transformation.
	 */
	public static void transform(Reader xslReader, Node xml, Writer writer)
		throws TransformerException {
		Transformer t = mTransFactory.newTransformer(
			new StreamSource(xslReader));
		DOMSource source = new DOMSource(xml);
		StreamResult result = new StreamResult(writer);
		t.transform(source, result);
	}

	/**
	 * Dumps xml document (already in dom format) to string.
	 * 
	 * @param document the document to serialize
	 * @return the serialized document
	 */
	public static String transform(Document document)
		throws TransformerException {
		// With no stylesheet the factory returns an identity transformer, so the DOM is written
		// out as text unchanged.
		Transformer t = mTransFactory.newTransformer();
		StringWriter writer = new StringWriter();
		DOMSource source = new DOMSource(document);
		StreamResult result = new StreamResult(writer);
		t.transform(source, result);
		return writer.toString();
	}

	/**
	 * returns true if the given style sheet exists in cache. Looks up for the
	 * style sheet by name. The name is the key that the style sheet is stored under.
	 * 
	 * @param name Name to use as look up th estyle sheet.
	 * 
	 */
	public synchronized static boolean exists(String name) {
		boolean ret = false;
		if(cache.get(name) != null) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Compiles the style sheet and adds it to the cache under the given name.
	 * Throws a runtime exception if the name is already in use.
	 */
	public synchronized static Transformer addStyleSheet(String name, Reader xslReader) 
		throws TransformerConfigurationException{
		// exists and addStyleSheet lock the same class monitor, so two concurrent adds of one name
		// cannot both succeed.
		if(exists(name)){
			throw new RuntimeException("style sheet already in cache, call replaceStyleSheet to replace");
		}
		TransformerFactory transFactory = TransformerFactory.newInstance();
		StreamSource xslSource = new StreamSource(xslReader);
		Transformer t = transFactory.newTransformer(xslSource);
		cache.put(name, t);
		return t;
	} 
	
	
	/**
	 * Replaces the cached style sheet stored under the given name.
	 * Throws a runtime exception if the name is not in the cache.
	 */
	public synchronized static Transformer replaceStyleSheet(String name, Reader xslReader) 
		throws TransformerConfigurationException{
		if(!exists(name)){
			throw new RuntimeException("style sheet is not in cache, call addStyleSheet");
		}
		// The entry is removed first, so a stylesheet that fails to compile leaves the name absent
		// rather than keeping the old one.
		cache.remove(name);
		TransformerFactory transFactory = TransformerFactory.newInstance();
		StreamSource xslSource = new StreamSource(xslReader);
		Transformer t = transFactory.newTransformer(xslSource);
		cache.put(name, t);
		return t;
	} 

	public synchronized static void clearStyleSheets() {
		cache.clear();
	}
	
	/**
	 * Removing a name that is not cached does nothing.
	 */
	public synchronized static void removeStyleSheet(String name) {
		cache.remove(name);
	}

}
