package com.elranex.sdk.frapi.event;

import com.elranex.sdk.frapi.exception.ResultException;

public interface ResultListener {

    /**
     * Called to notify listener of new rows available in the rowDescriptors
     * collection.
     */
    public void resultEvent(ResultEvent e) throws ResultException ;
    
    /**
     * Receives completion notices for whole results or single work items, as set by the
     * ResultStatusEvent status type.
     */
    public void resultStatusEvent(ResultStatusEvent e) throws ResultException;

    public void resultSetStructureChanged() throws ResultException;
    
    /* This method is used to determine whether the result listener is
     * a listener from the swing tool.
     */
    public boolean isSwingListener() throws ResultException;
    
}
