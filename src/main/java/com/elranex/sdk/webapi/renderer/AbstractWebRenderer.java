package com.elranex.sdk.webapi.renderer;

import com.elranex.common.i18n.IString;
import com.elranex.common.io.ElranexIOException;
import com.elranex.common.io.IOUtil;
import com.elranex.common.xml.XMLHelper;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.webapi.exception.RenderingException;
import com.elranex.sdk.webapi.utils.XsltCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/** Generates HTML content based on a <tt>RenderingScheme</tt>.
  */
public abstract class AbstractWebRenderer
implements WebRenderer
{   
    // constants: compile-time CLASS value
    private static final transient Class CLASS        
    	= AbstractWebRenderer.class;
        
    // user-data support
    private HashMap userData;
    /**
     * Must be set through setRenderingScheme before render or getMimeType is called.
     */
    protected RenderingScheme mRenderingScheme;

    private HttpServletRequest httpRequest;     
    
    public AbstractWebRenderer() {
        super();
        userData = new HashMap();
        httpRequest = null;
    }


	/** Generates HTML for the requested scheme.  The two steps
	  * in the rendering process are:
	  *  <ul>
	  *   <li>1) a terse  XML dataset is generated that describes
	  *          the content of the page and the rendering context
	  *   <li>2) the xml is formatted to a text string using XSL
	  *          transforms
	  *  </ul>
	  */
	public String render()
	throws RenderingException {
        // Holds only the post-processed result. It is filled once, after the transform succeeds.
        StringBuffer sb = new StringBuffer(256);
        
        try  {
            // get the xsl text
            byte[] xsl  = getXslData();

            // prepare the xml document             
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder        db  = dbf.newDocumentBuilder();
            Document               doc = db.newDocument();
            
            // The children of the Rendering root go in this order: Context, then content, then
            // I18N. The XSL sees them in that order.
            Element root = doc.createElement("Rendering");
            doc.appendChild(root);
            appendContext(doc, root);
            appendContent(doc, root);
            appendMessages(doc, root);
            
            StringWriter sw = new StringWriter();

            // Indented UTF-8 output. The same charset is used for the getBytes call handed to
            // XsltCache.
            OutputFormat of = new OutputFormat("xml", "UTF-8", true);
            XMLSerializer serializer = new XMLSerializer(sw, of);
            serializer.serialize(doc);
            String xml = sw.toString();
            
            // send the input xml and the xsl transform to the xslt 
            // processor and return our results
            StringWriter dest = new StringWriter();
            XsltCache.transform(xsl, xml.getBytes("UTF-8"), dest);
            sb.append(postProcess(dest.toString()));
            
        } catch(RenderingException re) {
            throw re;        
        } catch(Exception e) {
        	// everything is a RenderingException from here...
            throw new RenderingException(e);
        } // end try-catch
        return sb.toString();
	}
    
    
    /**
      * Returns the XSL script document that is to be applied
      * to the metamodel XML.  Derivations of this
      * render may override this behavior to return a different
      * XSL file (eg XHTML).
      */    
    protected byte[] getXslData()
    throws IOException, ElranexIOException, RenderingException {
        // select a transform for the type of output rendering to produce
        String xslFileName = getXslFileName(mRenderingScheme.getClientType());
        // Resolved against the runtime class, so a relative name is looked up in the subclass's
        // own package.
        InputStream is = this.getClass().getResourceAsStream(xslFileName);
        if (null == is) {
        	throw new RenderingException(new IString(CLASS, 644, "unable to load XSL resource stream"));
        }
        // The stream is closed only after a successful read.
        byte[] xslData = IOUtil.readStream(is, 5);
        is.close();    
        return xslData;      
    }

    /**
      * Returns the name of the XSL resource for the client type of the
      * rendering scheme, or null if the client type is not known.
      * Derivations of this render may override this behavior to return
      * a different XSL file (eg XHTML).
      */    
    protected String getXslFileName(int clientType)
    throws RenderingException {
        // select a transform for the type of output rendering to produce:
    	String retval = null;
        // The XSL name comes from the scheme's client type. Types 1 to 5 each map to their own
        // file, and any other type gives null.
        switch (mRenderingScheme.getClientType()) {
            case RenderingScheme.CLIENT_TYPE_HTML :  { retval = "html.xsl";     break; }
            case RenderingScheme.CLIENT_TYPE_PALM :  { retval = "palm.xsl";     break; }
            case RenderingScheme.CLIENT_TYPE_WML:    { retval = "wml.xsl";      break; }
            case RenderingScheme.CLIENT_TYPE_HDML:   { retval = "hdml.xsl";     break; }
            case RenderingScheme.CLIENT_TYPE_POCKETPC: {retval = "pocketpc.xsl";break; }
            default:		 					                                            break;
        }
        return retval;
    }

    /**
     *  Implementors of this method logic should return an xml string element(s)
     *  that the matching renderer will process into html content.
     *  @param document DOCUMENT Write your element in as the root
     *  @param root NODE The element that contains the generated xml
     */
    protected abstract void appendContent(Document document, Node root)
    throws RenderingException;
    
    /**
     * Adds an I18N element only when the scheme is a MetaModelRenderingScheme. When no meta model
     * is set, that element stays empty.
     */
    protected void appendMessages(Document document, Node root)
    throws RenderingException {
        try {
            if (mRenderingScheme instanceof MetaModelRenderingScheme) {
                MetaModelRenderingScheme scheme 
                	= (MetaModelRenderingScheme) mRenderingScheme;
                MetaModel model = scheme.getMetaModel();
                Element messages = document.createElement("I18N");
                root.appendChild(messages);
                if (model != null) {
                    ResourceBundle bundle = model.getResourceBundle();
                    for (Enumeration e = bundle.getKeys(); 
                		(e != null) && e.hasMoreElements(); ) {
                        String key = (String) e.nextElement();
                        String text = bundle.getString(key);
                        // Each bundle key becomes an element name, so keys must be valid XML
                        // names. A DOM error here is rethrown as a RenderingException.
                        Element msg = document.createElement(key);
                        Text msgText = document.createTextNode(text);
                        msg.appendChild(msgText);
                        messages.appendChild(msg);
                    }
                }
            }
        } catch (Throwable th) {
            throw new RenderingException(th);
        }
    }
    /** Allows derived classes to process the final html string before it gets
      *  sent to the client.  The default implementation is to return the string untouched.
      */ 
    protected String postProcess(String md)
    throws RenderingException {
        return md;
    }
    
    /** adds the context information to the xml that is sent into to 
     *  the XSLT processor.
     */
    private void appendContext(Document document, Node root)
    throws RenderingException {
	    // Requires a context with a locale set, because getLanguage reads it. User becomes
	    // "<anonymous>" when no name is set.
	    try {
	        RenderingContext context = mRenderingScheme.getContext();
        	Element rcElem = document.createElement("Context");
	        root.appendChild(rcElem);
	        XMLHelper.addAttribute(document, rcElem, 
        			"ContextRoot", context.getContextRoot());
	        XMLHelper.addAttribute(document, rcElem,
        			"Language", context.getLanguage());
	        XMLHelper.addAttribute(document, rcElem,
        			"User", context.getUserName());
	        HashMap parms = context.getParameters();
	        // A null parameter map omits RequestParms entirely. An empty map gives an empty
	        // RequestParms element.
	        if (parms != null) {
	            Element parmElem = document.createElement("RequestParms");
	            rcElem.appendChild(parmElem);
	            for (Iterator i = parms.keySet().iterator(); i.hasNext(); ) {
	                String key = (String) i.next();
	                // Each key becomes an attribute, so keys must be Strings that are valid
	                // attribute names and values must be Strings. Anything else fails with a
	                // RenderingException. HashMap gives no fixed attribute order.
	                XMLHelper.addAttribute(document, parmElem, key, (String) parms.get(key));
	            }
	        }
	    } catch (Throwable th) { 
	        throw new RenderingException(th);
	    }
    }
    
    /**
      * Returns the RenderingScheme that this renderer is configured to
      * render.  This is a convenience for subclasses
      * that need this object, forcing them to type-ify it as needed.
      */
    protected RenderingScheme getRenderingScheme() { return mRenderingScheme; }

    /** Returns the MIME type of the content when rendered to the
      * specified locale.
      */
    public String getMimeType(Locale locale)
    throws RenderingException
    {
      // The locale has no effect here; the result depends only on the client type.
      return getMimeType();
    }


    /** Returns the MIME type of the content for the client type
      * of the rendering scheme.
      */
    public String getMimeType()
    throws RenderingException
    {
      String strType = null;  
      // Palm and PocketPC also get text/html. A client type outside 1 to 5 returns null.
      switch (mRenderingScheme.getClientType()) {
        case RenderingScheme.CLIENT_TYPE_HTML :  { strType = "text/html";           break; }
        case RenderingScheme.CLIENT_TYPE_POCKETPC : { strType = "text/html";        break; }            
        case RenderingScheme.CLIENT_TYPE_PALM :  { strType = "text/html";           break; }
        case RenderingScheme.CLIENT_TYPE_WML  :  { strType = "text/wml";            break; }
        case RenderingScheme.CLIENT_TYPE_HDML :  { strType = "text/hdml";           break; }
      }      
      return strType;
    }


    /** Returns the disposition for the content when rendered
      * out of the Web Application.  Examples include
      * <tt>inline</tt> (display in the browser) or
      * <tt>attachment</tt> (message to the user that he is
      * downloading a file).
      */
    public String getContentDisposition() 
    throws RenderingException
    {
      // Null means no disposition. Subclasses override this to return inline or attachment.
      return null;
    }


    /** Returns the disposition for the content when rendered
      * out of the Web Application.  Examples include
      * <tt>inline</tt> (display in the browser) or
      * <tt>attachment</tt> (message to the user that he is
      * downloading a file).
      */
    public String getContentDisposition(Locale locale)
    throws RenderingException
    {
      return null;
    }

    public void setRenderingScheme(RenderingScheme scheme) {
        mRenderingScheme = scheme;
    }
    
    public Object getUserData(Object key) throws RenderingException {
        return userData.get(key);
    }

    public void setUserData(Object key, Object payload) throws RenderingException {
        userData.put(key, payload);
    }

    /**
     * Null clears the current map in place. A non-null map is stored by reference and replaces the
     * old one.
     */
    public void setAllUserData(HashMap data) throws RenderingException {
        if (data == null) {
            // clear it:
            userData.clear();
        } else {
            userData = data;
        }
    }

    /**
     * Returns the live map, so changes made by the caller affect this renderer.
     */
    public HashMap getAllUserData() throws RenderingException {
        return userData;
    }

    public void setHTTPRequest(HttpServletRequest httpRequest) {
        this.httpRequest = httpRequest;
    } 
    
    public HttpServletRequest getHTTPRequest() {
        return httpRequest;
    }
}
