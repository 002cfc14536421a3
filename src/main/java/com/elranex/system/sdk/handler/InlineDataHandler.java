package com.elranex.system.sdk.handler;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.AbstractDataHandler;
import com.elranex.sdk.vars.VariableException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Base64;

/**
 * The data handler com.elranex.plugin.DataHandlerInline: the file's contents are kept in the
 * handler itself, and so in the model's configuration (Base64). Naming a readable file as the
 * resource reads that file's contents in.
 */
public class InlineDataHandler extends AbstractDataHandler
{
    static final long serialVersionUID = 1L;

    private static final transient Class CLASS = InlineDataHandler.class;

    private static final String TAG_NAME = "inlineName";
    private static final String TAG_DATA = "inlineData";

    private String resourceName;
    private byte[] data;

    public InlineDataHandler()
    {
    }

    /** Returns the contents, or null if none are held. */
    public byte[] getData()
    {
        return data;
    }

    /**
     * Returns a stream that replaces the contents when it is closed.
     */
    public OutputStream getOutputStream()
    {
        return new ByteArrayOutputStream() {
            private boolean closed;

            public void close() throws IOException
            {
                if (closed)
                    return;
                closed = true;
                data = toByteArray();
                try {
                    fireChangeEvent();
                }
                catch (VariableException e) {
                    throw new IOException(e.getMessage(), e);
                }
            }
        };
    }

    public InputStream getInputStream()
    {
        return new ByteArrayInputStream((data == null) ? new byte[0] : data);
    }

    public long getFileSize()
    {
        return (data == null) ? 0 : data.length;
    }

    public String getResourceName()
    {
        return resourceName;
    }

    /**
     * Names the resource. When the name (after symbolic substitution) is a readable file, its
     * contents are read into this handler.
     */
    public void setResourceName(String name) throws VariableException
    {
        resourceName = name;
        if (name != null && name.trim().length() > 0) {
            String path;
            try {
                path = substituteSymbolics(name, true);
            }
            catch (Exception e) {
                path = name;
            }
            File f = (path == null) ? null : new File(path);
            if (f != null && f.isFile() && f.canRead()) {
                try {
                    data = Files.readAllBytes(f.toPath());
                    setOriginalFileName(f.getName());
                }
                catch (IOException e) {
                    throw new VariableException(e, new IString(CLASS, -1, "Unable to read file {0}.", path));
                }
            }
        }
        fireChangeEvent(CHANGED_RESOURCE_NAME);
    }

    public void getConfig(StringBuffer sb) throws VariableException
    {
        super.getConfig(sb);
        ConfigTags.append(sb, TAG_NAME, resourceName);
        if (data != null)
            ConfigTags.append(sb, TAG_DATA, Base64.getEncoder().encodeToString(data));
    }

    /** Sets the configuration; null or an empty text clears the contents. */
    public void setConfig(String config) throws VariableException
    {
        super.setConfig(config);
        resourceName = ConfigTags.get(TAG_NAME, config);
        String d = ConfigTags.get(TAG_DATA, config);
        try {
            data = (d == null) ? null : Base64.getDecoder().decode(d.trim());
        }
        catch (IllegalArgumentException e) {
            throw new VariableException(e, new IString(CLASS, -1, "Invalid inline data in the handler configuration."));
        }
        fireChangeEvent();
    }

    /** The configuration without the contents, and the contents as bytes. */
    public BinFormat getConfigBin() throws VariableException
    {
        StringBuffer sb = new StringBuffer();
        super.getConfig(sb);
        ConfigTags.append(sb, TAG_NAME, resourceName);
        return new BinFormat(sb.toString(), data);
    }

    public void setConfigBin(BinFormat binFormat) throws VariableException
    {
        String config = binFormat.getConfigString();
        super.setConfig(config);
        resourceName = ConfigTags.get(TAG_NAME, config);
        data = binFormat.getConfigBytes();
        fireChangeEvent();
    }

    public String getConfigDisplayString()
    {
        return (resourceName != null) ? resourceName : originalFileName;
    }

    public void remove()
    {
        data = null;
    }

    public boolean isParallelSafe()
    {
        return true;
    }

    public Object clone() throws CloneNotSupportedException
    {
        InlineDataHandler h = (InlineDataHandler)super.clone();
        h.data = (data == null) ? null : data.clone();
        return h;
    }
}
