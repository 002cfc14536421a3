package com.elranex.sdk.frapi;

import com.elranex.sdk.frapi.exception.ResultException;

/**
 * Adds the calls that start synchronous or asynchronous delivery of results to the inherited
 * ResultProvider contract.
 */
public interface ResultRequestMgr extends ResultProvider
{
     /**
      * Request the results of the specified job and specified
      * components {for synchronous delivery}.
      *
      * @throws ResultException
      */
      public void getSynchronousResults() throws ResultException;
      
     /**
      * Request the results asynchronously of this job and specified components.
      *
      * @throws ResultException
      */
      public void getAsynchronousResults() throws ResultException;
}
