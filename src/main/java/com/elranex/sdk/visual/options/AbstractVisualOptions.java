package com.elranex.sdk.visual.options;

import com.elranex.sdk.visual.VisualOptions;

/**
 * This interface defines API accessible to automatons to set default visual options.
 **/
public interface AbstractVisualOptions
    extends VisualOptions
{
    /**
     * Set a visual property in the form of a key/value paired string.
     */
    public void setGenericOption(String key, String value);
    
    /**
     * Throws when the key was never set, so call existGenericOption first to avoid the exception.
     */
    public String getGenericOption(String key) throws OptionNotSetException;
    
    /**
     * Returns true only if the single-value key is present.
     */
    public boolean existGenericOption(String key);
    
    public void    removeGenericOption  (String key);
    
    /**
     * Set an array of generic string options in the form of a key/value paired string.
     */
    public void setGenericArrayOption(String key, String[] value);
    
    /**
     * Obtain the array of generic string options stored under the given key.
     * */
    public String[] getGenericArrayOption(String key) throws OptionNotSetException;
    
    /**
     * Counterpart of existGenericOption for keys set through setGenericArrayOption.
     */
    public boolean existGenericArrayOption(String key);
    
    public void    removeGenericArrayOption  (String key);    
}
