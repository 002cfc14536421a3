package com.elranex.sdk.vars;

import com.elranex.sdk.model.SystemExtension;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Loads and saves the content of the file data type.
 *
 */
public interface DataHandler extends Cloneable, Serializable, SystemExtension {

    /** Flag value indicating that resource name has changed */
    public static final int CHANGED_RESOURCE_NAME = 1;

    /**
     * Returns an output stream for the file content.
     * This method may be called only once during the execution of an analysis.
     * @throws VariableException if error
     * @return an output stream for the file content.
     */
    OutputStream getOutputStream() throws VariableException;

    /**
     * Returns an input stream for the file content.  
     * 
     * @throws VariableException if error
     * @return an input stream for the file content
     */
    InputStream getInputStream() throws VariableException;

    /**
     * Returns the configuration string.
     * 
     * @param sb the string buffer into which the config string is stored.
     * @throws VariableException if error
     */
    void getConfig(StringBuffer sb) throws VariableException;

    /**
     * Returns the configuration in the form it can be saved to a binary format.
     * 
     * @return the configuration in the form it can be saved to a binary format.
     * @throws VariableException if error
     */
    BinFormat getConfigBin() throws VariableException;

    /**
     * Sets the configuration in the binary form.
     * 
     * @param binFormat the configuration in the binary form.
     * @throws VariableException if error
     */
    void setConfigBin(BinFormat binFormat) throws VariableException;
    
    /**
     * Sets the configuration.
     * An exception will be thrown in case the configuration string is invalid.
     * @param config the configuration string, valid values as produced by the DataHandler
     * @throws VariableException if error
     */
    void setConfig(String config) throws VariableException;

    /**
     * Clones
     * 
     * @throws CloneNotSupportedException if clone is not supported.
     * @return a clone of DataHandler
     */
    Object clone() throws CloneNotSupportedException;

    /** 
     * Returns the configuration for display.
     * 
     * @return the configuration for display.
     */
    String getConfigDisplayString();


    /**
     * Returns the resource name.
     *  
     * @return the resource name or null if none is available
     */
    String getResourceName();
    
    /**
     * Sets the resource name.  
     * Valid only if the resource has already been assigned a name.
     * 
     * @param resourceName name to be assigned to the file
     * @throws VariableException if error 
     */
    void setResourceName(String resourceName) throws VariableException;

    /**
     * Sets resource hint into the handler.
     * The resource hint is a short string describing the resource, like a file name, a url.
     * It gets displayed in places like variable viewer or output editor.
     * This method can be called multiple times during the life of the handler.
     * @param resourceHint hint to be associated with the resource. 
     * @throws VariableException if error 
     */
    void setResourceHint(String resourceHint) throws VariableException;

    /**
     * Removes the data from its storage location.
     * @throws VariableException if error
     */
    void remove() throws VariableException;

    /**
     * Indicates whether the output handler supports parallel execution.
     * In general, custom handlers do not support parallel operation.
     * However, built-in file handlers do and return true.
     * @return true if output handler can be used in parallel models or studies
     * @throws VariableException if error
     */
    boolean isParallelSafe() throws VariableException;
 
    
    /**
     * Tells the handler when it has changed.
     * @throws VariableException if error 
     */
    void dataChanged() throws VariableException;
    
    /**
     * Add change listener.
     * @param listener listener to be added.
     */
    void addChangeListener(ChangeListener listener);

    /**
     * Removes change listener.
     * @param listener listener to remove
     */
    void removeChangeListener(ChangeListener listener);

    
    /**
     * Returns the file size.
     * @return the file size in bytes
     * @throws VariableException if err
     * @throws VarUnsupportedOperationException if operation not supported
     */
    long getFileSize() throws VariableException, VarUnsupportedOperationException;
    
    /**
     * Returns file handle corresponding to the configured name if supported.
     * @return file handle
     * @throws VariableException if error
     */
    File getFile() throws VariableException;
    
    /**
     * Returns the originally configured filename
     * @return the file name
     * @throws VariableException if error
     */
    String getOriginalFileName() throws VariableException;

    /**
     * Sets the originally configured filename
     * @param fileName filename to be set
     * @throws VariableException if error
     */
    void setOriginalFileName(String fileName) throws VariableException;
    
    /**
     * Sets flag indicating whether to save the content of the file to the database at the end of analysis.
     * @param saveToDB if true, the file will be uploaded to the IGP database, else it will not.
     * @throws VariableException if error
     */
    void setSaveToDB(boolean saveToDB) throws VariableException;

    /**
     * Gets flag indicating whether to save the content of the file to the database at the end of analysis.
     * @return if true, the file will be uploaded to the IGP database, else it will not.
     * @throws VariableException if error
     */
    boolean isSaveToDB() throws VariableException;
    

    /**
     * Returns the digital signature of the data handler.  
     * @return the digital signature value for the data handler    
     * @throws VariableException if operation not supported
     */
     public int getDigitalSignature() throws VariableException;

     
    
    
    //--------------------------------------------------------------------------
    /** 
     * Callback for notification of DataHandler changes.
     */
    public interface ChangeListener {
        
        /**
         * Property change callback
         * @param changeType the type of change for the DataHandler
         * @throws VariableException if error occurred during callback
         */
        public void dataHandlerConfigChanged(int changeType) throws VariableException;
    }

    
    //--------------------------------------------------------------------------
    /**
     * Binary format of the DataHandler state.
     * Any bytes, string, or both can be returned. 
     */
    public static class BinFormat {
        
        //----------------------------------------------------------------------
        /**
         * Constructor.
         * @param strData string portion of the bin data. Can be null.
         * @param binData binary portion of the bin data. Can be null.
         */
        public BinFormat(String strData, byte[] binData){
            // Either part may be null. Both are stored as given; the byte array is not copied, so
            // later changes made by the caller show through.
            configString_ = strData;
            configBytes_ = binData;         
        }

        //----------------------------------------------------------------------
        /**
         * Returns the string portion of the bin data.
         * @return the string portion of the bin data.
         */
        public String getConfigString(){
            // Null when the object was constructed with a null string.
            return configString_;
        }
        
        //----------------------------------------------------------------------
        /**
         * Returns the byte[] portion of the bin data.
         * @return the byte[] portion of the bin data.
         */
        public byte[] getConfigBytes(){
            // Returns the stored array itself, so writes by the caller change this object's state.
            return configBytes_;
        }

        /**
         * Assigned only in the constructor; the class has no setters.
         */
        private String configString_;
        private byte[] configBytes_;
    }
        
}
