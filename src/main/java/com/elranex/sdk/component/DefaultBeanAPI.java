/*
 * Maps property names and method names onto reflective calls against one target object, the bean.
 * Property access builds a method name from an action prefix ("get", "set", "add") plus the
 * property name with its first letter upper-cased, looks it up by exact parameter types, and
 * otherwise takes a public method whose name matches ignoring case and whose parameter count is
 * the same. invoke then runs the method on the bean and wraps reflection failures in SDKException.
 * Listener registration and fireChange only act when the API wraps itself through the protected
 * constructor; wrapping another object leaves pcs null, so those calls do nothing.
 */
package com.elranex.sdk.component;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.SDKException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * BeanAPI implementation that accesses properties and methods of a bean through reflection.
 */
public class DefaultBeanAPI implements BeanAPI {
   /**
    * Owner class passed to each IString message built in this class.
    */
   private static final transient Class CLASS = DefaultBeanAPI.class;

   /**
    * Class searched for methods; always the runtime class of bean, fixed by the constructor.
    */
   protected final Class clazz;
   protected final Object bean;

   /**
    * Null when another object is wrapped, which is why each listener method and fireChange checks
    * it first.
    */
   protected final PropertyChangeSupport pcs;

   /**
    * For subclasses whose own getters and setters are the properties: reflection runs against the
    * subclass's runtime class, and change events can be fired.
    */
   protected DefaultBeanAPI() {
      bean   = this;
      clazz  = this.getClass();
      pcs    = new PropertyChangeSupport(this);
   }

   /**
    * A null object throws NullPointerException at getClass(); no PropertyChangeSupport is created,
    * so no change events are delivered.
    */
   public DefaultBeanAPI(Object object) {
      bean  = object;
      clazz = object.getClass();
      pcs   = null;
   }

   // ==================== BeanAPI PropertyChange methods  ================

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (pcs != null) {
           pcs.addPropertyChangeListener(listener);
        }
    }

    public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        if (pcs != null) {
           pcs.addPropertyChangeListener(propertyName, listener);
        }
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (pcs != null) {
           pcs.removePropertyChangeListener(listener);
        }
    }

    public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        if (pcs != null) {
           pcs.removePropertyChangeListener(propertyName, listener);
        }
    }

    /**
     * PropertyChangeSupport sends no event when oldValue and newValue are equal and non-null.
     */
    protected void fireChange(String propertyName, Object oldValue, Object newValue) {
       if (pcs != null) {
          pcs.firePropertyChange(propertyName, oldValue, newValue);
       }
    }

   // ==================== Invoking other objects through explicit methods and through
   // the BeanAPI interface
    
   protected Object invoke(Method method, Object[] args) throws SDKException {
      Object result = null;

      try {
         // A null args array is accepted by Method.invoke for a method that takes no parameters.
         result = method.invoke(bean, args);
      } catch (IllegalAccessException e) {
         throw new SDKException(e,
            new IString(CLASS, 60805,
            "Unable to call method {0} of object {1}: {2}",
            method.getName(), clazz.getName(), e.toString()));
      } catch (IllegalArgumentException e) {
         // Reached, for example, when the fallback lookup picked a method with the right parameter
         // count but parameter types the arguments do not fit.
         throw new SDKException(e,
            new IString(CLASS, 46173,
            "Incorrect arguments calling method {0} of object {1}: {2}",
            method.getName(), clazz.getName(), e.toString()));
      } catch (InvocationTargetException e) {
         // Unwraps the exception thrown by the called method so the message shows its own error;
         // the wrapper itself is used if it has no cause.
         Throwable cause = e.getCause();
         if (cause==null) cause=e;
         throw new SDKException(cause,
            new IString(CLASS, 40705,
            "Error calling method {0} of object {1}: {2}",
            method.getName(), clazz.getName(), cause.getMessage() ));
      }
      return result;
   }

   protected Object invokeMethod(String methodName, Object[] args, Class[] paramTypes) throws SDKException {
      Method m;

      try {
         m = clazz.getMethod( methodName, paramTypes );
      }
      catch (SecurityException f) {
         throw new SDKException(f,
            new IString(CLASS, 60805,
            "Unable to call method {0} of object {1}: {2}",
            methodName, clazz.getName(), f.toString()));
      }
      catch (NoSuchMethodException f) {
         // Null paramTypes counts as zero parameters for the fallback lookup.
         m=findMethod(methodName, (paramTypes==null)?0:paramTypes.length);
         if (m==null)
           throw new SDKException(f,
            new IString(CLASS, 87490,
            "No such method {0} for object {1}: {2}",
            methodName, clazz.getName(), f.toString()));
      }
      return invoke(m, args);
   }

   /**
    * Returns null here; DefaultComponentAPI.getDefaultMethodName treats null as "use the default
    * name", so a subclass can override this to map a property to another method.
    */
   protected String translateMethodName(String action, String methodName) {
      return null;
   }

   private Method findMethod(String action, String propName, Class[] paramTypes) throws SDKException {
      String methodName;
      Method result;

      // Example: action "get" and propName "timeout" give "getTimeout". An empty propName makes
      // substring throw StringIndexOutOfBoundsException.
      methodName = action + propName.substring(0,1).toUpperCase() + propName.substring(1);

      try {
         result = clazz.getMethod( methodName, paramTypes );
      }
      catch (SecurityException f) {
         throw new SDKException(f,
            new IString(CLASS, 60805,
            "Unable to call method {0} of object {1}: {2}",
             methodName, clazz.getName(), f.toString()));
      }
      catch (NoSuchMethodException f) {
         // fall back to a case-insensitive match on the name and the number of parameters
         result = findMethod(methodName, (paramTypes==null)?0:paramTypes.length);
         if (result==null)
            throw new SDKException(f,
               new IString(CLASS, 64017,
               "No {0} method for property {1} of object {2}: {3}",
               action, propName, clazz.getName(), f.toString()));
      }
      
      return result;
   }
    
   /**
    * Returns the first hit in getMethods() order, which the JDK does not specify, so among
    * overloads with the same name and parameter count the one chosen is not fixed.
    */
   private Method findMethod(String name, int numParams) {
      Method[] list = clazz.getMethods();

      for (int i=0; i<list.length; i++) {
         Method cmd = list[i];
         if (!Modifier.isPublic(cmd.getModifiers())) continue;
         if (cmd.getName().equalsIgnoreCase(name) &&
             cmd.getParameterTypes().length==numParams )
            return cmd;
      }
      return null;
   }


   /**
    * Parameter types come from the arguments' runtime classes, so a null element throws
    * NullPointerException. Example: call("setDelay", new Object[]{Integer.valueOf(5)}) finds no
    * setDelay(Integer), falls back to setDelay(int) by name and count, and invoke unboxes the
    * Integer.
    */
   public Object call(String name, Object[] args) throws SDKException {
      Class[] classes = new Class[args.length];
      for (int i=0; i<args.length; i++)
         classes[i] = args[i].getClass();
      return invokeMethod(name, args, classes);
   }
   
   public Object call(String name) throws SDKException {
      return invokeMethod(name, null, null);
   }

   public Object call(String name, Object arg) throws SDKException {
      return call(name, new Object[] { arg });
   }
   
   public Object call(String name, Object arg1, Object arg2) throws SDKException {
      return call(name, new Object[] { arg1, arg2 });
   }

   // ================ Object.get(), array.get() and  simple/indexed properties
                    
   public Object get(String propName) throws SDKException {
      // Null parameter types select the no-argument getter, e.g. "delay" gives getDelay().
      return invoke(findMethod("get", propName, null), null);
   }
   
   protected Object getImpl(String propName, Object[] args, Class[] paramTypes) throws SDKException {
      Method m = findMethod("get", propName, paramTypes);
      return invoke(m, args);
   }
   
   public Object get(String propName, String name) throws SDKException {
      return getImpl(propName, new Object[]{name}, new Class[]{String.class});
   }

   /**
    * Requests get<Prop>(int); the boxed index is unboxed by invoke.
    */
   public Object get(String propName, int index) throws SDKException, IndexOutOfBoundsException {
      return getImpl(propName, new Object[]{new Integer(index)}, new Class[]{int.class});
   }

   /**
    * Each typed getter casts the plain get result, so a getter returning another type throws
    * ClassCastException, and a null result throws NullPointerException in the primitive versions.
    */
   public Object[] getArray(String propName) throws SDKException {
      return (Object[]) get(propName);
   }
   
   public boolean getBoolean(String propName) throws SDKException {
      return ((Boolean) get(propName)).booleanValue();
   }
   
   public double getDouble(String propName) throws SDKException {
      return ((Number) get(propName)).doubleValue();
   }
   
   /**
    * Narrows through Number.intValue, so a getter returning Double 2.9 yields 2.
    */
   public int getInt(String propName) throws SDKException {
      return ((Number) get(propName)).intValue();
   }
   
   public long getLong(String propName) throws SDKException {
      return ((Number) get(propName)).longValue();
   }
   
   public String getString(String propName) throws SDKException {
      return (String) get(propName);
   }
   
   public String getString(String propName, String key) throws SDKException {
      return (String) get(propName, key);
   }

   /**
    * Delegates to getBoolean, so the lookup is for a "get" method, not an "is" method.
    */
   public boolean is(String propName) throws SDKException {
      return getBoolean(propName);
   }
   
   
   protected void setImpl1(String propName, Object value, Class paramType) throws SDKException {
      setImpl(propName, new Object[]{value}, new Class[]{paramType});
   }
   
   protected void setImpl(String propName, Object[] args, Class[] paramTypes) throws SDKException {
      invoke(findMethod("set", propName, paramTypes), args);
   }

   public void set(String propName, Object value) throws SDKException {
      // The setter is chosen by value's runtime class, so a null value throws NullPointerException
      // before any lookup.
      setImpl1(propName, value, value.getClass());
   }

   /**
    * The setter must declare value's exact runtime class as its second parameter unless the
    * fallback matches by name and a count of two.
    */
   public void set(String propName, String name, Object value) throws SDKException {
      setImpl(propName, new Object[]{name, value}, new Class[]{String.class, value.getClass()});
   }
   
   public void set(String propName, int index, Object value) throws SDKException {
      setImpl(propName, new Object[]{new Integer(index), value}, new Class[]{int.class, value.getClass()});
   }

   /**
    * Asking for int.class lets the exact lookup find set<Prop>(int); each primitive overload below
    * follows the same pattern.
    */
   public void set(String propName, int value) throws SDKException {
      setImpl1(propName, new Integer(value), int.class);
   }
   
   public void set(String propName, long value) throws SDKException {
      setImpl1(propName, new Long(value), long.class);
   }

   public void set(String propName, double value) throws SDKException {
      setImpl1(propName, new Double(value), double.class);
   }
   
   public void set(String propName, boolean value) throws SDKException {
      // value is autoboxed to Boolean. The lookup asks for a boolean parameter, and invoke unboxes
      // it again.
      setImpl1(propName, value, boolean.class);
   }
   
   public void set(String propName, String value) throws SDKException {
      setImpl1(propName, value, String.class);
   }
   
   /**
    * Implements ComponentAPI's three-argument set: looks up set<Prop>(String[], String[]) and
    * passes the two arrays as two separate arguments.
    */
   public void set(String propName, String[] keys, String[] values) throws SDKException {
      setImpl(propName, new Object[] {keys, values}, new Class[] {String[].class, String[].class});
   }
   
   /**
    * Looks up add<Prop> with value's runtime class; a null value throws NullPointerException.
    */
   public void add(String propName, Object value) throws SDKException {
      invoke(findMethod("add", propName, new Class[]{value.getClass()}),
            new Object[]{value});
   }
}
