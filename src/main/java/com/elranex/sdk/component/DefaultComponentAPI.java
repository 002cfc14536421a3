/*
 * Caches a component's standard settings, namely description, delay, timeout, retries, directory
 * options, lookup mode and affinities, in fields, read from a design-model component or from a
 * runtime environment. An initialize method must run first: it records the source and copies the
 * values in, turning delay and timeout from milliseconds into whole seconds. The accessors only
 * touch the cached fields, and nothing reaches the model until apply writes them all back. Because
 * the implicit constructor makes the inherited reflective API wrap this object, set("timeout", 30)
 * ends up in setTimeout(int).
 */
package com.elranex.sdk.component;

import com.elranex.common.SDKUtils;
import com.elranex.common.i18n.IString;
import com.elranex.common.utils.IntegerFactory;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * ComponentAPI giving access to the standard properties of a Component, either from
 * the design model or from the runtime environment.
 */
public class DefaultComponentAPI extends DefaultBeanAPI implements ComponentAPI {
   private static final transient Class CLASS = DefaultComponentAPI.class;

   /**
    * Source of properties; whenever component is set it takes precedence over runEnv, even if
    * initialize(RuntimeEnv) ran later.
    */
   protected DtComponent component=null;
   protected RuntimeEnv runEnv=null;

   private String description = "";
   /**
    * Held in seconds, like timeout; the model stores milliseconds.
    */
   private int    delay = 0;
   private int    timeout = 0;
   private int    numRetry = 0;
   private int    keepDirType = 0;
   private String workingDir="";
   private String station="";
   private String otherAffinity="";
   private String OStype="";
   private String OSname="";
   private String OSversion="";
   private String group="";
   /**
    * Read and written only when a design component is the source; otherwise it keeps its default
    * of 0 or the last value set.
    */
   private int    dbLookUpMode;

   /**
    * Precondition for every later model access: with neither source set, getValueObject throws
    * NullPointerException, which initializeProperties wraps in SDKException.
    */
   public void initialize(DtComponent dtComp) throws SDKException {
      component = dtComp;
      initializeProperties();
   }

   public void initialize(RuntimeEnv aRunEnv) throws SDKException {
      runEnv=aRunEnv;
      initializeProperties();
   }
   
   public void apply() throws SDKException {
      try {
         getValueObject("description").setValue(description);
         // Converts seconds back to milliseconds, e.g. delay 5 is stored as 5000.
         getValueObject("delay").setValue(delay * 1000);
         getValueObject("timeout").setValue(timeout * 1000);
         getValueObject("retry").setValue(numRetry);
         getValueObject("keepdirtype").setValue(keepDirType);
         getValueObject("workingdir").setValue(workingDir);
         if (null != component)
            SDKUtils.setExactLookupFilterMode(component, dbLookUpMode);

         AggregateVariable affinities=null;
         if (component != null) {
            affinities = (AggregateVariable)component.getPropertyByTag("affinities");
         } else {
            affinities = (AggregateVariable)runEnv.getPropertyByTag("affinities");
         }
         // Each cached affinity goes to the member with the matching tag; an exception part way
         // leaves earlier writes in place and is wrapped in a single SDKException.
         affinities.getScalarMemberByTag("Host").getValueObj().setValue(station);
         affinities.getScalarMemberByTag("OS").getValueObj().setValue(OStype);
         affinities.getScalarMemberByTag("OSName").getValueObj().setValue(OSname);
         affinities.getScalarMemberByTag("OSVer").getValueObj().setValue(OSversion);
         affinities.getScalarMemberByTag("Others").getValueObj().setValue(otherAffinity);
         affinities.getScalarMemberByTag("Group").getValueObj().setValue(group);
      } catch (Exception e) {
         throw new SDKException(e, new IString(CLASS, 73021, "Error applying component API"));
      }
   }

   private void initializeProperties() throws SDKException {
      try {
         description = getValueObject("description").getAsString();
         // Integer division truncates: 2500 ms becomes 2 seconds, so a later apply writes 2000
         // back.
         delay = (int) getValueObject("delay").getAsInt()/1000;
         timeout = (int) getValueObject("timeout").getAsInt()/1000;
         numRetry = (int) getValueObject("retry").getAsInt();
         keepDirType = (int) getValueObject("keepdirtype").getAsInt();
         workingDir = getValueObject("workingdir").getAsString();
         if (null != component)
            dbLookUpMode = IntegerFactory.create(SDKUtils.getExactLookupFilterMode(component));

         AggregateVariable affinities=null;
         if (component != null) {
            affinities = (AggregateVariable)component.getPropertyByTag("affinities");
         } else {
            affinities = (AggregateVariable)runEnv.getPropertyByTag("affinities");
         }
         // Reads each affinity member into its field, matching the tags apply writes to.
         station = affinities.getScalarMemberByTag("Host").getValueObj().getAsString();
         OStype = affinities.getScalarMemberByTag("OS").getValueObj().getAsString();
         OSname = affinities.getScalarMemberByTag("OSName").getValueObj().getAsString();
         OSversion = affinities.getScalarMemberByTag("OSVer").getValueObj().getAsString();
         otherAffinity = affinities.getScalarMemberByTag("Others").getValueObj().getAsString();
         group = affinities.getScalarMemberByTag("Group").getValueObj().getAsString();
       } catch (Exception e) {
          throw new SDKException(e, new IString(CLASS, 70467, "Error initializing component API"));
       }
   }

   /** Implementations use this method to get the Value object of a ScalarVariable identified by a given String name.
       The name is matched with the tag of the ScalarVariable not the actual name of the variable.
       The property is taken from the component if one is set, otherwise from the runtime environment.

       @param name tag of the ScalarVariable to get Value object from.
   */
   protected Value getValueObject(String name) throws VariableException, DtModelException {
      // A tag naming a non-scalar property throws ClassCastException.
      if (component != null) {
         return (((DtScalarVariable)component.getPropertyByTag(name)).getValueObj());
      } else {
         return (((ScalarVariable)runEnv.getPropertyByTag(name)).getValueObj());
      }
   }

   /**
    * Stores seconds only; the model is not updated until apply.
    */
   public void setDelay(int delay) throws SDKException {
      this.delay = delay;
   }

   public int getDelay() throws SDKException {
      return this.delay;
   }

   public void setTimeout(int timeout) throws SDKException {
      this.timeout = timeout;

   }

   public int getTimeout() throws SDKException {
      return this.timeout;
   }
   
   /**
    * Type names match ignoring case, with "station"/"host" and "os"/"ostype" as aliases; an
    * unknown type is ignored and a null type throws NullPointerException.
    */
   public void setAffinity(String type, String value) throws SDKException {
      if (type.equalsIgnoreCase("station") || type.equalsIgnoreCase("host")) {
         station=value;
      } else if (type.equalsIgnoreCase("os") || type.equalsIgnoreCase("ostype")) {
         OStype=value;
      } else if (type.equalsIgnoreCase("osname")) {
         OSname=value;
      } else if (type.equalsIgnoreCase("osversion")) {
         OSversion=value;
      } else if (type.equalsIgnoreCase("other")) {
         otherAffinity = value;
      } else if (type.equalsIgnoreCase("group")) {
         group = value;
      }
   }

   /**
    * Uses the same names and aliases as setAffinity, and returns null for an unknown type.
    */
   public String getAffinity(String type) throws SDKException {
      if(type.equalsIgnoreCase("station") || type.equalsIgnoreCase("host"))
         return station;
      else if (type.equalsIgnoreCase("os") || type.equalsIgnoreCase("ostype"))
         return OStype;
      else if (type.equalsIgnoreCase("osname"))
         return OSname;
      else if (type.equalsIgnoreCase("osversion"))
         return OSversion;
      else if (type.equalsIgnoreCase("other"))
         return otherAffinity;
      else if (type.equalsIgnoreCase("group"))
         return group;
      else
         return null;
   }

   public void setDescription(String description) throws SDKException {
      this.description = description;
   }

   public String getDescription() throws SDKException {
      return this.description;
   }

   /**
    * Backs the "workingdir" tag written by apply.
    */
   public void setRundirectory(String workingDir) throws SDKException {
      this.workingDir = workingDir;
   }

   public String getRundirectory() throws SDKException {
      return this.workingDir;
   }

   /**
    * Backs the "keepdirtype" tag written by apply.
    */
   public void setKeepExecutionDir(int keepOpt) throws SDKException {
      this.keepDirType = keepOpt;
   }

   public int getKeepExecutionDir() throws SDKException {
      return this.keepDirType;
   }

   public void setNumRetries(int retryCount) throws SDKException {
      this.numRetry = retryCount;
   }

   public int getNumRetries() throws SDKException {
      return this.numRetry;
   }

   /**
    * Returns the default method name to use to access a given property.
    *
    * @param action the method prefix to find, typically "set" or "get"
    * @param propName the name of the property being acessed
    * @return the method name with the prefix added and first letter upper-cased
    */
   private String getDefaultMethodName(String action, String propName) {
      // Lower-cases the whole name before capitalising its first letter, e.g. action "set" with
      // "NumRetries" gives "setNumretries"; the translation hook sees the lower-cased name first.
      String methodName;
      
      // first try to translate the property name
      methodName = translateMethodName(action, propName.toLowerCase());
      
      if (methodName == null) {
         propName = propName.toLowerCase();
         methodName = action 
                   .concat(propName.substring(0,1).toUpperCase()
                           .concat(propName.substring(1)));
      }
      return methodName;
   }
   
   /**
    * Returns the declared spelling of the first public method whose name equals propName ignoring
    * case, e.g. "getnumretries" gives "getNumRetries"; null if none.
    */
   private String findMethodName(String propName, Class theClass) {
      Method[] list = theClass.getMethods();

      for (int i=0; i<list.length; i++) {
         Method cmd = list[i];
         if (!Modifier.isPublic(cmd.getModifiers())) continue;
         if (cmd.getName().equalsIgnoreCase(propName))
            return cmd.getName();
      }
      return null;
   }

   /**
    * Only applied to the model by apply when the source is a design component.
    */
   public void setDBLookupMode(int dbLookUpMode) throws SDKException {
      this.dbLookUpMode = dbLookUpMode;
   }

   public int getDBLookupMode() throws SDKException {
      return this.dbLookUpMode;
   }
}
