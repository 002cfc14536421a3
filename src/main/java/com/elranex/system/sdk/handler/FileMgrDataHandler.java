package com.elranex.system.sdk.handler;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.VariableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The data handler com.elranex.plugin.DataHandlerFileMgr: contents written through the
 * handler are kept in a file the handler manages, in a directory of its own below the
 * directory named by the system property <code>fiper.filemgr.dir</code> (by default
 * <code>elranex-filemgr</code> in the temporary directory). Until something is written, the
 * contents are those of the file named by the resource name.
 */
public class FileMgrDataHandler extends FileDataHandler
{
    static final long serialVersionUID = 1L;

    private static final transient Class CLASS = FileMgrDataHandler.class;

    private static final String TAG_MANAGED = "managedFile";

    private String managedPath;

    public FileMgrDataHandler()
    {
    }

    /** Returns the managed file, or else the file named by the resource name. */
    public File getFile() throws VariableException
    {
        if (managedPath != null)
            return new File(managedPath);
        return super.getFile();
    }

    public InputStream getInputStream() throws VariableException
    {
        File f = getFile();
        if (f == null)
            throw new VariableException(new IString(CLASS, -1, "No file name is set."));
        try {
            return new FileInputStream(f);
        }
        catch (IOException e) {
            throw new VariableException(e, new IString(CLASS, -1, "Unable to read file {0}.", f.getPath()));
        }
    }

    /** Writes to a new managed file. */
    public OutputStream getOutputStream() throws VariableException
    {
        String base = System.getProperty("fiper.filemgr.dir");
        File root = (base == null || base.length() == 0)
            ? new File(System.getProperty("java.io.tmpdir"), "elranex-filemgr") : new File(base);
        File dir = new File(root, UUID.randomUUID().toString());
        File f = new File(dir, getOriginalFileName());
        try {
            dir.mkdirs();
            OutputStream out = new FileOutputStream(f);
            managedPath = f.getAbsolutePath();
            fireChangeEvent();
            return out;
        }
        catch (IOException e) {
            throw new VariableException(e, new IString(CLASS, -1, "Unable to write file {0}.", f.getPath()));
        }
    }

    public void getConfig(StringBuffer sb) throws VariableException
    {
        super.getConfig(sb);
        ConfigTags.append(sb, TAG_MANAGED, managedPath);
    }

    public void setConfig(String config) throws VariableException
    {
        managedPath = ConfigTags.get(TAG_MANAGED, config);
        super.setConfig(config);
    }

    /** Deletes the managed file; the file named by the resource name is left alone. */
    public void remove() throws VariableException
    {
        if (managedPath != null) {
            File f = new File(managedPath);
            if (f.exists() && !f.delete())
                throw new VariableException(new IString(CLASS, -1, "Unable to delete file {0}.", f.getPath()));
            managedPath = null;
        }
    }
}
