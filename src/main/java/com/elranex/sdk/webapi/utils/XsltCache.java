/*
 * Keeps compiled XSLT style sheets in a static map keyed by name so that repeated transformations
 * can skip parsing the style sheet again. addStyleSheet, replaceStyleSheet, removeStyleSheet and
 * clearStyleSheets change the map under the class lock. The name-based transform looks up a
 * Transformer under that lock and then runs it under the Transformer's own lock. The two other
 * transform overloads compile a new Transformer on every call and never touch the map. A
 * configuration flag, read once when the class loads, turns on printing of elapsed times in the
 * byte-array overload.
 */
package com.elranex.sdk.webapi.utils;

import com.elranex.sdk.pse.SysFiper;

import java.io.ByteArrayInputStream;
import java.io.Reader;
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

import org.w3c.dom.Node;

public class XsltCache {
    /**
     * Maps each style sheet name to its compiled Transformer; every read and write happens while
     * holding the XsltCache class lock.
     */
    private static Map cache = new HashMap();
    private static boolean debugTime = false;
    
    static {
        // Boolean.valueOf is true only for "true" in any letter case, so a missing or other value
        // leaves timing off.
        debugTime = Boolean.valueOf(SysFiper.getFiperConfig().getProperty("fiper.acs.timeCalls", "false")).booleanValue();
    }
    
	public static void transform(String xslFile, Reader xmlReader, Writer writer) throws TransformerException{
		Transformer t;
		// The class lock is held only for the lookup, so a long transformation does not block
		// cache changes or work on other style sheets.
		synchronized(XsltCache.class) {
			if(!exists(xslFile)) {
				throw new RuntimeException("style sheet not in cache: " + xslFile);
			}
			t = (Transformer)cache.get(xslFile);
		}
		StreamSource source = new StreamSource(xmlReader);
		StreamResult result = new StreamResult(writer);
		// One Transformer instance cannot run two transformations at once, so calls sharing a name
		// queue here. A Transformer that is replaced or removed meanwhile still finishes its run.
		synchronized(t) {
			t.transform(source, result);
		}
	}
	
	public static void transform(byte[] xslData, byte[] xmlData, Writer writer) 
		throws TransformerException{
	
		TransformerFactory transFactory = TransformerFactory.newInstance();
		ByteArrayInputStream bais = new ByteArrayInputStream(xmlData);
		StreamSource source = new StreamSource(bais);
		StreamResult result = new StreamResult(writer);
		ByteArrayInputStream bais2 = new ByteArrayInputStream(xslData);
		StreamSource xslSource = new StreamSource(bais2);
		Transformer t = transFactory.newTransformer(xslSource);
        // Only the transformation is timed, not compiling the style sheet; for example, 1500 ms
        // prints as 1.5 seconds.
        long ms1 = System.currentTimeMillis();
		t.transform(source, result);
        if(debugTime){
            long ms2 = System.currentTimeMillis();
            System.out.println("XsltCache calling transform with xmlData.len = " + xmlData.length + " xslData.len = " + xslData.length + " Xslt.transform elapsed time = " + ((ms2 - ms1)/1000.0));
        }
	}
	

	public static void transform(Reader xslReader, Node doc, Writer writer) throws TransformerException{
		TransformerFactory transFactory = TransformerFactory.newInstance();
		StreamSource xslSource = new StreamSource(xslReader);
		Transformer t = transFactory.newTransformer(xslSource);

		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(writer);
		t.transform(source, result);
	}
	
	public synchronized static boolean exists(String name) {
		return (cache.get(name) != null);
	}
	
	public synchronized static Transformer addStyleSheet(String name, Reader xslReader) throws TransformerConfigurationException{
		// exists is also synchronized on the class, which the current thread already holds, so
		// this nested call does not block.
		if(exists(name)){
			throw new RuntimeException("style sheet already in cache, call replaceStyleSheet to replace");
		}
		TransformerFactory transFactory = TransformerFactory.newInstance();
		StreamSource xslSource = new StreamSource(xslReader);
		Transformer t = transFactory.newTransformer(xslSource);
		cache.put(name, t);
		return t;
	} 
	
	
	public synchronized static Transformer replaceStyleSheet(String name, Reader xslReader) throws TransformerConfigurationException{
		if(!exists(name)){
			throw new RuntimeException("style sheet is not in cache, call addStyleSheet");
		}
		// The old entry is swapped out inside one synchronized call, so no other cache method sees
		// the name missing.
		cache.remove(name);
		TransformerFactory transFactory = TransformerFactory.newInstance();
		StreamSource xslSource = new StreamSource(xslReader);
		Transformer t = transFactory.newTransformer(xslSource);
		cache.put(name, t);
		return t;
	} 

	public synchronized static void clearStyleSheets(){
		cache.clear();
	}
	
	public synchronized static void removeStyleSheet(String name){
		cache.remove(name);
	}

}
