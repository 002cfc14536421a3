/*
 * The file behind the handler is worked out anew on each getFile call, by substituting symbolics
 * into resourceName, so streams, size and deletion follow the current values of the variables.
 * Reading and writing go through requireFile, which turns a missing name into an error, while size
 * and deletion treat it as nothing to do. The configuration is the parent's text plus a fileName
 * tag written and read with ConfigTags, and the binary form carries that same text with no bytes.
 */
package com.elranex.system.sdk.handler;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.AbstractDataHandler;
import com.elranex.sdk.vars.VariableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The data handler com.elranex.plugin.DataHandlerFile: the contents are those of a file on
 * disk named by the resource name, which may hold symbolic parts such as {var x}.
 */
public class FileDataHandler extends AbstractDataHandler
{
    static final long serialVersionUID = 1L;

    private static final transient Class CLASS = FileDataHandler.class;

    private static final String TAG_NAME = "fileName";

    /** The file name as configured, possibly symbolic. */
    protected String resourceName;

    public FileDataHandler()
    {
    }

    public String getResourceName()
    {
        return resourceName;
    }

    public void setResourceName(String name) throws VariableException
    {
        // The raw, still symbolic name also becomes the original file name; a null name leaves
        // that untouched.
        resourceName = name;
        if (name != null)
            setOriginalFileName(name);
        fireChangeEvent(CHANGED_RESOURCE_NAME);
    }

    /** Returns the file the resource name resolves to, or null when no name is set. */
    public File getFile() throws VariableException
    {
        // A blank name counts as no file: getFileSize gives 0, remove does nothing and the streams
        // throw.
        if (resourceName == null || resourceName.trim().length() == 0)
            return null;
        try {
            return new File(substituteSymbolics(resourceName, true));
        }
        catch (VariableException e) {
            // Rethrown as is, so a substitution error is not wrapped twice; any other exception is
            // wrapped with the name.
            throw e;
        }
        catch (Exception e) {
            throw new VariableException(e, new IString(CLASS, -1, "Unable to resolve file name {0}.", resourceName));
        }
    }

    private File requireFile() throws VariableException
    {
        File f = getFile();
        if (f == null)
            throw new VariableException(new IString(CLASS, -1, "No file name is set."));
        return f;
    }

    public InputStream getInputStream() throws VariableException
    {
        File f = requireFile();
        try {
            return new FileInputStream(f);
        }
        catch (IOException e) {
            throw new VariableException(e, new IString(CLASS, -1, "Unable to read file {0}.", f.getPath()));
        }
    }

    public OutputStream getOutputStream() throws VariableException
    {
        File f = requireFile();
        try {
            // The absolute form gives a relative name a parent directory. If mkdirs fails, the
            // FileOutputStream below throws an IOException that is reported as a write failure.
            File dir = f.getAbsoluteFile().getParentFile();
            if (dir != null)
                dir.mkdirs();
            return new FileOutputStream(f);
        }
        catch (IOException e) {
            throw new VariableException(e, new IString(CLASS, -1, "Unable to write file {0}.", f.getPath()));
        }
    }

    public long getFileSize() throws VariableException
    {
        File f = getFile();
        // File.length is 0 for a file that does not exist, so a missing file reads as empty.
        return (f == null) ? 0 : f.length();
    }

    public void getConfig(StringBuffer sb) throws VariableException
    {
        super.getConfig(sb);
        ConfigTags.append(sb, TAG_NAME, resourceName);
    }

    public void setConfig(String config) throws VariableException
    {
        super.setConfig(config);
        // Set directly, not through setResourceName, so the original file name is kept; a config
        // without the tag leaves the name null.
        resourceName = ConfigTags.get(TAG_NAME, config);
        fireChangeEvent();
    }

    public BinFormat getConfigBin() throws VariableException
    {
        StringBuffer sb = new StringBuffer();
        getConfig(sb);
        // No bytes: the file contents never travel with the configuration.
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

    /** Deletes the file. */
    public void remove() throws VariableException
    {
        File f = getFile();
        // A file that is already gone is not an error.
        if (f != null && f.exists() && !f.delete())
            throw new VariableException(new IString(CLASS, -1, "Unable to delete file {0}.", f.getPath()));
    }

    public boolean isParallelSafe()
    {
        return true;
    }
}
