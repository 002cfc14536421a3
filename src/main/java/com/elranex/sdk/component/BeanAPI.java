package com.elranex.sdk.component;

import com.elranex.sdk.exception.SDKException;

import java.beans.PropertyChangeListener;

/**
 * Object-like interface extended by ComponentAPI and implemented by DefaultBeanAPI.
 * 
 * <p>A BeanAPI object imitates a JavaBean and its property interface.  A property is a 
 * named slot, and can be readable, writable, or both (defined in the implementation). 
 * Instead of accessing properties with set and get methods, you set or get one using 
 * this interface:   BeanAPI b = getBeanAPI();
 * b.set("PropertyName", value);
 * Object value = b.get("PropertyName");
 *
 * <p>Properties can be either simple or indexed, though most methods will support both. 
 * Indexed properties require an index when passed to most methods.
 * 
 * <p>Properties can be a Java primitive or Object type or an array thereof. Method names 
 * may or may not be overloaded so care must be used when calling methods.
 */


public interface BeanAPI {
   // ============================ Generic access to Properties
   public Object get(String propName) throws SDKException;
   /**
    * In DefaultBeanAPI the setter is chosen by the runtime class of value, so value must not be
    * null. A setter taking a primitive or supertype is found only by matching the name ignoring
    * case and the parameter count.
    */
   public void   set(String propName, Object value) throws SDKException;

   /**
    * In DefaultBeanAPI the parameter types come from each argument's runtime class, so args and
    * its elements must not be null. If no exact signature exists, the first public method whose
    * name matches ignoring case with args.length parameters is used.
    */
   public Object call(String methodName, Object[] args) throws SDKException;
   
   // ============================ Specific JavaBean PropertyChange interface
   /**
    * Adds a PropertyChangeListener to the listener list. The listener is
    * registered for all properties. The same listener object may be added more
    * than once, and will be called as many times as it is added. If listener is
    * null, no exception is thrown and no action is taken.
    */
   public void addPropertyChangeListener(java.beans.PropertyChangeListener listener);

   /**
    * Removes a PropertyChangeListener from the listener list. This removes
    * a PropertyChangeListener that was registered for all properties.
    * If listener was added more than once to the same event source, it 
    * will be notified one less time after being removed. If listener is
    * null, or was never added, no exception is thrown and no action is taken.
    */
   public void removePropertyChangeListener(java.beans.PropertyChangeListener listener);

   /**
    * Adds a PropertyChangeListener for a specific property. The listener will
    * be invoked only when a call on firePropertyChange names that specific
    * property. The same listener object may be added more than once. For each
    * property, the listener will be invoked the number of times it was added
    * for that property. If propertyName or listener is null, no exception is
    * thrown and no action is taken.
    */
   public void addPropertyChangeListener(String propertyName, java.beans.PropertyChangeListener listener);

   /**
    * Removes a PropertyChangeListener for a specific property.
    * If listener was added more than once to the same event source for the
    * specified property, it will be notified one less time after being
    * removed. If propertyName is null, no exception is thrown and no action is
    * taken. If listener is null, or was never added for the specified property,
    * no exception is thrown and no action is taken.
    */
   public void removePropertyChangeListener(String propertyName, java.beans.PropertyChangeListener listener);

   // ============================ Enhanced Property access interface

   /** Returns the member of the property {@code propName} identified by the String
    *  {@code index}. */
   public Object  get(String propName, String index) throws SDKException;
   
   /** Returns the member of the property {@code propName} found at {@code index}. */
   public Object  get(String propName, int index) throws SDKException, IndexOutOfBoundsException;

   /** Sets the member of the given {@code propName} specified by the String {@code index}
    *  to the specified {@code value}. */
   public void   set(String propName, String index, Object value) throws SDKException;

   /** Sets the member of the given {@code propName} specified by the numeric {@code index}
    *  to the specified {@code value}. */
   public void   set(String propName, int index, Object value) throws SDKException;

   /** Adds the specified {@code value} as another element of the {@code propName} array. */
   public void   add(String propName, Object value) throws SDKException;
   
   // convenience methods
   public int     getInt(String propName) throws SDKException;
   /**
    * DefaultBeanAPI casts get(propName) to Number and converts it, so any numeric property works
    * and a wider value is narrowed. A non-numeric value gives ClassCastException.
    */
   public long    getLong(String propName) throws SDKException;
   public double  getDouble(String propName) throws SDKException;
   public boolean getBoolean(String propName) throws SDKException;
   /**
    * Same as getBoolean in DefaultBeanAPI. It still looks for a get<Prop> method, not is<Prop>.
    */
   public boolean is(String propName) throws SDKException;
   public String  getString(String propName) throws SDKException;
   /**
    * The value is cast to Object[], so a primitive array property gives ClassCastException.
    */
   public Object[]  getArray(String propName) throws SDKException;
   
   /**
    * These overloads look for a setter whose declared parameter is the primitive type. set(String,
    * Object) with an Integer looks for an Integer parameter first.
    */
   public void   set(String propName, int value) throws SDKException;
   public void   set(String propName, long value) throws SDKException;
   public void   set(String propName, double value) throws SDKException;
   public void   set(String propName, boolean value) throws SDKException;
   public void   set(String propName, String value) throws SDKException;
   
   /**
    * Shorthands for call(methodName, Object[]). With no argument, a method with no parameters is
    * looked up.
    */
   public Object call(String methodName) throws SDKException;
   public Object call(String methodName, Object arg) throws SDKException;
   public Object call(String methodName, Object arg1, Object arg2) throws SDKException;
}
