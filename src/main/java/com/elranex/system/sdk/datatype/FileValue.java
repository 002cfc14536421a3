/*
 * Keeps the description of a file used as a variable value: its names, the data handler that
 * reaches its contents, and options for encoding, data type and line ending. Names fall back in a
 * chain: the local name falls back to the handler's file and then to the resolved name, which
 * falls back to the raw name or the handler's resource name with symbolics substituted. store
 * writes the state as tagged text and restore reads it back; setValue(String) accepts either that
 * form or a plain file name. Methods that replace the value as a whole take a copy first and fire
 * a change event with it afterward; the plain field setters do not.
 */
package com.elranex.system.sdk.datatype;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.vars.AbstractValue;
import com.elranex.sdk.vars.DataHandler;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.FileUtil;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.SubstitutionException;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarInvalidValueException;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.version.Version;
import com.elranex.system.sdk.handler.ConfigTags;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * The value of the data type com.elranex.datatype.File. It holds the names of the file
 * (raw, possibly symbolic; resolved; local), the data handler that reads and writes the
 * contents (by default com.elranex.plugin.DataHandlerInline), and the options of the
 * file: command option, data type (text or binary), encodings and line ending.
 * <p>
 * The stored form is a tagged text: <code>&lt;fName&gt;</code> raw name,
 * <code>&lt;fResolved&gt;</code>, <code>&lt;fLocal&gt;</code>, <code>&lt;fHandler&gt;</code> handler
 * meta-model, <code>&lt;fConfig&gt;</code> handler configuration, <code>&lt;fOpt&gt;</code>,
 * <code>&lt;fType&gt;</code>, <code>&lt;fEnc&gt;</code>, <code>&lt;fRWEnc&gt;</code>,
 * <code>&lt;fEOL&gt;</code>, <code>&lt;fSkip&gt;</code>.
 */
public class FileValue extends AbstractValue implements FileValueType
{
    static final long serialVersionUID = 1L;

    private static final transient Class CLASS = FileValue.class;

    /**
     * The name as set, possibly with symbolic parts; setting it through setRawFileName or setValue
     * clears resolvedFileName so the next lookup derives it again.
     */
    private String rawFileName;
    private String resolvedFileName;
    private String localFileName;
    /**
     * Created lazily by getHandler as an inline handler when none is set; store, clone and equals
     * see null until then.
     */
    private DataHandler handler;
    private int toOption = OPTION_UNINITIALIZED;
    private boolean skipZeroLenMapping;
    /**
     * Transient and left out of store and assignFrom, so it survives neither Java serialization
     * nor copying between values.
     */
    private transient boolean usedForOutput;
    private String dataEncoding;
    private String readWriteEncoding;
    private String dataType = TYPE_TEXT;
    private int lineEnding = LINE_ENDING_UNKNOWN;

    public FileValue()
    {
    }

    // ------------------------------------------------------------------ names

    public String getRawFileName()
    {
        return rawFileName;
    }

    public void setRawFileName(String rawFileName) throws VariableException
    {
        Value old = copy();
        this.rawFileName = rawFileName;
        // Without clearing this, getResolvedFileName would keep returning the name resolved from
        // the old raw name. Unlike setValue(String), the handler's resource name is left as it is.
        this.resolvedFileName = null;
        changed(old);
    }

    /**
     * Returns the resolved name if one was set, else the raw name (or the handler's resource
     * name) with its symbolic parts substituted.
     */
    public String getResolvedFileName() throws VariableException, SubstitutionException
    {
        if (resolvedFileName != null && resolvedFileName.length() > 0)
            return resolvedFileName;
        // Example: with a null raw name and a handler whose resource name is non-empty, that
        // resource name is substituted and returned; a null or empty name is returned as it is,
        // without substitution.
        String name = rawFileName;
        if ((name == null || name.length() == 0) && handler != null)
            name = handler.getResourceName();
        if (name == null || name.length() == 0)
            return name;
        return FileUtil.substituteSymbolics(name, true);
    }

    public void setResolvedFileName(String fileName)
    {
        this.resolvedFileName = fileName;
    }

    public boolean hasResolvedName() throws VariableException
    {
        try {
            // A name whose substitution fails counts as no name rather than an error.
            String n = getResolvedFileName();
            return n != null && n.length() > 0;
        }
        catch (SubstitutionException e) {
            return false;
        }
    }

    /**
     * Returns the local name if one was set, else the path of the handler's file, else the
     * resolved name.
     */
    public String getLocalFileName() throws VariableException
    {
        if (localFileName != null && localFileName.length() > 0)
            return localFileName;
        // The handler's file takes precedence over the resolved name; substitution is tried only
        // when there is no handler or it has no file.
        if (handler != null) {
            File f = handler.getFile();
            if (f != null)
                return f.getPath();
        }
        try {
            return getResolvedFileName();
        }
        catch (SubstitutionException e) {
            // When substitution fails the raw name is returned unsubstituted, so callers never see
            // a SubstitutionException from here.
            return rawFileName;
        }
    }

    public void setLocalFileName(String fileName)
    {
        this.localFileName = fileName;
    }

    public File getLocalFile() throws VariableException
    {
        String n = getLocalFileName();
        if (n != null && n.length() > 0)
            return new File(n);
        // Reached only when no name at all was found; the handler is asked again here, which may
        // still give null.
        return (handler == null) ? null : handler.getFile();
    }

    // ------------------------------------------------------------------ handler

    /** Returns the handler; a new inline handler when none was set. */
    public DataHandler getHandler() throws VariableException
    {
        if (handler == null)
            handler = createHandler(EsiTypes.INLINE_HANDLER);
        return handler;
    }

    private static DataHandler createHandler(String handlerId) throws VariableException
    {
        try {
            // The handler is found through its meta-model id; a failed lookup becomes a
            // VariableException naming the id.
            return createHandler(MetaModelManager.instance().lookupMetaModel(handlerId));
        }
        catch (MetaModelException e) {
            throw new VariableException(e, new IString(CLASS, -1, "Data handler {0} not found.", handlerId));
        }
    }

    private static DataHandler createHandler(MetaModel mm) throws VariableException
    {
        try {
            // A meta-model without a DataHandler runtime class gives null, which is turned into an
            // error rather than returned.
            DataHandler h = (DataHandler)mm.getRuntimeClassInstance(DataHandler.class);
            if (h == null)
                throw new VariableException(new IString(CLASS, -1,
                    "Meta-model {0} has no data handler class.", mm.getName()));
            return h;
        }
        catch (MetaModelException e) {
            throw new VariableException(e, new IString(CLASS, -1,
                "Unable to create the data handler of {0}.", mm.getName()));
        }
    }

    public MetaModel getHandlerType() throws VariableException
    {
        try {
            return getHandler().getMetaModel();
        }
        catch (MetaModelException e) {
            throw new VariableException(e);
        }
    }

    /** Replaces the handler by a new one of the given meta-model. */
    public void setHandlerType(MetaModel ehm) throws VariableException
    {
        // The old handler and its configuration are dropped; the new one comes fresh from the
        // meta-model and carries none of the old settings.
        setHandler(createHandler(ehm));
    }

    public void setHandlerType(String handlerId) throws VariableException
    {
        setHandler(createHandler(handlerId));
    }

    public void setHandler(DataHandler handler)
    {
        this.handler = handler;
    }

    // ------------------------------------------------------------------ options

    public void setToOption(int optionValue)
    {
        this.toOption = optionValue;
    }

    public int getToOption()
    {
        return toOption;
    }

    public void setSkipZeroLenMapping(boolean skip)
    {
        this.skipZeroLenMapping = skip;
    }

    public boolean getSkipZeroLenMapping()
    {
        return skipZeroLenMapping;
    }

    public boolean hasBeenUsedForOutput()
    {
        return usedForOutput;
    }

    public void setBeenUsedForOutput(boolean value)
    {
        this.usedForOutput = value;
    }

    public void setDataEncoding(String encoding)
    {
        this.dataEncoding = encoding;
    }

    public void setReadWriteEncoding(String encoding)
    {
        this.readWriteEncoding = encoding;
    }

    public void setDataType(String type)
    {
        this.dataType = type;
    }

    /** Returns the data encoding; the local encoding when none (or "Automatic Local") is set. */
    public String getDataEncoding()
    {
        // Null, empty and the LOCAL_ENCODING constant all map to the platform default charset
        // name; getRawDataEncoding returns exactly what was set.
        return isLocal(dataEncoding) ? Charset.defaultCharset().name() : dataEncoding;
    }

    public String getRawDataEncoding()
    {
        return dataEncoding;
    }

    /** Returns the read/write encoding; the local encoding when none (or "Automatic Local") is set. */
    public String getReadWriteEncoding()
    {
        return isLocal(readWriteEncoding) ? Charset.defaultCharset().name() : readWriteEncoding;
    }

    public String getRawReadWriteEncoding()
    {
        return readWriteEncoding;
    }

    private static boolean isLocal(String enc)
    {
        return enc == null || enc.length() == 0 || LOCAL_ENCODING.equals(enc);
    }

    public String getDataType()
    {
        return dataType;
    }

    public int getReadWriteLineEnding()
    {
        return lineEnding;
    }

    public void setReadWriteLineEnding(int option) throws VariableException
    {
        // Only values from LINE_ENDING_UNKNOWN to LINE_ENDING_WINDOWS inclusive are accepted; a
        // refused value leaves the field unchanged.
        if (option < LINE_ENDING_UNKNOWN || option > LINE_ENDING_WINDOWS)
            throw new VarInvalidValueException(new IString(CLASS, -1, "Unknown line ending {0}.", Integer.valueOf(option)));
        this.lineEnding = option;
    }

    // ------------------------------------------------------------------ local file access

    /**
     * Returns a writer of the local file in the read/write encoding. With the Windows line
     * ending (or the local one on Windows) each "\n" not preceded by "\r" is written as "\r\n".
     */
    public OutputStreamWriter getLocalFileWriter() throws VariableException, IOException
    {
        File f = getLocalFile();
        if (f == null)
            throw new VariableException(new IString(CLASS, -1, "The file value has no local file."));
        // LINE_ENDING_LOCAL writes CRLF only where the platform line separator is "\r\n"; every
        // other setting writes the text as given.
        boolean crlf = lineEnding == LINE_ENDING_WINDOWS
            || (lineEnding == LINE_ENDING_LOCAL && "\r\n".equals(System.lineSeparator()));
        // The stream is opened before the writer is made, so it has to be closed by hand if making
        // the writer fails.
        OutputStream out = new FileOutputStream(f);
        try {
            if (!crlf)
                return new OutputStreamWriter(out, getReadWriteEncoding());
            return new OutputStreamWriter(out, getReadWriteEncoding()) {
                // The last char written; it persists across calls, so a "\r" ending one write and
                // a "\n" starting the next do not get a second "\r".
                private char last;

                public void write(int c) throws IOException
                {
                    // Example: writing "a\nb\r\n" gives "a\r\nb\r\n": the lone "\n" gains a "\r"
                    // and the existing pair is kept.
                    if (c == '\n' && last != '\r')
                        super.write('\r');
                    super.write(c);
                    last = (char)c;
                }

                public void write(char[] cbuf, int off, int len) throws IOException
                {
                    // The bulk methods feed each char through write(int) so none bypass the check;
                    // Writer.write(String) and write(char[]) end up in these overrides as well.
                    for (int i = 0; i < len; i++)
                        write(cbuf[off + i]);
                }

                public void write(String str, int off, int len) throws IOException
                {
                    for (int i = 0; i < len; i++)
                        write(str.charAt(off + i));
                }
            };
        }
        catch (IOException e) {
            // An unknown encoding name throws UnsupportedEncodingException, which is an
            // IOException; the open stream is closed before it is rethrown.
            try {
                out.close();
            }
            catch (IOException ignored) {
            }
            throw e;
        }
    }

    public InputStreamReader getLocalFileReader() throws VariableException, IOException
    {
        File f = getLocalFile();
        if (f == null)
            throw new VariableException(new IString(CLASS, -1, "The file value has no local file."));
        FileInputStream in = new FileInputStream(f);
        try {
            return new InputStreamReader(in, getReadWriteEncoding());
        }
        catch (IOException e) {
            // As in getLocalFileWriter, an unsupported encoding closes the open stream before the
            // exception passes on.
            try {
                in.close();
            }
            catch (IOException ignored) {
            }
            throw e;
        }
    }

    // ------------------------------------------------------------------ Value

    private Value copy()
    {
        try {
            // clone gives the copy its own handler clone, so the old value passed to listeners is
            // not affected by later handler changes.
            return (Value)clone();
        }
        catch (CloneNotSupportedException e) {
            // With no clone there is no old value, and changed then fires no event.
            return null;
        }
    }

    private void changed(Value old) throws VariableException
    {
        if (old != null)
            fireValueChangeEvent(old);
    }

    public String store() throws VariableException
    {
        StringBuffer sb = new StringBuffer();
        ConfigTags.append(sb, "fName", rawFileName);
        ConfigTags.append(sb, "fResolved", resolvedFileName);
        ConfigTags.append(sb, "fLocal", localFileName);
        // The handler and its configuration are written only when a handler exists; testing the
        // field rather than calling getHandler keeps store from creating one.
        if (handler != null) {
            MetaModel mm = getHandlerType();
            ConfigTags.append(sb, "fHandler", (mm == null) ? null : mm.getName());
            StringBuffer cfg = new StringBuffer();
            handler.getConfig(cfg);
            ConfigTags.append(sb, "fConfig", cfg.toString());
        }
        ConfigTags.append(sb, "fOpt", String.valueOf(toOption));
        ConfigTags.append(sb, "fType", dataType);
        ConfigTags.append(sb, "fEnc", dataEncoding);
        ConfigTags.append(sb, "fRWEnc", readWriteEncoding);
        ConfigTags.append(sb, "fEOL", String.valueOf(lineEnding));
        // fSkip is written only when true; restore treats its absence as false.
        if (skipZeroLenMapping)
            ConfigTags.append(sb, "fSkip", "true");
        return sb.toString();
    }

    public void restore(Version version, String s) throws VariableException
    {
        Value old = copy();
        rawFileName = ConfigTags.get("fName", s);
        resolvedFileName = ConfigTags.get("fResolved", s);
        localFileName = ConfigTags.get("fLocal", s);
        String h = ConfigTags.get("fHandler", s);
        // Cleared first so a stored form without fHandler leaves no handler from before; fConfig
        // is applied only to a handler created from fHandler.
        handler = null;
        if (h != null) {
            handler = createHandler(h);
            handler.setConfig(ConfigTags.get("fConfig", s));
        }
        // parseInt falls back to the given default on null or non-numeric text, so an absent fOpt
        // gives OPTION_UNINITIALIZED and an absent fEOL gives LINE_ENDING_UNKNOWN.
        toOption = parseInt(ConfigTags.get("fOpt", s), OPTION_UNINITIALIZED);
        String t = ConfigTags.get("fType", s);
        // A null type read back becomes TYPE_TEXT, the same default the field starts with.
        dataType = (t == null) ? TYPE_TEXT : t;
        dataEncoding = ConfigTags.get("fEnc", s);
        readWriteEncoding = ConfigTags.get("fRWEnc", s);
        lineEnding = parseInt(ConfigTags.get("fEOL", s), LINE_ENDING_UNKNOWN);
        skipZeroLenMapping = "true".equals(ConfigTags.get("fSkip", s));
        changed(old);
    }

    private static int parseInt(String s, int def)
    {
        try {
            return (s == null) ? def : Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e) {
            return def;
        }
    }

    public Object[] storeBinTypes()
    {
        return new Object[] { String.class.getName() };
    }

    /**
     * A stored form (starting with a tag) is restored; any other text names the file: it
     * becomes the raw name and the handler's resource name.
     */
    public void setValue(String stringVal) throws VariableException
    {
        // Any text starting with "<f" is read as a stored form, so a plain file name beginning
        // with "<f" is restored rather than used as a name.
        if (stringVal != null && stringVal.startsWith("<f")) {
            restore(Version.LATEST, stringVal);
            return;
        }
        Value old = copy();
        rawFileName = stringVal;
        resolvedFileName = null;
        // getHandler creates an inline handler if none exists, so setting a name always leaves a
        // handler whose resource name matches rawFileName.
        getHandler().setResourceName(stringVal);
        changed(old);
    }

    public void setValue(Object objVal) throws VariableException
    {
        // A Value is copied through assignFrom, a File by its path, and anything else by its
        // toString, with null passing on as a null name.
        if (objVal instanceof Value)
            assignFrom((Value)objVal);
        else if (objVal instanceof File)
            setValue(((File)objVal).getPath());
        else
            setValue((objVal == null) ? null : objVal.toString());
    }

    public Object getAsObject() throws VariableException
    {
        // Gives a File, or null when neither a name nor a handler file is found.
        return getLocalFile();
    }

    public void assignFrom(Value item) throws VariableException
    {
        if (item instanceof FileValue) {
            FileValue f = (FileValue)item;
            Value old = copy();
            rawFileName = f.rawFileName;
            resolvedFileName = f.resolvedFileName;
            localFileName = f.localFileName;
            try {
                // The handler is cloned so the two values do not share one handler and its
                // configuration.
                handler = (f.handler == null) ? null : (DataHandler)f.handler.clone();
            }
            catch (CloneNotSupportedException e) {
                throw new VariableException(e, new IString(CLASS, -1, "Cannot copy the data handler."));
            }
            toOption = f.toOption;
            skipZeroLenMapping = f.skipZeroLenMapping;
            dataEncoding = f.dataEncoding;
            readWriteEncoding = f.readWriteEncoding;
            dataType = f.dataType;
            lineEnding = f.lineEnding;
            changed(old);
        }
        else if (item != null) {
            // Other values are taken by their text, which goes through setValue(String) as either
            // a stored form or a name; a null item changes nothing.
            setValue(item.getAsString());
        }
    }

    public void setDefaultValue() throws VariableException
    {
        Value old = copy();
        rawFileName = null;
        resolvedFileName = null;
        localFileName = null;
        handler = null;
        toOption = OPTION_UNINITIALIZED;
        skipZeroLenMapping = false;
        dataEncoding = null;
        readWriteEncoding = null;
        dataType = TYPE_TEXT;
        lineEnding = LINE_ENDING_UNKNOWN;
        changed(old);
    }

    public boolean isNumericallyRepresentable()
    {
        return false;
    }

    public Object clone() throws CloneNotSupportedException
    {
        FileValue f = (FileValue)super.clone();
        // The handler is replaced by its own clone so the copy does not share it with this value.
        if (handler != null)
            f.handler = (DataHandler)handler.clone();
        return f;
    }

    /** Orders file values by raw file name. */
    public int compareTo(Object o)
    {
        // Null raw names, and objects that are not FileValues, compare as "", so they sort before
        // any non-empty name.
        String a = (rawFileName == null) ? "" : rawFileName;
        String b = (o instanceof FileValue && ((FileValue)o).rawFileName != null) ? ((FileValue)o).rawFileName : "";
        return a.compareTo(b);
    }

    /** File values are equal when their stored forms are. */
    public boolean equals(Object o)
    {
        if (!(o instanceof FileValue))
            return false;
        try {
            // Comparing stored forms covers every stored field, handler configuration included; if
            // either store fails, the values count as unequal.
            return store().equals(((FileValue)o).store());
        }
        catch (VariableException e) {
            return false;
        }
    }

    public int hashCode()
    {
        // Uses only the raw name, which store includes, so values equal by store also have equal
        // hash codes.
        return (rawFileName == null) ? 0 : rawFileName.hashCode();
    }
}
