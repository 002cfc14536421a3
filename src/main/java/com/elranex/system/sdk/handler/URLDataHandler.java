/*
 * Reads and writes a variable's contents through a URL that is built from the resource name after
 * symbolic substitution. getURL is the shared first step of every access. getFile narrows that URL
 * to a local File when it is a file: URL, and writing, removal and the connection-free size lookup
 * branch on whether it does. The resource name is the handler's only state of its own, and it
 * travels in the configuration string under the "url" tag.
 */
package com.elranex.system.sdk.handler;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.AbstractDataHandler;
import com.elranex.sdk.vars.VarUnsupportedOperationException;
import com.elranex.sdk.vars.VariableException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

/**
 * The data handler com.elranex.plugin.DataHandlerURL: the contents are read from the URL
 * named by the resource name. Only <code>file:</code> URLs can be written.
 */
public class URLDataHandler extends AbstractDataHandler
{
    static final long serialVersionUID = 1L;

    private static final transient Class CLASS = URLDataHandler.class;

    private static final String TAG_URL = "url";

    private String resourceName;

    public URLDataHandler()
    {
    }

    public String getResourceName()
    {
        return resourceName;
    }

    public void setResourceName(String name) throws VariableException
    {
        // The name is stored before the change event fires, so listeners see the new value; a null
        // name clears it but leaves the original file name as it was.
        resourceName = name;
        if (name != null)
            setOriginalFileName(name);
        fireChangeEvent(CHANGED_RESOURCE_NAME);
    }

    private URL getURL() throws VariableException
    {
        // A blank or whitespace-only name is refused before substitution, so an empty name never
        // reaches the URI parser.
        if (resourceName == null || resourceName.trim().length() == 0)
            throw new VariableException(new IString(CLASS, -1, "No URL is set."));
        try {
            // Symbolics are substituted on every call, so the URL follows later changes of their
            // values; parsing as a URI first refuses spaces and other characters a URI does not
            // allow.
            return new URI(substituteSymbolics(resourceName, true).trim()).toURL();
        }
        catch (VariableException e) {
            // Rethrown as is, so the generic catch below does not wrap a substitution failure a
            // second time.
            throw e;
        }
        catch (Exception e) {
            throw new VariableException(e, new IString(CLASS, -1, "Invalid URL {0}.", resourceName));
        }
    }

    /** Returns the file of a file: URL, else null. */
    public File getFile() throws VariableException
    {
        if (resourceName == null || resourceName.trim().length() == 0)
            return null;
        URL u = getURL();
        if (!"file".equalsIgnoreCase(u.getProtocol()))
            return null;
        try {
            // toURI lets File decode escapes such as %20; when File refuses the URI (for example a
            // file URL with a host part), the raw, undecoded path is used instead.
            return new File(u.toURI());
        }
        catch (Exception e) {
            return new File(u.getPath());
        }
    }

    public InputStream getInputStream() throws VariableException
    {
        URL u = getURL();
        try {
            return u.openStream();
        }
        catch (IOException e) {
            throw new VariableException(e, new IString(CLASS, -1, "Unable to read {0}.", u));
        }
    }

    public OutputStream getOutputStream() throws VariableException
    {
        File f = getFile();
        if (f == null)
            throw new VarUnsupportedOperationException(new IString(CLASS, -1,
                "Only file URLs can be written, not {0}.", resourceName));
        try {
            return new FileOutputStream(f);
        }
        catch (IOException e) {
            throw new VariableException(e, new IString(CLASS, -1, "Unable to write {0}.", f.getPath()));
        }
    }

    public long getFileSize() throws VariableException
    {
        File f = getFile();
        if (f != null)
            return f.length();
        URLConnection c = null;
        try {
            c = getURL().openConnection();
            // The connection reports an unknown length as -1, which becomes 0, so an empty
            // resource and an unknown size look the same to callers.
            return Math.max(0, c.getContentLengthLong());
        }
        catch (IOException e) {
            throw new VariableException(e, new IString(CLASS, -1, "Unable to reach {0}.", resourceName));
        }
        finally {
            if (c instanceof HttpURLConnection)
                ((HttpURLConnection) c).disconnect();
        }
    }

    public void getConfig(StringBuffer sb) throws VariableException
    {
        super.getConfig(sb);
        // The raw name is saved, before substitution, so the symbolics survive in the
        // configuration.
        ConfigTags.append(sb, TAG_URL, resourceName);
    }

    public void setConfig(String config) throws VariableException
    {
        super.setConfig(config);
        // Unlike setResourceName, this leaves the original file name untouched and fires the
        // general change event.
        resourceName = ConfigTags.get(TAG_URL, config);
        fireChangeEvent();
    }

    public BinFormat getConfigBin() throws VariableException
    {
        StringBuffer sb = new StringBuffer();
        getConfig(sb);
        return new BinFormat(sb.toString(), null);
    }

    public void setConfigBin(BinFormat binFormat) throws VariableException
    {
        setConfig(binFormat.getConfigString());
    }

    public String getConfigDisplayString()
    {
        return (resourceName != null) ? resourceName : originalFileName;
    }

    /** Deletes the file of a file: URL; other resources cannot be removed. */
    public void remove() throws VariableException
    {
        File f = getFile();
        if (f == null)
            throw new VarUnsupportedOperationException(new IString(CLASS, -1,
                "{0} cannot be removed.", resourceName));
        // A file that is already gone counts as removed; only a failed delete of an existing file
        // is an error.
        if (f.exists() && !f.delete())
            throw new VariableException(new IString(CLASS, -1, "Unable to delete {0}.", f.getPath()));
    }

    public boolean isParallelSafe()
    {
        return true;
    }
}
