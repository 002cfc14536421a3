package com.elranex.sdk.component;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.runtime.RuntimeEnv;

/**
 * ComponentAPI is the BeanAPI used to access the properties of a Component.
 */
public interface ComponentAPI extends BeanAPI {
   /**
    * Call one initialize before use. DefaultComponentAPI reads from the component when set,
    * otherwise from the runtime environment.
    */
   public void   initialize(DtComponent dtComp) throws SDKException;
   public void   initialize(RuntimeEnv runEnv) throws SDKException;
   public void   apply() throws SDKException;
   
   public String getString(String index, String key) throws SDKException;
   public void set(String typename, String[] keys, String[] dependkeys) throws SDKException;
}
