/*
 * Per-request values that the renderer writes into its Context element: context root, language and
 * user name as attributes and request parameters under RequestParms. Status and server name are
 * held here too.
 */
package com.elranex.sdk.webapi.renderer;

import com.elranex.sdk.webapi.exception.RenderingException;

import java.util.HashMap;
import java.util.Locale;

public class RenderingContext {

    private String mContextRoot, mUserName, mStatus, mServerName;
    private Locale mLocale;
    /**
     * Starts as an empty map, so a fresh context yields an empty RequestParms element;
     * setParameters may replace it with null, after which getParameter returns null for every
     * name.
     */
    private HashMap mParms = new HashMap();

    public HashMap getParameters() 
    throws RenderingException {
        return mParms;
    }
        
    public void setParameters(HashMap parms) 
    throws RenderingException {
        mParms = parms;
    }

    public String getParameter(String parm)
    throws RenderingException {
        String retval = null;
        if (mParms != null) {
            retval = (String) mParms.get(parm);
        }
        return retval;
    }
    
    public String getContextRoot()
    throws RenderingException {
        return mContextRoot;
    }

    public void setContextRoot(String root)
    throws RenderingException {
        mContextRoot = root;
    }

    public String getUserName()
    throws RenderingException {
        String retval = mUserName;
        // Null names are reported as "<anonymous>", so the User attribute is never null.
        if (retval == null) retval = "<anonymous>";
        return retval;
    }

    public void setUserName(String name)
    throws RenderingException {
        mUserName =  name;
    }

    public String getStatus()
    throws RenderingException {
        return mStatus;
    }

    public void setStatus(String status)
    throws RenderingException {
        mStatus = status;
    }

    public String getLanguage()
    throws RenderingException {
        // Dereferences mLocale, so setLocale must be called before rendering, since appendContext
        // reads the language.
        return mLocale.getLanguage();
    }

    public Locale getLocale()
    throws RenderingException {
        return mLocale;
    }

    public void setLocale(Locale locale)
    throws RenderingException {
        mLocale = locale;
    }

    public String getServerName()
    throws RenderingException {
        return mServerName;
    }

    public void setServerName(String serverName)
    throws RenderingException {
        mServerName = serverName;
    }

}
