package com.elranex.sdk.vars;

import com.elranex.sdk.metamodel.MetaModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Defines the file value interface. The system supports file variables that have a relationship with the 
 * files they point to. For example if a file moves the variable should be notified. The system also supports
 * cases where the file itself is embedded in a specific file format (a binding). In these cases the user
 * may see the name of the containing file and not the actual file it represents.
 * <p>
 * To support this the system defines two types of file names: 
 * <ul><li>The logical file name is the name that the main application uses to determine access to the file (open, close,
 * edit access, etc.).</li>
 * <li>The local file name is the name the processing engine associated with the component that uses
 * this file will use to access the file. For example WebSphere usually runs on a different system than the main application
 * and the file names that it will use will be based on the location of the WebSphere system, not on the main application system.
 * For local processing (desktop mode) local file names are the same as logical file names.</li></ul>
 * The main application manages file identity based on the logical file names. Therefore the main application should 
 * call setRawFileName and getResolvedFileName to specify what main application component is associated with this instance of this object. 
 * Processing engines should set/get ONLY the local file name. Logging and db access components need to handle both 
 * kinds of names where appropriate, but should ensure that when the data is restored, it is restored into the variable twice, once for each
 * name (done this way to support potential encoding differences between the two names and values).
 * <P>
 * <b>DO NOT USE THIS INTERFACE UNLESS YOU ARE SUPPORTING STORE/RESTORE</b>. THe highest level interface to know is 
 * Variable so that future versions of files can be supported with minimal source code changes for the client. The only reason this
 * interface exists is to support store and restore, which should not be done directly by the client anyway. if you must use this interface,
 * make sure you actually have a variable that is marked with a data type of file. If you have a file type like string
 * (for example) you will get an exception on this type, because your variable will not be storing data that supports it.
 * Storing data type information in a separate generic object allows the system to store away information that may not be around
 * in the current version but should still be retrievable when newer versions are loaded or read/written from the database.
 * An interface representing a pure file cannot be generified for this purpose, thus requiring interfaces where the data type information
 * is separate from the data value.
 */
public interface FileValueType extends Value 
{

    /** no command-line option.  @see #getToOption()  @see #setToOption(int) */
    public static final int OPTION_UNINITIALIZED        = 0x00000000;

    /** -i option to apply.  @see #getToOption()  @see #setToOption(int) */
    public static final int INPUT_OPTION_AUTO           = 0x00000005;

    /** -i option to apply with fixed filename.  @see #getToOption()  @see #setToOption(int) */
    public static final int INPUT_OPTION_FIXED_FILENAME  = 0x00000006;

    /** -o option to apply.  @see #getToOption()  @see #setToOption(int) */
    public static final int OUTPUT_OPTION_AUTO          = 0x0000000A;

    /** -o option to apply using file manager.  @see #getToOption()  @see #setToOption(int) */
    public static final int OUTPUT_OPTION_FILEMGR       = 0x0000000B;

    /** -o option to apply using location.  @see #getToOption()  @see #setToOption(int) */
    public static final int OUTPUT_OPTION_LOCATION      = 0x0000000C;

    /** Data type for text files */
    public static final String TYPE_TEXT      = "text/plain";
    /** Data type for binary files */
    public static final String TYPE_BINARY    = "application/octet-stream";

    /** File reader/writer encoding of Automatic Local */
    public static final String LOCAL_ENCODING = "(Automatic Local)";
    /**
     * This text stands for the absence of a file name. The brackets keep it distinct from an
     * ordinary name.
     */
    public static final String NO_FILE_NAME   = "[file]";

    // line ending constants
    public static final int LINE_ENDING_UNKNOWN = 0;
    /**
     * LINE_ENDING_UNKNOWN is 0, which is also the default of an int field that was never set.
     * LOCAL, UNIX and WINDOWS follow as 1 to 3, and these are the values used with
     * getReadWriteLineEnding and setReadWriteLineEnding.
     */
    public static final int LINE_ENDING_LOCAL   = 1;
    /**
     * Line endings and the OPTION_* values for setToOption are both plain ints, and both sets use
     * 0. The compiler will not catch one passed in place of the other.
     */
    public static final int LINE_ENDING_UNIX    = 2;
    public static final int LINE_ENDING_WINDOWS = 3;
    
    /**
     * Returns the local name of the file.
     * @return The name associated with a local copy of the file.
     */
    String getLocalFileName() throws VariableException;

    /**
     * 
     * @return the unresolved filename (symbolic filename)
     * @throws VariableException
     */
    String getRawFileName() throws VariableException;

    /**
     * Sets the raw file name. Use with caution. This value should be a raw
     * file name (likely the model file name stored in the VarMgr). This is
     * normally used by the VarMgr to finalize a variable after a file operation.
     * 
     * @param rawFileName name 
     * @exception VariableException
     */
    void setRawFileName(String rawFileName) throws VariableException;

    /**
     * Returns the file name that should be seen in the user interface.
     * <b>DO NOT USE</b> this as the LOCAL name. When in the client side, the
     * logical and local names are the same. But on other platforms, the logical name usually
     * represents the file in the location it comes from, while its local file name is restored from
     * that file and then written out elsewhere. Therefore both the local and logical names
     * are usually set to the same name, and both are shown in restore/store operations.
     * @return The resolved file name.
     * @exception VariableException
     * @exception SubstitutionException 
     */
    String getResolvedFileName() throws VariableException, SubstitutionException;

    /** Sets resolved file name. Use with caution.
     * <b> DO NOT USE THIS for the data object directly. 
     * Only IDL and VarMgr should call this directly. The resolved file name is supposed
     * to only be set by Variable. </b>
     * 
     * @param fileName 
     * @exception VariableException
     */
    void setResolvedFileName(String fileName) throws VariableException;

    /**
     * Sets the local file name.
     * <b>DO NOT USE THIS for file variables directly. 
     * Only IDL and VarMgr should call this directly. Only sims
     * or sim engine manipulation tracks should set file names.
     * 
     *@param fileName 
     * @exception VariableException
     */
    void setLocalFileName(String fileName) throws VariableException;

    /**
     * The file object represented by this file. Note that Java File is a 
     * class. Therefore this object is <b>ONLY USABLE ON THE CLIENT
     * SIDE</b>. You will <b>NOT</b> be able to use it in other situations.
     * 
     * @return the File reference correspondnig to the local copy of the file
     * @exception VariableException
     */
    File getLocalFile() throws VariableException;

    /**
     * Returns the data handler for this file particular file. If no handler 
     * has been supplied then the default file handler is returned.
     * 
     * @return the DataHandler associated with this file variable
     * @exception VariableException
     */
    DataHandler getHandler() throws VariableException;

    /**
     * Returns the meta model for the handler for this particular file. If no 
     * meta model for a handler has been supplied then the default file handler
     *  meta model will be returned.
     * 
     * @return the meta model associated with this file variable
     * @exception VariableException
     */
    MetaModel getHandlerType() throws VariableException;

    /**
     * Sets the meta model of the handler type.
     * 
     * @param ehm meta model associated with this file
     * @exception VariableException
     */
    void setHandlerType(MetaModel ehm) throws VariableException;

    /**
     * sets via string (from meta model).
     * 
     * @param handlerId string identifying the meta model (ID) of this file type
     * @exception VariableException
     */
    void setHandlerType(String handlerId) throws VariableException;

    /**
     * Sets the handler for this variable. MUST be consistent with the handler type.
     * @param handler DataHandler
     * @exception VariableException
     */
    void setHandler(DataHandler handler) throws VariableException;

    /**
     * Sets 'to option'.
     * @param optionValue
     * @exception VariableException
     */
    void setToOption(int optionValue) throws VariableException;

    /**
     * Returns 'to option'.
     * @return the 'to' value associated with this file variable.
     * @exception VariableException
     */
    int getToOption() throws VariableException;

    /**
     * Skip mapping file contents but still place in job dir.
     * @param skip 
     * @exception VariableException
     */
    public void setSkipZeroLenMapping(boolean skip) throws VariableException;

    /**
     * Skip mapping file contents but still place in job dir.
     * @return true of we should skip zero-length input files.
     * @exception VariableException
     */
    public boolean getSkipZeroLenMapping() throws VariableException;

    /**
     * Returns true if the file has been resolved to a file name
     * @return true if the file has an associated file name
     * @exception VariableException
     */
     boolean hasResolvedName() throws VariableException;

    /**
     * Returns true if the file variable has been used by a process as an output
     * value.
     * 
     * @return <code>true</code> if this variable has been used as an output value
     */
    boolean hasBeenUsedForOutput();

    /**
     * Sets the flag indicating if the file variable has been used by a process as an output
     * value.
     * 
     * @param value <code>true</code> if this variable has been used as an output value
     */
    void setBeenUsedForOutput(boolean value);

    /**
     * Sets the data encoding that should be used when reading data from the
     * underlying file, if it is a text file. This value is used by handlers
     * to compare sets of raw data and recover the actual data that should
     * be used by the engine via a String value object.
     * @param encoding String representation of encoding to use to access this file's
     * data
     * @exception VariableException
     */
    void setDataEncoding(String encoding) throws VariableException;

    /**
     * Sets the data encoding that should be used when reading data from the underlying file, 
     * if it is a text file. This value is used by applications to read/write data
     */
    void setReadWriteEncoding(String encoding) throws VariableException;

    /**
     * Sets the data type specified by this object. This is important
     * because it lets the server (VarMgr) know what kind of data to look for
     * from the attached process when loading the output for its file variables.
     * 
     * @param type
     * @exception VariableException
     */
    void setDataType(String type) throws VariableException;

    /**
     * Returns the data encoding value used for this file's data. This may include
     * platform-specific encodings like (Local) or (Automatic). Derived classes should
     * override this method to return one of the values from a list specific to each
     * platform (i.e. one list for the client, one for the engine, etc).
     * @return String representation of the encoding to use for the file data.
     * @exception VariableException
     */
    String getDataEncoding() throws VariableException;

    /**
     * Returns the data encoding for this underlying file. Unlike getDataEncoding,
     * The encoding returned by this call should be the file's encoding, and never
     * a platform-specific encoding (Local, Automatic, etc).
     * @return the encoding of this file as reported by the user interface.
     * @exception VariableException
     */
    String getRawDataEncoding() throws VariableException;

    /**
     * Returns the encoding to be used when reading or writing the file.
     */
    String getReadWriteEncoding() throws VariableException;

    /**
     * Returns raw encoding value as passed into setReadWriteEncoding.
     */
    String getRawReadWriteEncoding() throws VariableException;

    /**
     * Returns the data type set by this object. This is important
     * because it lets the server (VarMgr) know what kind of data to look for
     * from the attached process when loading the output for its file variables.
     * 
     * @return currently set data type (TYPE_TEXT or TYPE_BINARY)
     * @exception VariableException
     */
    String getDataType() throws VariableException;

    /**
     * Returns the line ending to be used when reading or writing the file.
     */
    int getReadWriteLineEnding();

    /**
     *  Permits the user to define the line ending when writing the file.
     *
     * @param option specifies the line ending type (LINE_ENDING_UNIX, LINE_ENDING_WINDOWS, etc)
     * @exception VariableException
     */
    void setReadWriteLineEnding(int option) throws VariableException;

    /**
     * Returns an output stream for the local file that is open for writing. 
     * This method will handle encoding issues for you as well depending on the user-specified encoding
     * type. EVEN SO, PLEASE USE THIS METHOD VERY CAREFULLY BECAUSE THIS OPENS UP THE 
     * POSSIBILTY FOR BUGS IN FUTURE VERSIONS OF THE SYSTEM WHERE THE FILE MAY BE SUPPORTED IN
     * A MORE EFFICIENT MANNER THAN JUST RUNNING THROUGH THESE CHARACTER-BASED METHODS.
     * Make sure you close this stream when you are done so it can be flushed
     * and any file handles associated with it can be freed. 
     * @return Stream that can be used for writing (NOT reading). 
     * @throws IOException 
     * @throws VariableException 
     */
    OutputStreamWriter getLocalFileWriter() throws VariableException, IOException;

    /** Returns an input stream for the local file that is open for reading. 
     * This method will handle encoding issues for you as well depending on the user-specified encoding
     * type. EVEN SO, PLEASE USE THIS METHOD VERY CAREFULLY BECAUSE THIS OPENS UP THE 
     * POSSIBILTY FOR BUGS IN FUTURE VERSIONS OF THE SYSTEM WHERE THE FILE MAY BE SUPPORTED IN
     * A MORE EFFICIENT MANNER THAN JUST RUNNING THROUGH THESE CHARACTER-BASED METHODS.
     * Make sure you close this stream when you are done so it can be flushed
     * and any file handles associated with it can be freed. 
     * @return Stream that can be used for reading (NOT writing). 
     * @throws IOException 
     * @throws VariableException 
     */
    InputStreamReader getLocalFileReader() throws VariableException, IOException;

}
