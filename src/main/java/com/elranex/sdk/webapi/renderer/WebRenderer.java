package com.elranex.sdk.webapi.renderer;

import com.elranex.sdk.webapi.exception.RenderingException;

import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/** Knows how to render HTML content.  Code external to this package
  * interacts with this interface to generate HTML for a WEB based
  * user interface.
  */
public interface WebRenderer {
    /** Performs the actual rendering
    */
    public String render() throws RenderingException;

    /** Returns the MIME type of the content when rendered
      * out of the Web Application. 
      */
    public  String getMimeType()
    throws RenderingException;


    /** Returns the disposition for the content when rendered
      * out of the Web Application.  Examples include
      * <tt>inline</tt> (display in the browser) or
      * <tt>attachment</tt> (message to the user that he is
      * downloading a file).
      */
    public  String getContentDisposition() 
    throws RenderingException;


    /** Returns the MIME type of the content when rendered to the
      * specified locale.
      */
    public  String getMimeType(Locale locale)
    throws RenderingException;


    /** Returns the disposition for the content when rendered
      * out of the Web Application.  Examples include
      * <tt>inline</tt> (display in the browser) or
      * <tt>attachment</tt> (message to the user that he is
      * downloading a file).
      */
    public  String getContentDisposition(Locale locale)
    throws RenderingException;

    /**
     * A null argument clears the existing data. A non-null map replaces it.
     */
    public void setAllUserData(HashMap data) throws RenderingException;

    /**
     * In AbstractWebRenderer this is the live map, not a copy.
     */
    public HashMap getAllUserData() throws RenderingException;
    
    /**
     * Stored separately from any request held by the rendering scheme. Setting one does not change
     * the other.
     */
    public void setHTTPRequest(HttpServletRequest httpRequest);
    
    public HttpServletRequest getHTTPRequest();
}
