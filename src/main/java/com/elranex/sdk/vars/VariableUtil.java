package com.elranex.sdk.vars;

import com.elranex.common.Util;
import com.elranex.common.i18n.IString;
import com.elranex.common.io.ParametersDataFile;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.DataFlowVariableReference;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.SysRuntime;
import com.elranex.sdk.validation.ValidationResultList;
import com.elranex.sdk.version.Version;
import com.elranex.system.sdk.model.DataFlowVariableReferenceImpl;
import com.elranex.system.sdk.model.DtVariableImpl;
import com.elranex.system.sdk.model.ProblemInfoImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
* Utility methods for manipulating variables.
*
 * @see VariableCollection
*/
public class VariableUtil {

  //-------------- Begin declarations --------------

  private final static transient Class textKey = VariableUtil.class;
  
  /**
   * Direction codes for mapping tests. MAPPED_ANY covers both directions and is refused by
   * isMappedInSubflowOf(DtComponent, int, DtDataFlow).
   */
  public final static int MAPPED_TO   = 1;
  public final static int MAPPED_FROM = 2;
  public final static int MAPPED_ANY  = 0;

  //-------------- End declarations --------------

  public final static Limit LIMITLESS;

  /**
   * The class has only static members, so no instances are made.
   */
  private VariableUtil() {}

  /**
   * Returns a human-readable string for a structure value.
   *
   * @param structVal A structure value (Variable.VARSTRUCT_XXX).
   * @return A human-readable description of the structure.
   */
  public static String getStructDesc(int structVal)
  {
    String structDesc;
    // The message numbers here match those in getStructVal, which is what allows a localized
    // description to be converted back.
    switch (structVal) {
    case Variable.VARSTRUCT_UNINIT:
      structDesc = ResMgr.getMessage(textKey,10473,
                                     "Uninitialized" );
      break;

    case Variable.VARSTRUCT_SCALAR:
      structDesc = ResMgr.getMessage(textKey,39846,
                                     "Scalar" );
      break;

    case Variable.VARSTRUCT_ARRAY:
      structDesc = ResMgr.getMessage(textKey,28824,
                                     "Array" );
      break;

    case Variable.VARSTRUCT_AGGREGATE:
      structDesc = ResMgr.getMessage(textKey,92731,
                                     "Aggregate" );
      break;

    case Variable.VARSTRUCT_ARRAY_AGGREGATE:
      structDesc = ResMgr.getMessage(textKey,35036,
                                     "Array-Aggregate" );
      break;

    default:
      structDesc = ResMgr.getMessage(textKey,77980,
                                     "Unknown" );
    }

    return structDesc;
  }

  /**
   * Returns the value for a structure made from its description.
   *
   * @param description A description of the desired structure.
   * @return The value of the structure (Variable.VARSTRUCT_XXX).
   */
  public static int getStructVal(String description)
  {
    int structVal;
    // The English name or its localized form is accepted, ignoring case. Anything else maps to
    // VARSTRUCT_UNINIT, and a null description throws NullPointerException.
    if (description.equalsIgnoreCase("scalar")
        || description.equalsIgnoreCase(ResMgr.getMessage(textKey,39846,
                                                          "Scalar" ))) {
      structVal = Variable.VARSTRUCT_SCALAR;
    } else if (description.equalsIgnoreCase("array")
               || description.equalsIgnoreCase(ResMgr.getMessage(textKey,28824,
                                                                 "Array" ))) {
      structVal = Variable.VARSTRUCT_ARRAY;
    } else if (description.equalsIgnoreCase("aggregate")
               || description.equalsIgnoreCase(ResMgr.getMessage(textKey,92731,
                                                                 "Aggregate" ))) {
      structVal = Variable.VARSTRUCT_AGGREGATE;
    } else if (description.equalsIgnoreCase("array-aggregate")
               || description.equalsIgnoreCase(ResMgr.getMessage(textKey,35036,
                                                                 "Array-Aggregate" ))) {
      structVal = Variable.VARSTRUCT_ARRAY_AGGREGATE;
    } else {
      structVal = Variable.VARSTRUCT_UNINIT;
    }
    return structVal;
  }

  /**
   * Returns a human-readable string for a role value.
   *
   * @param roleVal A role value (Variable.VARROLE_XXX).
   * @return A human-readable description of the role.
   */
  public static String getRoleDesc(int roleVal)
  {
    String roleDesc;
    switch (roleVal) {
    case Variable.VARROLE_UNINIT:
      roleDesc = ResMgr.getMessage(textKey,10473,
                                   "Uninitialized" );
      break;

    case Variable.VARROLE_PARAM:
      roleDesc = ResMgr.getMessage(textKey,94979,
                                   "Parameter" );
      break;

    case Variable.VARROLE_PROPERTY:
      roleDesc = ResMgr.getMessage(textKey,2080,
                                   "Property" );
      break;

    case Variable.VARROLE_SUBFLOW:
      roleDesc = ResMgr.getMessage(textKey,26261,
                                   "SubFlow" );
      break;

    case Variable.VARROLE_CONTROL:
      roleDesc = ResMgr.getMessage(textKey,24529,
                                   "Control" );
      break;
	  
    default:
      roleDesc = ResMgr.getMessage(textKey,77980,
                                   "Unknown" );
    }

    return roleDesc;
  }

  /**
   * Returns a human-readable string for a mode value.
   *
   * @param modeVal A mode value (Variable.VARMODE_XXX).
   * @return A human-readable description of the mode.
   */
  public static String getModeDesc(int modeVal)
  {
    String modeDesc;
    switch (modeVal) {
    case Variable.VARMODE_UNINIT:
      modeDesc = ResMgr.getMessage(textKey,10473,
                                   "Uninitialized" );
      break;

    case Variable.VARMODE_INPUT:
      modeDesc = ResMgr.getMessage(textKey,50292,
                                   "Input" );
      break;

    case Variable.VARMODE_OUTPUT:
      modeDesc = ResMgr.getMessage(textKey,10784,
                                   "Output" );
      break;

    case Variable.VARMODE_INOUT:
      modeDesc = ResMgr.getMessage(textKey,36529,
                                   "Input/Output" );
      break;

    case Variable.VARMODE_LOCAL:
      modeDesc = ResMgr.getMessage(textKey,60838,
                                   "Local" );
      break;

    default:
      modeDesc = ResMgr.getMessage(textKey,77980,
                                   "Unknown" );
    }

    return modeDesc;
  }

  /**
   * Returns a mode value made from its description.
   *
   * @param description A description of the desired mode.
   * @return The value of the mode.
   */
  public static int getModeValue(String description)
  {
    int modeVal = Variable.VARMODE_UNINIT;

    // The input is lowercased before every test, so the localized alternatives below can only
    // match when their resource text is lowercase. A null description throws NullPointerException.
    String descTmp = description.toLowerCase();
    // Order matters: the "ino" and "in-o" tests must come before the "in" test below, which would
    // otherwise turn "inout" into input.
    if (descTmp.startsWith("ino")) {
      modeVal = Variable.VARMODE_INOUT;
    } else if (descTmp.startsWith("in-o")) {
      modeVal = Variable.VARMODE_INOUT;
    } else if (descTmp.startsWith("input/output")
               || descTmp.equals(ResMgr.getMessage(textKey,29037,
                                                   "input/output" ))) {
      modeVal = Variable.VARMODE_INOUT;
    } else if (descTmp.equals(ResMgr.getMessage(textKey,82489,
                                                "inout" ))) {
      modeVal = Variable.VARMODE_INOUT;
    } else if (descTmp.equals(ResMgr.getMessage(textKey,7440,
                                                "in-out" ))) {
      modeVal = Variable.VARMODE_INOUT;
    } else if (descTmp.startsWith("in")
               || descTmp.equals(ResMgr.getMessage(textKey,57782,
                                                   "input" ))) {
      // Any other text beginning with "in" is input, e.g. "Input", "in" or "inside".
      modeVal = Variable.VARMODE_INPUT;
    } else if (descTmp.startsWith("out")
               || descTmp.equals(ResMgr.getMessage(textKey,78234,
                                                   "output"))) {
      modeVal = Variable.VARMODE_OUTPUT;
    } else if (descTmp.startsWith("local")
               || descTmp.equals(ResMgr.getMessage(textKey,39769,
                                                   "local"))) {
      modeVal = Variable.VARMODE_LOCAL;
    }
    // Text that matches nothing yields VARMODE_UNINIT rather than an error.
    return modeVal;
  }

  /**
   * Returns a human-readable string for a type value.
   *
   * @param typeVal A type value (Variable.VARTYPE_XXX).
   * @return A human-readable description of the type.
   */
  public static String getTypeDesc(String typeVal)
  {
    // Known full type names map to short names; any other type name is returned unchanged, so an
    // unknown type never fails.
    if (typeVal.equals("com.elranex.datatype.Real"))
      return "Real";
    else if (typeVal.equals("com.elranex.datatype.Integer"))
      return "Integer";
    else if (typeVal.equals("com.elranex.datatype.String"))
      return "String";
    else if (typeVal.equals("com.elranex.datatype.Bool"))
      return "Boolean";
    else if (typeVal.equals("com.elranex.datatype.File"))
      return "File";

    return typeVal;
  }

  /**
   * Returns a type value made from its description.
   *
   * @param description A description of the desired type.
   * @return The value of the type.
   */
  public static String getTypeValue(String description)
  {
    String typeVal = description;

    String descTmp = description.toLowerCase();
    // These are prefix tests, so "Integer" and "int" both give the integer type; only "file" must
    // match exactly. Unmatched text is returned as given, which lets a full type name pass
    // through.
    if (descTmp.startsWith("real")) {
      typeVal = "com.elranex.datatype.Real";
    } else if (descTmp.startsWith("int")) {
      typeVal = "com.elranex.datatype.Integer";
    } else if (descTmp.startsWith("str")) {
      typeVal = "com.elranex.datatype.String";
    } else if (descTmp.startsWith("bool")) {
      typeVal = "com.elranex.datatype.Bool";
    } else if (descTmp.equals("file")) {
      typeVal = "com.elranex.datatype.File";
    }
    return typeVal;
  }

  /**
   * A limit that accepts every value. One instance, LIMITLESS, is shared by everyone, so clone
   * returns that same instance and Java serialization is refused rather than creating a second
   * copy.
   */
  private static class Limitless extends AbstractLimit
  {
    static final long serialVersionUID = 1L;

    /**
     * Default constructor
     */
    public Limitless()
    {
    }

    /**
     * Stores this object as a String.
     * @return a string representing the object
     */
    public String store(){ return "";}

    /** 
	 * Nothing to restore for a 'no limit' limit.
	 */
    public void restore(Version v, String s, ResourceBundle r) { }
	
	/**
	 * A 'no limit' variable limit is always defined.
	 *
	 * @return True (always defined) upon return.
	 */
	public boolean isDefined()
	{
		return true;
	}
	
	/**
	 * Nothing is done.
	 *
	 * @param	value	Value to verify against the limit.
	 */
	public void verify( Value value )
	{
	}
  
	public void addLimitChangeListener( LimitChangeListener listener)
	{    
	}

    
    /** 
      Returns this singleton instead of a copy.
      @return	this object.
    */
    public Object clone( )
      throws CloneNotSupportedException {
		// Returns the shared instance rather than a copy. Every mutator of this class does
		// nothing, so sharing it is harmless.
		return this;
	}

    /**
     * null rather than an empty list: there are no allowed values to list.
     */
    public List getAllowedValueList(){ return null;}

    public String getAsString(){ return "";}
 
    /**
       This is included to satisfy the interface obligation but does nothing
       for this 'unlimited' limit.
    */
    public void setValue(String min){}
  
    /**
        This is included to satisfy the interface obligation but does nothing
        for this 'unlimited' limit.
    */
    public void assignFrom( Limit limit )
    {
    }

  /**
   * Always fails, since this limit object must remain a singleton.
   **/
	public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
	{
		// Both directions of externalization throw, so no stream can ever hold this limit.
		throw new IOException(ResMgr.getMessage(textKey, 84220,
              "LimitLess Limit object is not serializable, due to the fact that it must remain a singleton"));
	} 
	
	public void writeExternal( ObjectOutput in ) throws IOException
	{
		throw new IOException(ResMgr.getMessage(textKey, 84220,
              "LimitLess Limit object is not serializable, due to the fact that it must remain a singleton"));
	}

		/**
     * @return boolean true if the range is left inclusive, i.e. min <= value
     */
	  public boolean isLowerInclusive( ) { return true; }
    
    /**
     * @return boolean - true if the range is right inclusive, i.e. value <= max
     */
	  public boolean isUpperInclusive( ){ return true; }

  }
  
  /**
   * Creates the single shared instance when the class is loaded.
   */
  static  
  {
	  synchronized ( textKey )
	  {
		  LIMITLESS = new Limitless();
	  }
  }

  /**
   * Returns a Collection of Variable objects which are accepted by <code>filter</code>.
   * 
   * @param variables Collection of Variable objects or VariableReference objects to be examined and filtered.
   * 	For VariableReference objects with element indexes, the referenced element is passed to the filter;
   *    otherwise the referenced variable is passed.
   * @param filter VariableFilter object to apply to each Variable object in the collection.
   * @return Collection of every object in the collection to which the filter was applied and which Variable objects were accepted.
   * @exception VariableException
   */
  public static Collection filter(Collection variables, VariableFilter filter)
    throws VariableException
  {
    return filter(variables, filter, false);
  }

  /**
   * Returns a Collection of Variable objects which are accepted by <code>filter</code>.
   * 
   * @param variables Collection of Variable objects to be examined and filtered.
   * @param filter VariableFilter object to apply to each Variable object in the collection.
   * @param flattenAggregates True to also recursively apply <code>filter</code> to all members of aggregates.
   * @return Collection of every object in the collection to which the filter was applied and which Variable objects were accepted.
   * @exception VariableException
   */
  public static Collection filter(Collection variables, VariableFilter filter, boolean flattenAggregates)
    throws VariableException
  {
    ArrayList l = new ArrayList();
    for (Iterator i = variables.iterator(); i.hasNext(); ) {
      Variable var;
      Object obj = i.next();
      // An element reference is tested as that element, but the reference object itself is what
      // gets collected. Slice and whole-array references are tested as the array.
      if (obj instanceof VariableReference) {
        VariableReference varRef = (VariableReference)obj;
        int[] indexes = varRef.getIndexes();
        if (indexes != null && !varRef.isSlice()) {
          var = ((ArrayVariable)varRef.getVariable()).getElement(indexes);
        } else {
          var = varRef.getVariable();
        }
      } else if (obj instanceof Variable) {
        var = (Variable)obj;
      } else {
        // An element that is neither a Variable nor a VariableReference aborts the whole filter.
        throw new VarIllegalArgumentException(new IString(textKey, 66930, "Object {0} is not a Variable.", String.valueOf(obj)));
      }
      // With flattening, a plain aggregate is never offered to the filter itself; its accepted
      // members are collected in its place, recursively. Array-aggregates are not flattened.
      if (flattenAggregates && var.getStructure() == Variable.VARSTRUCT_AGGREGATE) {
        l.addAll(filter(((AggregateVariable)var).getMemberList(), filter, flattenAggregates));
      } else if (filter.accept(var)) {
        l.add(obj);
      }
    }
    return l;
  }

  public static Collection filterMode(Collection vars, final int[] filterVals) 
    throws VariableException
  {
    // A null list means no filtering: the same collection object is returned, not a copy.
    if (filterVals == null) {
      return vars;
    }
    return filter(vars, new VariableFilter() {
        public boolean accept(Variable var)
          throws VariableException
        {
          // A variable is accepted when its mode equals any listed value; an empty array accepts
          // nothing.
          for (int i = 0; i < filterVals.length; i++) {
            if (var.getMode() == filterVals[i]) {
              return true;
            }
          }
          return false;
        }
      });
  }

  public static Collection filterMode(Collection vars, final int[] filterVals, boolean flattenAggregates)
    throws VariableException
  {
    // A null list means no filtering, as in the overload above.
    if (filterVals == null) {
      return vars;
    }
    return filter(vars, new VariableFilter() {
        public boolean accept(Variable var)
          throws VariableException
        {
          for (int i = 0; i < filterVals.length; i++) {
            if (var.getMode() == filterVals[i]) {
              return true;
            }
          }
          return false;
        }
      }, flattenAggregates);
  }
  
  public static Collection filterMode(Collection vars, final int filterVal)
    throws VariableException
  {
    return filter(vars, new VariableFilter() {
        public boolean accept(Variable var)
          throws VariableException
        {
          return var.getMode() == filterVal;
        }
      });
  }

  public static Collection filterNotMode(Collection vars, final int filterVal)
    throws VariableException
  {
    return filter(vars, new VariableFilter() {
        public boolean accept(Variable var)
          throws VariableException
        {
          return var.getMode() != filterVal;
        }
      });
  }

  public static Collection filterStructure(Collection vars, final int[] filterVals) 
    throws VariableException
  {
    // A null list returns the input collection itself.
    if (filterVals == null) {
      return vars;
    }
    return filter(vars, new VariableFilter() {
        public boolean accept(Variable var)
          throws VariableException
        {
          for (int i = 0; i < filterVals.length; i++) {
            if (var.getStructure() == filterVals[i]) {
              return true;
            }
          }
          return false;
        }
      });
  }

  public static Collection filterStructure(Collection vars, final int filterVal)
    throws VariableException
  {
    return filter(vars, new VariableFilter() {
        public boolean accept(Variable var)
          throws VariableException
        {
          return var.getStructure() == filterVal;
        }
      });
  }

  public static Collection filterNotStructure(Collection vars, final int filterVal)
    throws VariableException
  {
    return filter(vars, new VariableFilter() {
        public boolean accept(Variable var)
          throws VariableException
        {
          return var.getStructure() != filterVal;
        }
      });
  }

  public static Collection filterRole(Collection vars, final int[] filterVals) 
    throws VariableException
  {
    if (filterVals == null) {
      return vars;
    }
    return filter(vars, new VariableFilter() {
        public boolean accept(Variable var)
          throws VariableException
        {
          for (int i = 0; i < filterVals.length; i++) {
            if (var.getRole() == filterVals[i]) {
              return true;
            }
          }
          return false;
        }
      });
  }

  public static Collection filterRole(Collection vars, final int filterVal)
    throws VariableException
  {
    return filter(vars, new VariableFilter() {
        public boolean accept(Variable var)
          throws VariableException
        {
          return var.getRole() == filterVal;
        }
      });
  }

  public static Collection filterNotRole(Collection vars, final int filterVal)
    throws VariableException
  {
    return filter(vars, new VariableFilter() {
        public boolean accept(Variable var)
          throws VariableException
        {
          return var.getRole() != filterVal;
        }
      });
  }

  public static Collection filterType(Collection vars, final String[] filterVals) 
    throws VariableException
  {
    if (filterVals == null) {
      return vars;
    }
    return filter(vars, new VariableFilter() {
        public boolean accept(Variable var)
          throws VariableException
        {
          for (int i = 0; i < filterVals.length; i++) {
            // Type names are compared exactly, including case.
            if (var.getType().equals(filterVals[i])) {
              return true;
            }
          }
          return false;
        }
      });
  }

  public static Collection filterType(Collection vars, final String[] filterVals, boolean flattenAggregates)
    throws VariableException
  {
    if (filterVals == null) {
      return vars;
    }
    return filter(vars, new VariableFilter() {
        public boolean accept(Variable var)
          throws VariableException
        {
          for (int i = 0; i < filterVals.length; i++) {
            if (var.getType().equals(filterVals[i])) {
              return true;
            }
          }
          return false;
        }
      }, flattenAggregates);
  }

  public static Collection filterType(Collection vars, final String filterVal)
    throws VariableException
  {
    return filter(vars, new VariableFilter() {
        public boolean accept(Variable var)
          throws VariableException
        {
          return var.getType().equals(filterVal);
        }
      });
  }

  public static Collection filterType(Collection vars, final String filterVal, boolean flattenAggregates)
    throws VariableException
  {
    return filter(vars, new VariableFilter() {
        public boolean accept(Variable var)
          throws VariableException
        {
          return var.getType().equals(filterVal);
        }
      }, flattenAggregates);
  }

  public static Collection filterNotType(Collection vars, final String filterVal)
    throws VariableException
  {
    return filter(vars, new VariableFilter() {
        public boolean accept(Variable var)
          throws VariableException
        {
          return !var.getType().equals(filterVal);
        }
      });
  }

  /**
   * Filters a Collection of Variable objects (or VariableReference objects).
   * 
   * @see Variable#getMode()
   * @see Variable#getStructure()
   * @see Variable#getRole()
   * @see Variable#getType()
   */
   public static ArrayList filter (Collection vars, String propName, int[] propIntVals, String[] propStringVals)
  {
    return filter(vars, propName, propIntVals, propStringVals, true);
  }

  /**
   * Filters a Collection of Variable objects (or VariableReference objects).
   *
   * @param include If true, then add vars that pass the test; if false, then remove all vars that pass the test.
   * @see Variable#getMode()
   * @see Variable#getStructure()
   * @see Variable#getRole()
   * @see Variable#getType()
   */
  public static ArrayList filter (Collection vars, String propName, int[] propIntVals, String[] propStringVals, boolean include)
  {
      ArrayList l = new ArrayList();
      Variable v;
      for (Iterator i = vars.iterator(); i.hasNext(); ) {
          Object obj = i.next();
          if (obj instanceof VariableReference) {
              // References are reduced to their whole variable, so indexes are ignored. The
              // variable, not the reference, is collected.
              v = ((VariableReference)obj).getVariable();
          } else {
              v = (Variable)obj;
          }

          boolean matchFound = false;
          try {
              // Integer values take precedence: propStringVals is examined only when propIntVals
              // is null. With both null nothing matches.
              if (propIntVals != null) {
                  for (int ii=0; ii<propIntVals.length; ii++) {
                      // propName is compared ignoring case. Any name other than mode, structure or
                      // role matches nothing.
                      if (propName.equalsIgnoreCase("mode"))
                          if (v.getMode()==propIntVals[ii])
                              matchFound = true;
                      if (propName.equalsIgnoreCase("structure"))
                          if (v.getStructure() == propIntVals[ii])
                              matchFound = true;
                      if (propName.equalsIgnoreCase("role"))
                          if (v.getRole() == propIntVals[ii])
                              matchFound = true;
                      if (matchFound)
                          break;
                  }
              } else if (propStringVals != null) {
                  for (int ii=0; ii<propStringVals.length; ii++) {
                      // For "type", every aggregate counts as a match, whatever types are listed.
                      if (propName.equalsIgnoreCase("type"))
                          if (v.getStructure() == Variable.VARSTRUCT_AGGREGATE)
                              matchFound = true;
                          else if (v.getType().equals(propStringVals[ii]))
                              matchFound = true;
                      if (matchFound)
                          break;
                  }
              }

              // With include true the matches are kept; with include false the non-matches are
              // kept, so an unknown propName then returns every variable.
              if (matchFound && include || !matchFound && !include)
                  l.add(v);
          } catch (VariableException ex) {
              // A variable whose property cannot be read is left out of the result and does not
              // stop the loop.
              ex.printStackTrace();
          }
      }
      return l;
  }

  /**
   * Creates a Java array of the appropriate dimensionality with the items
   * from the value of a given ArrayVariable.  The returned reference is
   * a 1 to 4 dimensional array of double, int, boolean, String or Object
   * (e.g. String[][][]).
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 1 to 4 dimensional array.
   * @exception VariableException
   */
  public static Object getArrayAsArrayObject(ArrayVariable variable)
    throws VariableException
  {
    Object result;
    // Types other than real, integer, boolean and string come back as Object arrays filled with
    // getAsObject results. 0 dimensions or more than 4 throw.
    final int numDim = variable.getNumDims();
    String dataType = variable.getType();
    if( Variable.VARTYPE_REAL.equals(dataType))
    {
      switch (numDim) {
        case 1:
          result = getArrayAsReal1d(variable);
          break;
        case 2:
          result = getArrayAsReal2d(variable);
          break;
        case 3:
          result = getArrayAsReal3d(variable);
          break;
        case 4:
          result = getArrayAsReal4d(variable);
          break;
        default:
          throw new VariableException(new IString(textKey, 15158,
            "Cannot convert array variable {0} with {1} dimensions to an array.", getVariablePathAsString(variable),
            Integer.valueOf(numDim)));
      }
    }                                          
    else if( Variable.VARTYPE_INTEGER.equals(dataType))
    {
      switch (numDim) {
        case 1:
          result = getArrayAsInt1d(variable);
          break;
        case 2:
          result = getArrayAsInt2d(variable);
          break;
        case 3:
          result = getArrayAsInt3d(variable);
          break;
        case 4:
          result = getArrayAsInt4d(variable);
          break;
        default:
          throw new VariableException(new IString(textKey, 15158,
            "Cannot convert array variable {0} with {1} dimensions to an array.", getVariablePathAsString(variable),
            Integer.valueOf(numDim)));
      }
    }
    else if( Variable.VARTYPE_BOOLEAN.equals(dataType))
    {
      switch (numDim) {
        case 1:
          result = getArrayAsBoolean1d(variable);
          break;
        case 2:
          result = getArrayAsBoolean2d(variable);
          break;
        case 3:
          result = getArrayAsBoolean3d(variable);
          break;
        case 4:
          result = getArrayAsBoolean4d(variable);
          break;
        default:
          throw new VariableException(new IString(textKey, 15158,
            "Cannot convert array variable {0} with {1} dimensions to an array.", getVariablePathAsString(variable),
            Integer.valueOf(numDim)));
      }
    }
    else if( Variable.VARTYPE_STRING.equals(dataType))
    {
       switch (numDim) {
        case 1:
          result = getArrayAsString1d(variable);
          break;
        case 2:
          result = getArrayAsString2d(variable);
          break;
        case 3:
          result = getArrayAsString3d(variable);
          break;
        case 4:
          result = getArrayAsString4d(variable);
          break;
        default:
          throw new VariableException(new IString(textKey, 15158,
            "Cannot convert array variable {0} with {1} dimensions to an array.", getVariablePathAsString(variable),
            Integer.valueOf(numDim)));
      }     
    }
    else
    {
      switch (numDim) {
        case 1:
          result = getArrayAsObject1d(variable);
          break;
        case 2:
          result = getArrayAsObject2d(variable);
          break;
        case 3:
          result = getArrayAsObject3d(variable);
          break;
        case 4:
          result = getArrayAsObject4d(variable);
          break;
        default:
          throw new VariableException(new IString(textKey, 15158,
            "Cannot convert array variable {0} with {1} dimensions to an array.", getVariablePathAsString(variable),
            Integer.valueOf(numDim)));
      }
    }

    return result;
  }

  /**
   * Set the value of a ArrayVariable from a Java array of the appropriate
   * dimension/type (Real, Integer, Boolean, or String arrays up to 4 dims).
   * This method resizes the Variable to the same dimensionality as the array.
   *
   * @param variable The ArrayVariable to assign the value to.
   * @param value Java array object to use as the new value.  Can be
   * a 1 to 4D Real/Integer/Boolean/String array.
   * @exception VariableException
   */
  public static void setArrayFromArrayObject(ArrayVariable variable,
                                             Object value)
    throws VariableException
  {
    // Dimensions are counted by peeling component types: double[][] gives 2 and leaves cl as
    // double.class.
    Class cl = value.getClass();
    int numDim = 0;
    while (cl.isArray()) {
      cl = cl.getComponentType();
      numDim ++;
    }

    // check dimension
    if (numDim == 0) {
      throw new VariableException(new IString(textKey, 84179,
        "Value assigned to an ArrayVariable is not an array."));
    }
    else if (numDim > 4) {
      throw new VariableException(new IString(textKey, 83228,
        "Only arrays up to 4 dimensions can be assigned to ArrayVariables."));
    }

    if (cl == double.class) {
      switch (numDim) {
        case 1:
          setArrayFromReal((double[]) value, variable);
          break;
        case 2:
          setArrayFromReal((double[][]) value, variable);
          break;
        case 3:
          setArrayFromReal((double[][][]) value, variable);
          break;
        case 4:
          setArrayFromReal((double[][][][]) value, variable);
          break;
      }
    }
    else if (cl == int.class) {
      switch (numDim) {
        case 1:
          setArrayFromInt((int[]) value, variable);
          break;
        case 2:
          setArrayFromInt((int[][]) value, variable);
          break;
        case 3:
          setArrayFromInt((int[][][]) value, variable);
          break;
        case 4:
          setArrayFromInt((int[][][][]) value, variable);
          break;
      }
    }
    else if (cl == boolean.class) {
      switch (numDim) {
        case 1:
          setArrayFromBoolean((boolean[]) value, variable);
          break;
        case 2:
          setArrayFromBoolean((boolean[][]) value, variable);
          break;
        case 3:
          setArrayFromBoolean((boolean[][][]) value, variable);
          break;
        case 4:
          setArrayFromBoolean((boolean[][][][]) value, variable);
          break;
      }
    }
    else if (cl == String.class) {
      switch (numDim) {
        case 1:
          setArrayFromString((String[])value, variable);
          break;
        case 2:
          setArrayFromString((String[][])value, variable);
          break;
        case 3:
          setArrayFromString((String[][][])value, variable);
          break;
        case 4:
          setArrayFromString((String[][][][])value, variable);
          break;
      }
    } else if (cl.isPrimitive()) {
      throw new VariableException(new IString(textKey, 45192,
        "Cannot process array of type: {0}", cl.toString()));
    } else {
      switch (numDim) {
        case 1:
          setArrayFromObject((Object[])value, variable);
          break;
        case 2:
          setArrayFromObject((Object[][])value, variable);
          break;
        case 3:
          setArrayFromObject((Object[][][])value, variable);
          break;
        case 4:
          setArrayFromObject((Object[][][][])value, variable);
          break;
      }
    }
  }

  /**
   * Creates a 1D Java int array from the a 1-D Integer Array Variable value.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 1D Integer array.
   * @exception VariableException
   */
  public static int[] getArrayAsInt1d(ArrayVariable  variable)
    throws VariableException
  {
    // The Java array is sized from the variable, so a dimension of length 0 gives an empty array
    // without reading any value.
    int[] dimSizes = variable.getDimSize();
    int[] lengths = null;

    if (dimSizes.length == 1) {
      lengths = new int[dimSizes[0]];
    }
    else
    {
      throw new VariableException(new IString(textKey, 2628,
                                "This method only supports a 1-dimensional array" ));
    }

    // Elements are read one getValueObj call at a time, in row-major order.
    for(int i=0; i<dimSizes[0]; i++)
      lengths[i] = (int) variable.getValueObj(i).getAsInt();
    return lengths;
  }

  /**
   * Creates a 2D Java int array from the a 2-D Integer Array Variable value.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 2D Integer array.
   * @exception VariableException
   */
  public static int[][] getArrayAsInt2d(ArrayVariable  variable)
    throws VariableException
  {
    int[] dimSizes = variable.getDimSize();
    int[][] lengths = null;


    if (dimSizes.length == 2)
      lengths = new int[dimSizes[0]][dimSizes[1]];
    else
    {
      throw new VariableException(new IString(textKey, 11237,
                                "This method only supports a 2-dimensional array" ));
    }

    for(int i=0; i<dimSizes[0]; i++)
    {
        for(int j=0; j<dimSizes[1]; j++)
        {
          int[] indexes = {i,j};
          lengths[i][j] = (int) variable.getValueObj(indexes).getAsInt();
        }
    }
    return lengths;
  }

  /**
   * Creates a 3D Java int array from the a 3-D Integer Array Variable value.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 3D Integer array.
   * @exception VariableException
   */
  public static int[][][] getArrayAsInt3d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSizes = variable.getDimSize();
    int[][][] lengths = null;


    if (dimSizes.length == 3)
      lengths = new int[dimSizes[0]][dimSizes[1]][dimSizes[2]];
    else
    {
      throw new VariableException(new IString(textKey, 48205,
                                "This method only supports a 3-dimensional array" ));
    }

    for(int i=0; i<dimSizes[0]; i++)
    {
      for(int j=0; j<dimSizes[1]; j++)
      {
        for(int k=0; k<dimSizes[2]; k++)
        {
          int[] indexes = {i,j,k};
          lengths[i][j][k] = (int) variable.getValueObj(indexes).getAsInt();
        }
      }
    }
    return lengths;
  }

  /**
   * Creates a 4D Java integer array from the a 4-D Integer Array Variable value.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 4D Integer array.
   * @exception VariableException
   */
  public static int[][][][] getArrayAsInt4d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSizes = variable.getDimSize();
    int[][][][] lengths = null;


    if (dimSizes.length == 4)
      lengths = new int[dimSizes[0]][dimSizes[1]][dimSizes[2]][dimSizes[3]];
    else
    {
      throw new VariableException(new IString(textKey, 54824,
                                "This method only supports a 4-dimensional array" ));
    }

    for(int i=0; i<dimSizes[0]; i++)
    {
      for(int j=0; j<dimSizes[1]; j++)
      {
        for(int k=0; k<dimSizes[2]; k++)
        {
          for(int l=0; l<dimSizes[3]; l++)
          {
            int[] indexes = {i,j,k,l};
            lengths[i][j][k][l] = (int) variable.getValueObj(indexes).getAsInt();
          }
        }
      }
    }
    return lengths;
  }

  public static void setArrayFromInt(int[] value, ArrayVariable variable)
    throws VariableException
  {
    int i;
    int dim0 = value.length;

    // The check runs before any write, so a failed check leaves the variable's values untouched.
    setCheckSize1D(variable, dim0);

    for (i=0; i<dim0; i++) {
      variable.getValueObj(i).setValue(value[i]);
    }
  }

  /**
   * A sizeable variable is resized to exactly n0. A non-sizeable variable that is larger keeps its
   * size, and only its first n0 elements are written; a smaller one throws.
   */
  private static void setCheckSize1D(ArrayVariable variable, int n0)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 1)
    {
      throw new VariableException(new IString(textKey, 2628,
                                              "This method only supports a 1-dimensional array" ));
    }

    // Equal sizes need no action.
    if (dimSize[0] != n0) {
        if (variable.isSizeable())
          variable.setDimSize(n0);
        else if (dimSize[0] <= n0)
        {
          throw new VariableException(new IString(textKey, 63097,
                                                "Array or integer dimension is not correct" ));
        }
    }
  }

  /**
   * Same rule as setCheckSize1D, per dimension. A sizeable variable takes the new shape, while a
   * non-sizeable one must be at least as large in every dimension.
   */
  private static void setCheckSize2D(ArrayVariable variable, int n0, int n1)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 2)
    {
      throw new VariableException(new IString(textKey, 11237,
                                              "This method only supports a 2-dimensional array" ));
    }

    if (dimSize[0] != n0 || dimSize[1] != n1) {
      if (variable.isSizeable())
        variable.setDimSize(new int[] { n0, n1 });
      else if (dimSize[0] < n0 || dimSize[1] < n1)
      {
        throw new VariableException(new IString(textKey, 63097,
                                                "Array or integer dimension is not correct" ));
      }
    }
  }

  private static void setCheckSize3D(ArrayVariable variable, int n0, int n1, int n2)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 3) {
      throw new VariableException(new IString(textKey, 48205,
                                              "This method only supports a 3-dimensional array" ));
    }

    if (dimSize[0] != n0 || dimSize[1] != n1 || dimSize[2] != n2) {
      if (variable.isSizeable())
        variable.setDimSize(new int[] { n0, n1, n2 });
      else if (dimSize[0] < n0 || dimSize[1] < n1 || dimSize[2] < n2) {
        throw new VariableException(new IString(textKey, 63097,
                                                "Array or integer dimension is not correct" ));
      }
    }
  }

  private static void setCheckSize4D(ArrayVariable variable, int n0, int n1, int n2, int n3)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 4) {
      throw new VariableException(new IString(textKey, 54824,
                                              "This method only supports a 4-dimensional array" ));
    }

    if (dimSize[0] != n0 || dimSize[1] != n1 || dimSize[2] != n2
        || dimSize[3] != n3) {
      if (variable.isSizeable())
        variable.setDimSize(new int[] { n0, n1, n2, n3 });
      else if (dimSize[0] < n0 || dimSize[1] < n1 || dimSize[2] < n2 || dimSize[3] < n3) {
        throw new VariableException(new IString(textKey, 63097,
                                                "Array or integer dimension is not correct" ));
      }
    }
  }

  public static void setArrayFromInt(int[][] value, ArrayVariable variable)
    throws VariableException
  {
    int i, j;
    int dim0 = value.length;
    // value[0] must exist: an empty outer array throws ArrayIndexOutOfBoundsException. Every row
    // is taken to have the length of the first row.
    int dim1 = value[0].length;

    setCheckSize2D(variable, dim0, dim1);

    int[] indexes = new int[2];
    for (i=0; i<dim0; i++) {
      indexes[0] = i;
      for (j=0; j<dim1; j++) {
        indexes[1] = j;
        variable.getValueObj(indexes).setValue(value[i][j]);
      }
    }
  }

  public static void setArrayFromInt(int[][][] value, ArrayVariable variable)
    throws VariableException
  {
    int i, j, k;
    int dim0 = value.length;
    int dim1 = value[0].length;
    int dim2 = value[0][0].length;

    setCheckSize3D(variable, dim0, dim1, dim2);

    int[] indexes = new int[3];
    for (i=0; i<dim0; i++) {
      indexes[0] = i;
      for (j=0; j<dim1; j++) {
        indexes[1] = j;
        for (k=0; k<dim2; k++) {
          indexes[2] = k;
          variable.getValueObj(indexes).setValue(value[i][j][k]);
        }
      }
    }
  }

  public static void setArrayFromInt(int[][][][] value, ArrayVariable variable)
    throws VariableException
  {
    int i, j, k, l;
    int dim0 = value.length;
    int dim1 = value[0].length;
    int dim2 = value[0][0].length;
    int dim3 = value[0][0][0].length;

    setCheckSize4D(variable, dim0, dim1, dim2, dim3);

    int[] indexes = new int[4];
    for (i=0; i<dim0; i++) {
      indexes[0] = i;
      for (j=0; j<dim1; j++) {
        indexes[1] = j;
        for (k=0; k<dim2; k++) {
          indexes[2] = k;
          for (l=0; l<dim3; l++) {
            indexes[3] = l;
            variable.getValueObj(indexes).setValue(value[i][j][k][l]);
          }
        }
      }
    }
  }

  /**
   * Creates a 1D Java double array from the a 1-D Real Array Variable value.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 1D double array.
   * @exception VariableException
   */
  public static double[] getArrayAsReal1d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 1) {
      throw new VariableException(new IString(textKey, 2628,
                                              "This method only supports a 1-dimensional array" ));
    }

    double[] arrayVals = new double[dimSize[0]];
    for (int i=0; i<dimSize[0]; i++) {
      arrayVals[i] = variable.getValueObj(i).getAsReal();
    }

    return arrayVals;
  }

  /**
   * Creates a 2D Java double array from the a 2-D Real Array Variable value.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 2D double array.
   * @exception VariableException
   */
  public static double[][] getArrayAsReal2d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 2) {
      throw new VariableException(new IString(textKey, 11237,
                                              "This method only supports a 2-dimensional array" ));
    }

    double[][] arrayVals = new double[dimSize[0]][dimSize[1]];
    for (int i=0; i<dimSize[0]; i++) {
      for (int j=0; j<dimSize[1]; j++) {
        arrayVals[i][j] = variable.getValueObj(i,j).getAsReal();
      }
    }

    return arrayVals;
  }

  /**
   * Creates a 3D Java double array from the a 3-D Real Array Variable value.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 3D double array.
   * @exception VariableException
   */
  public static double[][][] getArrayAsReal3d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 3) {
      throw new VariableException(new IString(textKey, 48205,
                                              "This method only supports a 3-dimensional array" ));
    }

    double[][][] arrayVals = new double[dimSize[0]][dimSize[1]][dimSize[2]];
    int[] indexes = new int[3];
    for (int i=0; i<dimSize[0]; i++) {
      indexes[0] = i;
      for (int j=0; j<dimSize[1]; j++) {
        indexes[1] = j;
        for (int k=0; k<dimSize[2]; k++) {
          indexes[2] = k;
          arrayVals[i][j][k] = variable.getValueObj(indexes).getAsReal();
        }
      }
    }

    return arrayVals;
  }

  /**
   * Creates a 4D Java double array from the a 4-D Real Array Variable value.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 4D double array.
   * @exception VariableException
   */
  public static double[][][][] getArrayAsReal4d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 4) {
      throw new VariableException(new IString(textKey, 54824,
                                              "This method only supports a 4-dimensional array" ));
    }

    double[][][][] arrayVals = new double[dimSize[0]][dimSize[1]][dimSize[2]][dimSize[3]];
    int[] indexes = new int[4];
    for (int i=0; i<dimSize[0]; i++) {
      indexes[0] = i;
      for (int j=0; j<dimSize[1]; j++) {
        indexes[1] = j;
        for (int k=0; k<dimSize[2]; k++) {
          indexes[2] = k;
          for (int l=0; l<dimSize[3]; l++) {
            indexes[3] = l;
            arrayVals[i][j][k][l] = variable.getValueObj(indexes).getAsReal();
          }
        }
      }
    }

    return arrayVals;
  }

  /**
   * Sets the value of a 1D Real ArrayVariable from a Java 1D double array.
   *
   * @param value The double array to assign to the ArrayVariable.
   * @param variable The ArrayVariable to assign the value to.
   * @exception VariableException
   */
  public static void setArrayFromReal(double[] value, ArrayVariable variable)
    throws VariableException
  {
    int i;
    int dim0 = value.length;

    setCheckSize1D(variable, dim0);

    for (i=0; i<dim0; i++) {
      variable.getValueObj(i).setValue(value[i]);
    }
  }

  /**
   * Sets the value of a 2D Real ArrayVariable from a Java 2D double array.
   *
   * @param value double array to use as the new value.
   * @param variable The ArrayVariable to assign the value to.
   * @exception VariableException
   */
  public static void setArrayFromReal(double[][] value, ArrayVariable variable)
    throws VariableException
  {
    int i, j;
    int dim0 = value.length;
    int dim1 = value[0].length;

    setCheckSize2D(variable, dim0, dim1);

    int[] indexes = new int[2];
    for (i=0; i<dim0; i++) {
      indexes[0] = i;
      for (j=0; j<dim1; j++) {
        indexes[1] = j;
        variable.getValueObj(indexes).setValue(value[i][j]);
      }
    }
  }

  /**
   * Sets the value of a 3D Real ArrayVariable from a Java 3D double array.
   *
   * @param value double array to use as the new value.
   * @param variable The ArrayVariable to assign the value to.
   * @exception VariableException
   */
  public static void setArrayFromReal(double[][][] value, ArrayVariable variable)
    throws VariableException
  {
    int i, j, k;
    int dim0 = value.length;
    int dim1 = value[0].length;
    int dim2 = value[0][0].length;

    setCheckSize3D(variable, dim0, dim1, dim2);

    int[] indexes = new int[3];
    for (i=0; i<dim0; i++) {
      indexes[0] = i;
      for (j=0; j<dim1; j++) {
        indexes[1] = j;
        for (k=0; k<dim2; k++) {
          indexes[2] = k;
          variable.getValueObj(indexes).setValue(value[i][j][k]);
        }
      }
    }
  }

  /**
   * Sets the value of a 4D Real ArrayVariable from a Java 4D double array.
   *
   * @param value double array to use as the new value.
   * @param variable The ArrayVariable to assign the value to.
   * @exception VariableException
   */
  public static void setArrayFromReal(double[][][][] value, ArrayVariable variable)
    throws VariableException
  {
    int i, j, k, l;
    int dim0 = value.length;
    int dim1 = value[0].length;
    int dim2 = value[0][0].length;
    int dim3 = value[0][0][0].length;

    setCheckSize4D(variable, dim0, dim1, dim2, dim3);

    int[] indexes = new int[4];
    for (i=0; i<dim0; i++) {
      indexes[0] = i;
      for (j=0; j<dim1; j++) {
        indexes[1] = j;
        for (k=0; k<dim2; k++) {
          indexes[2] = k;
          for (l=0; l<dim3; l++) {
            indexes[3] = l;
            variable.getValueObj(indexes).setValue(value[i][j][k][l]);
          }
        }
      }
    }
  }

  /**
   * Creates a 1D Java String array from the a 1-D String Array Variable value.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 1D String array.
   * @exception VariableException
   */
  public static String[] getArrayAsString1d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 1) {
      throw new VariableException(new IString(textKey, 2628,
                                              "This method only supports a 1-dimensional array" ));
    }

    String[] arrayVals = new String[dimSize[0]];
    for (int i=0; i<dimSize[0]; i++) {
      arrayVals[i] = variable.getValueObj(i).getAsString();
    }

    return arrayVals;
  }

  /**
   * Creates a 2D Java String array from the a 2-D String Array Variable value.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 2D String array.
   * @exception VariableException
   */
  public static String[][] getArrayAsString2d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 2) {
      throw new VariableException(new IString(textKey, 11237,
                                              "This method only supports a 2-dimensional array" ));
    }

    String[][] arrayVals = new String[dimSize[0]][dimSize[1]];
    for (int i=0; i<dimSize[0]; i++) {
      for (int j=0; j<dimSize[1]; j++) {
        arrayVals[i][j] = variable.getValueObj(i,j).getAsString();
      }
    }

    return arrayVals;
  }

  /**
   * Creates a 3D Java String array from the a 3-D String Array Variable value.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 3D String array.
   * @exception VariableException
   */
  public static String[][][] getArrayAsString3d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 3) {
      throw new VariableException(new IString(textKey, 48205,
                                              "This method only supports a 3-dimensional array" ));
    }

    String[][][] arrayVals = new String[dimSize[0]][dimSize[1]][dimSize[2]];
    int[] indexes = new int[3];
    for (int i=0; i<dimSize[0]; i++) {
      indexes[0] = i;
      for (int j=0; j<dimSize[1]; j++) {
        indexes[1] = j;
        for (int k=0; k<dimSize[2]; k++) {
          indexes[2] = k;
          arrayVals[i][j][k] = variable.getValueObj(indexes).getAsString();
        }
      }
    }

    return arrayVals;
  }

  /**
   * Creates a 4D Java String array from the a 4-D String Array Variable value.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 4D String array.
   * @exception VariableException
   */
  public static String[][][][] getArrayAsString4d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 4) {
      throw new VariableException(new IString(textKey, 54824,
                                              "This method only supports a 4-dimensional array" ));
    }

    String[][][][] arrayVals = new String[dimSize[0]][dimSize[1]][dimSize[2]][dimSize[3]];

    int[] indexes = new int[4];

    for (int i=0; i<dimSize[0]; i++) {
      indexes[0] = i;
      for (int j=0; j<dimSize[1]; j++) {
        indexes[1] = j;
        for (int k=0; k<dimSize[2]; k++) {
          indexes[2] = k;
          for (int l=0; l<dimSize[3]; l++) {
            indexes[3] = l;
            arrayVals[i][j][k][l] = variable.getValueObj(indexes).getAsString();
          }
        }
      }
    }

    return arrayVals;
  }
  
  /**
   * Sets the value of a 1D String ArrayVariable from a Java 1D String array.
   *
   * @param value String[] array to use as the new value.
   * @param variable The ArrayVariable to assign the value to.
   * @exception VariableException
   */
  public static void setArrayFromString(String[] value, ArrayVariable variable)
    throws VariableException
  {
    int i;
    int dim0 = value.length;

    setCheckSize1D(variable, dim0);

    for (i=0; i<dim0; i++) {
      variable.getValueObj(i).setValue(value[i]);
    }
  }
  
  /**
   * Sets the value of a 2D String ArrayVariable from a Java 2D String array.
   *
   * @param value String[][] array to use as the new value.
   * @param variable The ArrayVariable to assign the value to.
   * @exception VariableException
   */
  public static void setArrayFromString(String[][] value, ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();
    int i, j;
    int dim0 = value.length;
    // value[0] must exist, so an empty outer array throws ArrayIndexOutOfBoundsException. Every
    // row is taken to have the length of the first.
    int dim1 = value[0].length;

    // A 1-D variable accepts a single row or a single column. A 1 x 1 value takes the row branch.
    if (dimSize.length == 1) {
      // 1-d Variable can only be assigned 1-d value
      if (dim0 == 1) {
        // treat as horizontal array
        setCheckSize1D (variable, dim1);
        for (i=0; i<dim1; i++) {
          variable.getValueObj(i).setValue(value[0][i]);
        }
      } else if (dim1 == 1) {
        // treat as vertical array
        setCheckSize1D (variable, dim0);
        for (i=0; i<dim0; i++) {
          variable.getValueObj(i).setValue(value[i][0]);
        }
      } else {
        throw new VariableException(new IString(textKey, 63760,
                                                "A 1-D Array Variable can only be assigned from a matrix of size [1,N] or [N,1]." ));
      }
    } else if (dimSize.length == 2) {
      // A value whose shape is the transpose of the variable's is written transposed, and the
      // variable is not resized. For a 3 x 2 variable and a 2 x 3 value, element (i,j) receives
      // value[j][i]. Square shapes never take this path, because for them a transposed shape and a
      // matching shape cannot be told apart.
      if (dim1 == dimSize[0] && dim0 == dimSize[1] && dim1 != dim0) {
        // We can get ambiguity for 1xN or Nx1 string arrays.
        // If dimensions are flipping, assume user really wants to transpose and not to keep the
        // same dimensions.  The other alternative is handled below
        // Looks weird but this is set as (i, j) instead of (j, i)!!!!
        for (i=0; i<dim1; i++) {
          for (j=0; j<dim0; j++) {
            variable.getValueObj(i,j).setValue(value[j][i]);
          }
        }
      } else {
        // Every other shape goes through the usual size check, which resizes a sizeable variable
        // to the value's shape.
        setCheckSize2D(variable, dim0, dim1);
        for (i=0; i<dim0; i++) {
          for (j=0; j<dim1; j++) {
            variable.getValueObj(i,j).setValue(value[i][j]);
          }
        }
      }
    } else {
      // Variables with more than 2 dimensions are refused here; 3-D and 4-D string values use the
      // overloads below.
      throw new VariableException(new IString(textKey, 91157,
                                              "This method only supports up to a 2-dimensional array" ));
    }
  }
  
  /**
   * Sets the value of a 3D String ArrayVariable from a Java 3D String array.
   *
   * @param value String[][][] array to use as the new value.
   * @param variable The ArrayVariable to assign the value to.
   * @exception VariableException
   */
  public static void setArrayFromString(String[][][] value, ArrayVariable variable)
    throws VariableException
  {
    int i, j, k;
    int dim0 = value.length;
    int dim1 = value[0].length;
    int dim2 = value[0][0].length;

    setCheckSize3D(variable, dim0, dim1, dim2);

    int[] indexes = new int[3];
    for (i=0; i<dim0; i++) {
      indexes[0] = i;
      for (j=0; j<dim1; j++) {
        indexes[1] = j;
        for (k=0; k<dim2; k++) {
          indexes[2] = k;
          variable.getValueObj(indexes).setValue(value[i][j][k]);
        }
      }
    }
  }

  /**
   * Sets the value of a 4D String ArrayVariable from a Java 4D String array.
   *
   * @param value String[][][][] array to use as the new value.
   * @param variable The ArrayVariable to assign the value to.
   * @exception VariableException
   */
  public static void setArrayFromString(String[][][][] value, ArrayVariable variable)
    throws VariableException
  {
    int i, j, k, l;
    int dim0 = value.length;
    int dim1 = value[0].length;
    int dim2 = value[0][0].length;
    int dim3 = value[0][0][0].length;

    setCheckSize4D(variable, dim0, dim1, dim2, dim3);

    int[] indexes = new int[4];
    for (i=0; i<dim0; i++) {
      indexes[0] = i;
      for (j=0; j<dim1; j++) {
        indexes[1] = j;
        for (k=0; k<dim2; k++) {
          indexes[2] = k;
          for (l=0; l<dim3; l++) {
            indexes[3] = l;
            variable.getValueObj(indexes).setValue(value[i][j][k][l]);
          }
        }
      }
    }
  }  
  
  /**
   * Creates a 1D Java boolean array from the a 1-D Boolean Array Variable value.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 1D boolean array.
   * @exception VariableException
   */
  public static boolean[] getArrayAsBoolean1d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 1) {
      throw new VariableException(new IString(textKey, 2628,
                                              "This method only supports a 1-dimensional array" ));
    }

    boolean[] arrayVals = new boolean[dimSize[0]];
    for (int i=0; i<dimSize[0]; i++) {
      arrayVals[i] = variable.getValueObj(i).getAsBoolean();
    }

    return arrayVals;
  }

  /**
   * Creates a 2D Java boolean array from the a 2-D Boolean Array Variable value.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 2D boolean array.
   * @exception VariableException
   */
  public static boolean[][] getArrayAsBoolean2d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 2) {
      throw new VariableException(new IString(textKey, 11237,
                                              "This method only supports a 2-dimensional array" ));
    }

    boolean[][] arrayVals = new boolean[dimSize[0]][dimSize[1]];
    for (int i=0; i<dimSize[0]; i++) {
      for (int j=0; j<dimSize[1]; j++) {
        arrayVals[i][j] = variable.getValueObj(i,j).getAsBoolean();
      }
    }

    return arrayVals;
  }

  /**
   * Creates a 3D Java boolean array from the a 3-D Boolean Array Variable value.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 3D boolean array.
   * @exception VariableException
   */
  public static boolean[][][] getArrayAsBoolean3d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 3) {
      throw new VariableException(new IString(textKey, 48205,
                                              "This method only supports a 3-dimensional array" ));
    }

    boolean[][][] arrayVals = new boolean[dimSize[0]][dimSize[1]][dimSize[2]];
    int[] indexes = new int[3];
    for (int i=0; i<dimSize[0]; i++) {
      indexes[0] = i;
      for (int j=0; j<dimSize[1]; j++) {
        indexes[1] = j;
        for (int k=0; k<dimSize[2]; k++) {
          indexes[2] = k;
          arrayVals[i][j][k] = variable.getValueObj(indexes).getAsBoolean();
        }
      }
    }

    return arrayVals;
  }

  /**
   * Creates a 4D Java boolean array from the a 4-D Boolean Array Variable value.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 4D boolean array.
   * @exception VariableException
   */
  public static boolean[][][][] getArrayAsBoolean4d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 4) {
      throw new VariableException(new IString(textKey, 54824,
                                              "This method only supports a 4-dimensional array" ));
    }

    boolean[][][][] arrayVals = new boolean[dimSize[0]][dimSize[1]][dimSize[2]][dimSize[3]];

    int[] indexes = new int[4];

    for (int i=0; i<dimSize[0]; i++) {
      indexes[0] = i;
      for (int j=0; j<dimSize[1]; j++) {
        indexes[1] = j;
        for (int k=0; k<dimSize[2]; k++) {
          indexes[2] = k;
          for (int l=0; l<dimSize[3]; l++) {
            indexes[3] = l;
            arrayVals[i][j][k][l] = variable.getValueObj(indexes).getAsBoolean();
          }
        }
      }
    }

    return arrayVals;
  }
  
  /**
   * Sets the value of a 1D Boolean ArrayVariable from a Java 1D boolean array.
   *
   * @param value The boolean array to assign to the ArrayVariable.
   * @param variable The ArrayVariable to assign the value to.
   * @exception VariableException
   */
  public static void setArrayFromBoolean(boolean[] value, ArrayVariable variable)
    throws VariableException
  {
    int i;
    int dim0 = value.length;

    setCheckSize1D(variable, dim0);

    for (i=0; i<dim0; i++) {
      variable.getValueObj(i).setValue(value[i]);
    }
  }
  
  
  /**
   * Sets the value of a 2D Boolean Array Variable from a Java 2D boolean array.
   *
   * @param value boolean[][] array to use as the new value.
   * @param variable The ArrayVariable to assign the value to.
   * @exception VariableException
   */
  public static void setArrayFromBoolean(boolean[][] value, ArrayVariable variable)
    throws VariableException
  {
    int i, j;
    int dim0 = value.length;
    int dim1 = value[0].length;

    setCheckSize2D(variable, dim0, dim1);

    for (i=0; i<dim0; i++) {
        for (j=0; j<dim1; j++) {
          variable.getValueObj(i,j).setValue(value[i][j]);
        }
    }
  }
  
  /**
   * Sets the value of a 3D Boolean Array Variable from a Java 3D boolean array.
   *
   * @param value boolean[][][] array to use as the new value.
   * @param variable The ArrayVariable to assign the value to.
   * @exception VariableException
   */
  public static void setArrayFromBoolean(boolean[][][] value, ArrayVariable variable)
    throws VariableException
  {
    int i, j, k;
    int dim0 = value.length;
    int dim1 = value[0].length;
    int dim2 = value[0][0].length;

    setCheckSize3D(variable, dim0, dim1, dim2);

    int[] indexes = new int[3];
    for (i=0; i<dim0; i++) {
      indexes[0] = i;
      for (j=0; j<dim1; j++) {
        indexes[1] = j;
        for (k=0; k<dim2; k++) {
          indexes[2] = k;
          variable.getValueObj(indexes).setValue(value[i][j][k]);
        }
      }
    }
  }

  public static void setArrayFromBoolean(boolean[][][][] value, ArrayVariable variable)
    throws VariableException
  {
    int i, j, k, l;
    int dim0 = value.length;
    int dim1 = value[0].length;
    int dim2 = value[0][0].length;
    int dim3 = value[0][0][0].length;

    setCheckSize4D(variable, dim0, dim1, dim2, dim3);

    int[] indexes = new int[4];
    for (i=0; i<dim0; i++) {
      indexes[0] = i;
      for (j=0; j<dim1; j++) {
        indexes[1] = j;
        for (k=0; k<dim2; k++) {
          indexes[2] = k;
          for (l=0; l<dim3; l++) {
            indexes[3] = l;
            variable.getValueObj(indexes).setValue(value[i][j][k][l]);
          }
        }
      }
    }
  }  

  /**
   * Creates a 1D Java Object array from the a 1-D Array Variable value
   * of any type.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 1D Object array.
   * @exception VariableException
   */
  public static Object[] getArrayAsObject1d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 1) {
      throw new VariableException(new IString(textKey, 18969,
                                              "This method only supports to 1-dimensional array" ));
    }

    Object[] arrayVals = new Object[dimSize[0]];
    for (int i=0; i<dimSize[0]; i++) {
      arrayVals[i] = variable.getValueObj(i).getAsObject();
    }

    return arrayVals;
  }

  /**
   * Creates a 2D Java Object array from the a 2-D Array Variable value
   * of any type.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 2D Object array.
   * @exception VariableException
   */
  public static Object[][] getArrayAsObject2d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 2) {
      throw new VariableException(new IString(textKey, 11237,
                                              "This method only supports a 2-dimensional array" ));
    }

    Object[][] arrayVals = new Object[dimSize[0]][dimSize[1]];

    for (int i=0; i<dimSize[0]; i++) {
      for (int j=0; j<dimSize[1]; j++) {
          arrayVals[i][j] = variable.getValueObj(i,j).getAsObject();
      }
    }

    return arrayVals;
  }

  /**
   * Creates a 3D Java Object array from the a 3-D Array Variable value
   * of any type.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 3D Object array.
   * @exception VariableException
   */
  public static Object[][][] getArrayAsObject3d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 3) {
      throw new VariableException(new IString(textKey, 48205,
                                              "This method only supports a 3-dimensional array" ));
    }

    Object[][][] arrayVals = new Object[dimSize[0]][dimSize[1]][dimSize[2]];
    int[] indexes = new int[3];
    for (int i=0; i<dimSize[0]; i++) {
      indexes[0] = i;
      for (int j=0; j<dimSize[1]; j++) {
        indexes[1] = j;
        for (int k=0; k<dimSize[2]; k++) {
          indexes[2] = k;
          arrayVals[i][j][k] = variable.getValueObj(indexes).getAsObject();
        }
      }
    }

    return arrayVals;
  }

  /**
   * Creates a 4D Java Object array from the a 4-D Array Variable value
   * of any type.
   *
   * @param variable The ArrayVariable from which to grab the data.
   * @return A 4D Object array.
   * @exception VariableException
   */
  public static Object[][][][] getArrayAsObject4d(ArrayVariable variable)
    throws VariableException
  {
    int[] dimSize = variable.getDimSize();

    if (dimSize.length != 4) {
      throw new VariableException(new IString(textKey, 54824,
                                              "This method only supports a 4-dimensional array" ));
    }

    Object[][][][] arrayVals = new Object[dimSize[0]][dimSize[1]][dimSize[2]][dimSize[3]];

    int[] indexes = new int[4];

    for (int i=0; i<dimSize[0]; i++) {
      indexes[0] = i;
      for (int j=0; j<dimSize[1]; j++) {
        indexes[1] = j;
        for (int k=0; k<dimSize[2]; k++) {
          indexes[2] = k;
          for (int l=0; l<dimSize[3]; l++) {
            indexes[3] = l;
            arrayVals[i][j][k][l] = variable.getValueObj(indexes).getAsObject();
          }
        }
      }
    }

    return arrayVals;
  }

  /**
   * Sets the value of a 1D ArrayVariable from a Java 1D Object array.
   *
   * @param value Object[] array to use as the new value.
   * @param variable The ArrayVariable to assign the value to.
   * @exception VariableException
   */
  public static void setArrayFromObject(Object[] value, ArrayVariable variable)
    throws VariableException
  {
    int i;
    int dim0 = value.length;

    setCheckSize1D(variable, dim0);

    for (i=0; i<dim0; i++) {
      variable.getValueObj(i).setValue(value[i]);
    }
  }

  /**
   * Sets the value of a 2D ArrayVariable from a Java 2D Object array.
   *
   * @param value Object[][] array to use as the new value.
   * @param variable The ArrayVariable to assign the value to.
   * @exception VariableException
   */
  public static void setArrayFromObject(Object[][] value, ArrayVariable variable)
    throws VariableException
  {
    int i, j;
    int dim0 = value.length;
    int dim1 = value[0].length;

    setCheckSize2D(variable, dim0, dim1);

    for (i=0; i<dim0; i++) {
        for (j=0; j<dim1; j++) {
          variable.getValueObj(i,j).setValue(value[i][j]);
        }
    }
  }

  /**
   * Sets the value of a 3D ArrayVariable from a Java 3D Object array.
   *
   * @param value Object[][][] array to use as the new value.
   * @param variable The ArrayVariable to assign the value to.
   * @exception VariableException
   */
  public static void setArrayFromObject(Object[][][] value, ArrayVariable variable)
    throws VariableException
  {
    int i, j, k;
    int dim0 = value.length;
    int dim1 = value[0].length;
    int dim2 = value[0][0].length;

    setCheckSize3D(variable, dim0, dim1, dim2);

    int[] indexes = new int[3];
    for (i=0; i<dim0; i++) {
      indexes[0] = i;
      for (j=0; j<dim1; j++) {
        indexes[1] = j;
        for (k=0; k<dim2; k++) {
          indexes[2] = k;
          variable.getValueObj(indexes).setValue(value[i][j][k]);
        }
      }
    }
  }

  /**
   * Sets the value of a 4D ArrayVariable from a Java 4D Object array.
   *
   * @param value Object[][][][] array to use as the new value.
   * @param variable The ArrayVariable to assign the value to.
   * @exception VariableException
   */
  public static void setArrayFromObject(Object[][][][] value, ArrayVariable variable)
    throws VariableException
  {
    int i, j, k, l;
    int dim0 = value.length;
    int dim1 = value[0].length;
    int dim2 = value[0][0].length;
    int dim3 = value[0][0][0].length;

    setCheckSize4D(variable, dim0, dim1, dim2, dim3);

    int[] indexes = new int[4];
    for (i=0; i<dim0; i++) {
      indexes[0] = i;
      for (j=0; j<dim1; j++) {
        indexes[1] = j;
        for (k=0; k<dim2; k++) {
          indexes[2] = k;
          for (l=0; l<dim3; l++) {
            indexes[3] = l;
            variable.getValueObj(indexes).setValue(value[i][j][k][l]);
          }
        }
      }
    }
  }

  /**
   * Returns a HashMap representation of the Variables in this
   * AggregateVariable.  The names of the Variables are used as
   * the keys and the Value objects of the Variables are the values
   * in the HashMap.
   *
   * @param aggrVar The AggregateVariable to get the values from.
   * @return A HashMap with name-value pairs from the Variables
   * inside the AggregateVariable.
   * @exception VariableException
   */
  public static HashMap getAggregateAsHashMap(AggregateVariable aggrVar)
    throws VariableException
  {

    HashMap map = new HashMap();
    Iterator itr = aggrVar.getNameList().iterator();
    Variable member;
    while (itr.hasNext()) {
      String name = (String) itr.next();
      member = aggrVar.getMember(name);
      // Only scalar and aggregate members are copied; array members are skipped without error.
      if (member.getStructure() == Variable.VARSTRUCT_SCALAR)
      {
        // Booleans and strings are unwrapped, but integer and real members are stored as their
        // Value objects, not as Java numbers.
        if (member.getType().equals(Variable.VARTYPE_BOOLEAN)) {
          map.put(name, new Boolean(((ScalarVariable)member).getValueObj().getAsBoolean() ) );
        } else if (member.getType().equals(Variable.VARTYPE_STRING)) {
          map.put(name, ((ScalarVariable)member).getValueObj().getAsString());
        } else if (member.getType().equals(Variable.VARTYPE_INTEGER)) {
          map.put(name, ((ScalarVariable)member).getValueObj());
        } else if (member.getType().equals(Variable.VARTYPE_REAL)) {
          map.put(name, ((ScalarVariable)member).getValueObj());
        } else {
            // Any other scalar type, such as File, aborts with an exception; the message shows the
            // member's class name.
            throw new VariableException(new IString(textKey, 44933,
									  "Unknown type: {0} " , member.getClass().getName()));
        }
      } else if ( member.getStructure() == Variable.VARSTRUCT_AGGREGATE ) {
        // A nested aggregate becomes a nested HashMap.
        map.put(name, getAggregateAsHashMap((AggregateVariable) member));
      }
    }

    return map;
  }

  /**
   * Sets Variables of a DtAggregateVariable from a HashMap.  The Variables don't
   * have to already exist for this method to work.  Only allowed values are Double,
   * Integer, Long, Boolean, String and nested HashMap values.
   *
   * @param map The HashMap with the data to add.
   * @param aggrVar AggregateVariable to populate with the new Variables.
   * @exception VariableException
   * @exception DtModelException
   */
  public static void setDtAggregateFromHashMap(HashMap map, DtAggregateVariable aggrVar)
    throws VariableException, DtModelException
  {
    Iterator itr = map.keySet().iterator();
    Object hashVal;
    Variable member;
    // New members inherit the aggregate's role and mode.
    int role = aggrVar.getRole();
    int mode = aggrVar.getMode();

    while (itr.hasNext()) {
      String name = (String) itr.next();
      hashVal = map.get(name);

      if (hashVal instanceof Boolean) {
        member = DtModelManager.createScalarVariable(name,
            Variable.VARTYPE_BOOLEAN, role, mode, null, null);
        Boolean bVal = ((Boolean) hashVal);
          ((DtScalarVariable) member).getValueObj().setValue(bVal.booleanValue());

        aggrVar.addMember((DtVariable) member);

      } else if (hashVal instanceof String) {
        member = DtModelManager.createScalarVariable(name,
            Variable.VARTYPE_STRING, role, mode, null, null);
          ((DtScalarVariable) member).getValueObj().setValue((String)hashVal);
        aggrVar.addMember((DtVariable) member);
      } else if ( hashVal instanceof Integer || hashVal instanceof Long) {
        // Integer and Long both become integer members. Float, Short and other Number types fall
        // through to the error below.
        member = DtModelManager.createScalarVariable(name,
            Variable.VARTYPE_INTEGER, role, mode, null, null);
        Number iVal = ((Number) hashVal);
            ((DtScalarVariable) member).getValueObj().setValue(iVal.longValue());
        aggrVar.addMember((DtVariable) member);
      } else if ( hashVal instanceof Double ) {
        member = DtModelManager.createScalarVariable(name,
            Variable.VARTYPE_REAL, role, mode, null, null);
        Double dVal = ((Double) hashVal);
          ((DtScalarVariable) member).getValueObj().setValue(dVal.doubleValue());
        aggrVar.addMember((DtVariable) member);
      } else if ( hashVal instanceof HashMap) {
        // The nested aggregate is filled before it is added to its parent.
        member = DtModelManager.createAggregateVariable(name, role, mode);
          setDtAggregateFromHashMap((HashMap)hashVal, (DtAggregateVariable) member);
        aggrVar.addMember((DtVariable) member);
      } else {
        // Members already added stay in place when a later key fails. HashMap iteration order
        // decides which members those are.
        throw new VariableException( new IString(textKey, 44933,
            "Unknown type: {0} " ,hashVal.getClass().getName() ) );
      }
    }
  }

  /**
   * Sets Variables of an AggregateVariable from a HashMap.  This method
   * ignores HashMap keys that do not name a member of the AggregateVariable.
   * Only allowed values are Double, Integer, Long, Boolean, String and
   * nested HashMap values.
   *
   * @param map The HashMap with the data to add.
   * @param aggrVar AggregateVariable to populate with the data.
   * @exception VariableException
   */
  public static void setAggregateFromHashMap(HashMap map, AggregateVariable aggrVar)
    throws VariableException
  {
    Iterator itr = map.keySet().iterator();
    Object hashVal;
    Variable member;

    while (itr.hasNext()) {
      String name = (String) itr.next();
      try
      {
        // Keys that name no member are skipped rather than reported.
        member = aggrVar.getMember(name);
      } catch(VarElementNotFoundException ve) {
        continue;
      }
      hashVal = map.get(name);

      if (hashVal instanceof Boolean) {
        Boolean bVal = ((Boolean) hashVal);
          ((ScalarVariable) member).getValueObj().setValue(bVal.booleanValue());


      } else if (hashVal instanceof String) {
          ((ScalarVariable) member).getValueObj().setValue(hashVal);

      } else if ( hashVal instanceof Integer || hashVal instanceof Long) {
        // Integer and Long values are passed to the member as double.
        Number iVal = ((Number) hashVal);
          ((ScalarVariable) member).getValueObj().setValue(iVal.doubleValue());

      } else if ( hashVal instanceof Double) {
        Double dVal = ((Double) hashVal);
          ((ScalarVariable) member).getValueObj().setValue(dVal.doubleValue());

      } else if ( hashVal instanceof HashMap) {
          setAggregateFromHashMap((HashMap)hashVal, (AggregateVariable) member);
      } else {
        throw new VariableException( new IString(textKey, 44933,
            "Unknown type: {0} " ,hashVal.getClass().getName() ) );
      }
    }
  }

  /**
   * Utility method to convert a String variable path to string components.
   * No validation is done on the component pieces of the path.
   * @param variablePath
   * @return String array of the variable path components.
   */
  public static String[] splitVariablePath(String variablePath)
  {
    int i;
    String[] result;

    // Null or empty gives null. Brackets stay with their names: "a.b[1,2]" gives {"a", "b[1,2]"}.
    if (variablePath == null || variablePath.length() == 0)
    {
      return null;
    }
    StringTokenizer st = new StringTokenizer (variablePath, ".");
    int st_count = st.countTokens();
    result = new String[st_count];
    for (i=0; i<st_count; i++) {
      result[i] = st.nextToken();
      if (result[i].length() < 1)
      {
        return null;
      }
    }
    return result;
  }
  
  /**
   * Utility method to construct a variable path from components.
   * @param components Path components
   * @param indexes Indexes at end of path.
   * @return String that joins the components and indexes with periods and brackets.
   */
  public static String joinVariablePath(String[] components, int[] indexes)
  {
    if (components == null || components.length == 0)
    {
      return null;
    }
    String component = components[0].trim();
    if(component.length() < 1) {
      return null;
    }
    // Components are trimmed, and a blank one makes the whole result null. {"a","b"} with {1,-1}
    // gives "a.b[1,*]".
    StringBuilder retVal = new StringBuilder(component);
    for (int i=1; i<components.length; i++)
    {
      component = components[i].trim();
      if(component.length() < 1) {
        return null;
      }
      retVal.append('.').append(component);
    }
    if (indexes != null && indexes.length > 0)
    {
      retVal.append('[');
      for (int i=0; i< indexes.length; i++)
      {
        if(i>0) {
          retVal.append(',');
        }
        // if wildcard index, use '*'
        if(indexes[i] == -1)
        {
          // -1 is the wildcard index, written as '*'.
          retVal.append("*");
        }
        else
        {
          retVal.append(indexes[i]);
        }
      }
      retVal.append(']');
    }      
    return (retVal.toString());
  }
  
  /**
  * Converts indexes to a comma-delimited string.
   * @param indexes The indexes to convert.  Can be null.
   * @return The indexes as a comma-delimited string.  If the indexes parameter
   * was null, the empty string will be returned.
   */
  public static String indexesToString(int[] indexes)
  {
  	// No brackets are added: {2,-1,0} gives "2,*,0", and null gives "".
  	StringBuilder results = new StringBuilder();
  	if( indexes != null)
  	{
      for (int i=0; i<indexes.length; i++) {
        if (i > 0) results.append(',');
        // if wildcard index, use '*'
        if(indexes[i] == -1)
        {
          results.append("*");
        }
        else
        {
          results.append(indexes[i]);
        }
      }
  	}
  	return results.toString();
  }

  /**
   * Utility method to extract an int[] array from a comma-delimited string.
   * @param indexes A comma-delimited String containing index terms.
   * If the indexes parameter is null or blank, the result will be null.
   * @return An int[] of indexes extracted from indexes String.
   */
  public static int[] stringToIndexes(String indexes)
  {
    int ndx;
    int[] result = null;

    if (indexes != null && indexes.trim().length() > 0)
    {
      // " 1, *,3" gives {1,-1,3}; a blank or null string gives null.
      StringTokenizer st = new StringTokenizer (indexes, ",");
      int st_count = st.countTokens();
      result = new int[st_count];
      for (ndx = 0; ndx < st_count; ndx++) {
        String ndxStr = (st.nextToken()).trim();
        // if wildcard index, leave int as -1
        if(ndxStr.equals("*"))
        {
          result[ndx] = -1;
        }
        else
        {
          // Any other token must be a plain integer, or Integer.parseInt throws
          // NumberFormatException.
          result[ndx] = Integer.parseInt(ndxStr);
        }
      }
    }
    return result;
  }

  /**
   * Calculates the full path name of a Variable.
   * To support explicit indexes to arrays, use the VariableReference class.
   */
  public static String getVariablePathAsString(Variable var)
    throws VariableException
  {
    // Names are joined with '.', root first, without array indexes, e.g. "outer.inner.x".
    Variable parentVar = var.getParentVariable();
    if (parentVar  == null)
     return var.getName();

    StringBuilder buf = new StringBuilder();
    getVariablePathImpl(buf, parentVar);
    buf.append(".");
    String name = var.getName();
    buf.append(name);

    return buf.toString();
  }



  /**
   * Calculates the full path name of a Variable.
   * To support explicit indexes to arrays, use the VariableReference class.
   */
  public static String getVariablePathAsDisplayString(Variable var)
  throws VariableException
  {
    // Same as getVariablePathAsString, but built from display names.
    Variable parentVar = var.getParentVariable();
    if (parentVar  == null)
     return var.getDisplayName();
    
    StringBuffer buf = new StringBuffer();
    getVariablePathDisplayImpl(buf, parentVar);
    buf.append(".");
    buf.append(var.getDisplayName());
    
    return buf.toString();
  }

  private static void getVariablePathImpl(StringBuilder buf, Variable var)
    throws VariableException
  {
    Variable parentVar = var.getParentVariable();
    if (parentVar != null) {
      getVariablePathImpl(buf, parentVar);
      buf.append(".");
    }

    buf.append(var.getName());
  }
  
  private static void getVariablePathDisplayImpl(StringBuffer buf, Variable var)
  throws VariableException
  {
    Variable parentVar = var.getParentVariable();
    if (parentVar != null) {
      getVariablePathDisplayImpl(buf, parentVar);
      buf.append(".");
    }
    
    buf.append(var.getDisplayName());
  }

  /**
   * Return the top-most parent variable, or the current variable if it has
   * no parent going upstream.
   * 
   @param variable The variable to query.
   @return The top-most parent variable, if valid.
   */
  public static Variable getRootVariable(Variable variable)
  {
    // A failure to read a parent stops the climb, and the highest variable reached so far is
    // returned.
    try {
      Variable parentVar = variable.getParentVariable();
      while (parentVar != null) {
        variable = parentVar;
        parentVar = variable.getParentVariable();
      }
    } catch (VariableException e) {
    }
    return variable;
  }

  /**
   * Return the top-most parent variable, or the current variable if it has
   * no parent going upstream.
   * 
   @param variable The variable to query.
   @return The top-most parent variable, if valid.
   */
  public static DtVariable getRootVariable(DtVariable variable)
  {
    try {
      DtModelElement el = variable.getParent();
      // Only variable parents are followed; the climb stops at the first parent that is not a
      // variable, such as the owning component.
      while (el instanceof DtVariable) {
        variable = (DtVariable) el;
        el = variable.getParent();
      }
    } catch (DtModelException e) {
    }
    return variable;
  }

  /**
   * Get the full path name for the variable given. This is useful for displaying 
   * the full path name for "Aggregate variables".
   * 
   * Eg. For a variable which is a member of an Aggregate variable
   * the full path will be
   * like,
   * rport.subshaft.igrapgroup.coupling7 
   * where rport, subshaft and igrapgroup are aggregate variables
   * 
   * @param varList
   * @return
   * @throws DtModelException
   */
  public static String getVariablePathAsString(List varList)
    throws VariableException, DtModelException
  {
    // Names only, joined in list order. This pairs with getVariablePath, whose list runs from the
    // root first.
    StringBuffer nameBuffer = new StringBuffer();
    String seperator = ".";
    Variable var;
    for (int i = 0; i < varList.size(); i++) {
      if (i !=0) nameBuffer.append( seperator);
      var = (Variable) varList.get(i);
      nameBuffer.append(var.getName());
    }
    return nameBuffer.toString();
  }

  /**
   * Get the full path name for the variable given. This is useful for displaying 
   * the full path name for "Aggregate variables".
   * 
   * Eg. For a variable which is a member of an Aggregate variable
   * the full path will be
   * like,
   * rport.subshaft.igrapgroup.coupling7 
   * where rport, subshaft and igrapgroup are aggregate variables
   * 
   * @param var
   * @return
   * @throws DtModelException
   */
  public static String[] getVariablePathAsStringArray(Variable var)
    throws VariableException, DtModelException
  {
    List varList = getVariablePath(var);
    int nVars = varList.size();
    String[] result = new String[nVars];
    for (int i = 0; i < nVars; i++) {
      result[i] = ((Variable) varList.get(i)).getName();
    }
    return result;
  }

  /**
   * Get the full path name for the variable given. This is useful for displaying 
   * the full path name for "Aggregate variables".
   * 
   * Eg. For a variable which is a member of an Aggregate variable
   * the full path will be
   * like,
   * rport.subshaft.igrapgroup.coupling7 
   * where rport, subshaft and igrapgroup are aggregate variables
   * 
   * @param var
   * @return
   * @throws VariableException
   */
  public static List getVariablePath(Variable var) throws VariableException
  {
    // Each parent is inserted at index 0, so the list runs from the root down to var.
    Vector pathElements = new Vector();
    pathElements.add (var);
    Variable parent = var.getParentVariable();
    while (parent != null) {
      pathElements.insertElementAt(parent, 0);
      parent = parent.getParentVariable();
    }
    return (pathElements);
  }

  /**
   * Returns the names on the path of the variable given, from the given
   * ancestor variable (included) down to the variable.
   * 
   * @param var The leaf variable to get the path from.
   * @param ancestor The variable to use as the top of the path.
   * @return An array of variable names in the path, or null if ancestor is not an
   * ancestor of var or is var itself.
   * @throws VariableException, DtModelException
   */
  public static String[] getVariablePathUnderVarAsStringArray(Variable var, Variable ancestor)
    throws VariableException, DtModelException
  {
    List varList = getVariablePathUnderVar(var, ancestor);
    if (varList.isEmpty()) {
      return null;
    }
    int nVars = varList.size();
    String[] result = new String[nVars];
    for (int i = 0; i < nVars; i++) {
      result[i] = ((Variable) varList.get(i)).getName();
    }
    return result;
  }

  /**
   * Returns the variables on the path of the variable given, from the given
   * ancestor variable (included) down to the variable.
   * 
   * @param var The leaf variable to get the path from.
   * @param ancestor The variable to use as the top of the path.
   * @return A List of variables in the path, or an empty List if ancestor is not an
   * ancestor of var or is var itself.
   * @throws VariableException
   * @see #getVariablePath(Variable)
   * @see #getVariablePathAsString(List)
   * @see #getVariablePathAsStringArray(Variable)
   */
  public static List getVariablePathUnderVar(Variable var, Variable ancestor) throws VariableException
  {
    Vector pathElements = new Vector();
    // For ancestor a and var a.b.c the result is [a, b, c]. An ancestor equal to var gives an
    // empty list.
    if (ancestor == var) {
      return pathElements;
    }
    Variable parent;
    do {
      pathElements.insertElementAt(var, 0);
      // Reaching the root without meeting ancestor clears the list, so unrelated variables also
      // give an empty list.
      if (var == ancestor) {
        return pathElements;
      }
      parent = var.getParentVariable();
      var = parent;
    } while (parent != null);
    // Found root and not an ancestor; not related so return empty list.
    pathElements.clear();
    return (pathElements);
  }

  public static void createAggregateMember( DtComponent comp, List varModelPath, DtVariable var)
    throws VariableException, DtModelException
  {
    // Without a path, var becomes a direct parameter of comp. An existing parameter with the same
    // name is kept, and var is not added.
    if (varModelPath == null || varModelPath.size() == 0) {
      if (!comp.hasParameter(var.getName())){
         comp.addParameter(var);
      }
      return;
    }
    
    int mode = var.getMode();
    int i;
    DtVariable prevObj = null, currObj = null;
    String varName;

    varName = ((Variable) varModelPath.get(0)).getName();
    // Missing aggregates on the path are created with the PARAM role and var's mode.
    if ( !comp.hasParameter(varName)) {
      currObj = DtModelManager.createAggregateVariable(varName, Variable.VARROLE_PARAM, mode);
      comp.addParameter(currObj);
    } else {
      currObj = comp.getParameter(varName);
    }

    // assume the model has correct parent-child relationship that matches
    // varModelPath structure.
    for ( i = 1; i < varModelPath.size(); i++ )
    {
      prevObj = currObj;
      varName = ((Variable) varModelPath.get(i)).getName();
      // Every step on the path must be an aggregate; a scalar or array met on the way aborts with
      // an exception.
      if (prevObj.getStructure() == Variable.VARSTRUCT_AGGREGATE) {
        DtVariable tmpObj;
        if (((DtAggregateVariable) prevObj).hasMember(varName)) {
          tmpObj = ((DtAggregateVariable) prevObj).getMember(varName);
        } else {
          tmpObj = DtModelManager.createAggregateVariable(varName, Variable.VARROLE_PARAM, mode);
          ((DtAggregateVariable) prevObj).addMember(tmpObj);
        }
        currObj = tmpObj;
      } else {
        throw new DtModelException(new IString(textKey, 93381,
          "Path provided to createAggregateMember {0}\nmust only contain aggregate parameters", 
          getVariablePathAsString(varModelPath)));
      }
    }

    // now handle the leaf object
    if (currObj.getStructure() != Variable.VARSTRUCT_AGGREGATE) {
      // The last path element may already exist as a non-aggregate member. It is removed and
      // replaced by an empty aggregate of the same name, and the old member is lost.
      prevObj = (DtAggregateVariable) currObj.getParentVariable();
      ((DtAggregateVariable) prevObj).removeMember(varName);
      currObj = DtModelManager.createAggregateVariable(varName, Variable.VARROLE_PARAM, mode);
      ((DtAggregateVariable) prevObj).addMember(currObj);
    } else if ( currObj.getMode()==Variable.VARMODE_INOUT && var.getMode()!=Variable.VARMODE_INOUT ) {
      // A member placed inside an input/output aggregate is itself made input/output.
      var.setMode(Variable.VARMODE_INOUT);
    }
    
    // A member with the same name and structure is kept and var is not added. One with a different
    // structure is replaced by var.
    if (!((DtAggregateVariable) currObj).hasMember(var.getName())) {
      ((DtAggregateVariable) currObj).addMember(var);
    } else if (((DtAggregateVariable) currObj).getMember(var.getName()).getStructure() !=  var.getStructure() ) {
      ((DtAggregateVariable) currObj).removeMember(var.getName());
      ((DtAggregateVariable) currObj).addMember(var);
    }
  }

  /**
   * Extracts the array indexes from the last name in a path, if present.
   * Note: this method will also trim off the indexes if present from the variable name.
   * @param varName The name to parse.
   * @return (int[]) Indexes parsed from the name or null if no index present.
   * @see #getArrayIndexesFromName(String)
   */
  public static int[] extractArrayIndexes(String[] varName)
  {
    // Only the last name is examined. Indexes on earlier names, as in "aggr[1].x", stay in place.
    if (varName.length == 0) {
      return null;
    }

    int varNameLength = varName.length;
    // test last name for "[" and strip it off to start with.
    String varName2 = varName[varNameLength - 1];
    // The +1 makes nameIndStart the first character inside the brackets. It is 0 when there is no
    // '[' and 1 when the name starts with '['. Both count as "no indexes", because a name must
    // come before the bracket.
    int nameIndStart = varName2.indexOf("[") + 1;
    if (nameIndStart <= 1)
    {
      return null;
    }
    int nameIndEnd = varName2.indexOf("]", nameIndStart);
    // This catches a missing ']' (indexOf gives -1) as well as empty brackets "[]".
    if (nameIndEnd <= nameIndStart)
    {
      return null;
    }

    // have indexes, strip off from name
    varName[varNameLength - 1] = varName2.substring(0, nameIndStart - 1);
    // By this point the caller's array has been changed: its last entry has lost everything from
    // '[' onward. E.g. {"a", "b[1,*]"} returns {1,-1} and leaves {"a", "b"}.
    return stringToIndexes(varName2.substring(nameIndStart, nameIndEnd));
  }

  /**
   * Tests the name for array indexes and extracts those indexes if present.
   * @param varName The name to parse.
   * @return (int[]) Indexes parsed from the name or null if no index present.
   * this method does not trim off the indexes if present.
   * @see #extractArrayIndexes(String[])
   */
  public static int[] getArrayIndexesFromName(String varName)
  {
    // The temporary array takes the trimming, so the caller's string is unchanged.
    return extractArrayIndexes(new String[]{varName});
  }

  /**
   * Trims off everything from the first '[' of a name, if present.
   * @param varName The name to parse.
   * @return (String) The name without indexes.
   * @see #getArrayIndexesFromName(String)
   * @see #extractArrayIndexes(String[])
   */
  public static String trimArrayIndexesFromName(String varName)
  {
    // test name field for "["
    int nameIndStart = varName.indexOf('[');
    // "x[1][2]" and "x[1].y" both give "x". A name without '[' is returned as the same String
    // object.
    if (nameIndStart == -1)
    {
      return varName;
    }

    // found "[" so return portion up to start.
    return varName.substring(0, nameIndStart);
  }

  /**
   * Resolves the members named by compNameFields[1..] below rootObj.
   * @param rootObj The variable named by compNameFields[0].
   * @param compNameFields The names on the path.
   * @return Variable at the end of the path, or null if not found.
   */
  public static Variable resolveMemberPath (Variable rootObj, String[] compNameFields)
  {
    Variable retObj = rootObj;
    String varName;
    // Index 0 names rootObj itself, so the walk starts at 1. With a single name the root is
    // returned unchanged, even when it is null.
    for (int i=1; i<compNameFields.length; i++)
    {
      // A null root also fails this test, so a missing root with further names yields null.
      if(!(retObj instanceof AggregateVariable) )
      {
        retObj = null;
        break; // only aggregates have members
      }
      try
      {
        varName = (compNameFields[i]);
        retObj = ((AggregateVariable)retObj).getMember (varName);
      } catch (VariableException ex)
      {
        retObj = null;
        break;
      }
    }
    return (retObj);
  }


  /**
   * Find a Variable given its full path name as a string.
   */
  public static Variable findVariable(VariableCollection vartbl, String varFullName)
    throws VariableException
  {
    // An empty or malformed path throws VarIllegalArgumentException. A missing name anywhere on
    // the path throws VarElementNotFoundException.
    Variable rootObj;

    // parse out each portion of full path name.
    String[] compNameFields = splitVariablePath(varFullName);
    // if invalid field
    if(compNameFields == null)
    {
      throw new VarIllegalArgumentException(new IString(textKey, 79547,
          "Invalid variable full path name \"{0}\".", varFullName));
    }

    // strip off array indexes if present
    int[] indexes = extractArrayIndexes(compNameFields);

    // if the first object not found
    if ((rootObj = resolveMemberPath(vartbl.get (compNameFields[0]), compNameFields)) == null)
    {
      throw new VarElementNotFoundException(new IString(textKey, 93312,
                                                        "Variable with full path name \"{0}\" not found.", varFullName));
    }

    // if no array indexes, return final var
    if (indexes == null)
    {
      return rootObj;
    }
    // get array element
    return ((ArrayVariable)rootObj).getElement(indexes);
  }

  public static VariableReference findVariable(DtComponent comp, VariableReference varRef)
  throws VariableException
  {
    try {
      // parse out each portion of full path name.
      String varFullName = varRef.getFullPathName();
      int[] indexes = varRef.getIndexes();
      if ( indexes != null ) {
        // strip off array indexes if present
        int indxLen = varRef.getIndexesAsString().length();
        // The +2 accounts for the brackets around the indexes. For the full name "a.b[1,2]" the
        // indexes string "1,2" has 3 characters, so 5 are cut and "a.b" remains. This relies on
        // the full name ending in the indexes string enclosed in brackets.
        varFullName = varFullName.substring(0, (varFullName.length() - (indxLen + 2)));
      }
      Variable var = findVariable( comp, varFullName );
      return new VariableReference( var, indexes );
    } catch (DtModelException e) {
      throw new VariableException(e,
          new IString(textKey, 52757,"Unable to expand variable name."));
    }
  }

  /**
   * Utility method to recursively resolve a full pathname and locate
   * the gets the specified Variable at the end of it under
   * the indicated DtComponent context.
   * @param comp
   * @param varFullName
   * @return Variable
   */
  public static Variable findVariable(DtComponent comp, String varFullName)
    throws VariableException
  {
    Variable rootObj=null;
    try {
      // A name with no '.' and no '[' skips parsing. A DtModelException from that lookup is
      // reported as "not found".
      if (varFullName.indexOf('.') < 0 && varFullName.indexOf('[') < 0) {
        return comp.getParameter( varFullName );
      }
    } catch (DtModelException e) {
      String name;
      try
      {
        name = comp.getName();
      } catch (DtModelException t)
      {
        // The component name is used only in the message, so a failure to read it must not hide
        // the original problem.
        name = "[[Unknown]]";
      }
      throw new VarElementNotFoundException(new IString(textKey, 39741,
        "Variable with full path name \"{0}\" does not exist in component \"{1}\".", varFullName,
        name));
    }
    // parse out each portion of full path name.
    String[] compNameFields = splitVariablePath(varFullName);
    // if invalid field
    if(compNameFields == null)
    {
      String name;
      try
      {
        name = comp.getName();
      } catch (DtModelException t)
      {
        name = "[[Unknown]]";
      }
      throw new VarIllegalArgumentException(new IString(textKey, 4886,
                "Invalid variable full path name \"{0}\" specified in component \"{1}\".", varFullName,
        name));
    }

    // strip off array indexes if present
    int[] indexes = extractArrayIndexes(compNameFields);

    // if the first object not found or explicit top level component
    try {
      // A trailing '*' index asks for a slice, so the array itself is returned below rather than
      // one element.
      if(indexes != null && indexes[indexes.length - 1] == -1)
      {
        // handling for if aggregate array
        int nameIndStart = compNameFields[0].indexOf("[");
        // Only the last name was stripped of its indexes. A first name that still holds brackets,
        // as in "aggr[*].p[*]", is trimmed for the lookup, and the member it resolves to is
        // returned at once.
        if(nameIndStart > 0)
        {
          rootObj = resolveMemberPath(comp.getParameter (
              compNameFields[0].substring(0, nameIndStart)), compNameFields);      
          return rootObj;
        }
        else
        {
          // don't have array indexes '[' '*' ']'
          rootObj = resolveMemberPath(comp.getParameter (compNameFields[0]), compNameFields);
        }
      }
      else
      {
        rootObj = resolveMemberPath(comp.getParameter (compNameFields[0]), compNameFields);
      }
    }
    catch (DtModelException e)
    {
      // handled below, doing this to prevent throwing the exception from this method
    }

    // getParameter returning null, getParameter throwing, and a path that fails inside
    // resolveMemberPath all end here.
    if (rootObj==null) {
      // The component's getParameter() threw an exception or returned null.
      String name;
      try {
        name = comp.getName();
      } catch (DtModelException t) {
        name = "[[Unknown]]";
      }
      throw new VarElementNotFoundException(new IString(textKey, 39741,
        "Variable with full path name \"{0}\" does not exist in component \"{1}\".", varFullName,
        name));	
    }

    // if no array indexes, return final var
    if (indexes == null)
    {
      return rootObj;
    }
    // Wildcard indexes mean the caller wants the slice, and the slice is addressed through the
    // whole array.
    if(indexes != null && indexes[indexes.length - 1] == -1)
    {
      // return actual array var since doing slice.
      return rootObj;
    }
    // get array element
    return ((ArrayVariable)rootObj).getElement(indexes);
  }

  /**
   * Finds a Variable in a VariableCollection by searching through the
   * names in the variable full path name.  This method is slower than
   * using hashing to search for the path, but does not add load to the
   * system by creating maps or lists to store variable path names.
   * @param vartbl  The VariableCollection in which to search.
   * @param varFullName  The variable full path name, including array
   * indexes if needed.
   * @return  The variable.
   * @throws VarElementNotFoundException if the variable is not found.
   */
  public static Variable findVariable(Collection vartbl, String varFullName)
    throws VariableException
  {
    // parse out each portion of full path name.
    String[] compNameFields = splitVariablePath(varFullName);
    // if invalid field
    if(compNameFields == null)
    {
      throw new VarIllegalArgumentException(new IString(textKey, 79547,
        "Invalid variable full path name \"{0}\".", varFullName));
    }
	
	// strip off array indexes if present
	int[] indexes = extractArrayIndexes(compNameFields);
	
	// if the first object not found
	Variable rootObj=null;
	Variable tmpObj;
	// This is a linear scan with no early exit. When several variables share the first name, the
	// last one wins.
	Iterator iter = vartbl.iterator();
	while (iter.hasNext())
	{
	  tmpObj = (Variable)iter.next();
      if (tmpObj.getName().equals(compNameFields[0]))
	  {
	     rootObj=tmpObj;
	  }
	}
	// Further names on the path are resolved below the match; a single name returns the match
	// itself.
	if ( rootObj != null ) 
    {
    	// If more members, continue searching.
		rootObj = resolveMemberPath(rootObj, compNameFields);
	}
	if (rootObj==null)
	{
		throw new VarElementNotFoundException(new IString(textKey, 93312,
			"Variable with full path name \"{0}\" not found.", varFullName));
	}
	
    // if no array indexes, return final var
    if (indexes == null)
    {
      return rootObj;
    }
    // get array element
    return ((ArrayVariable)rootObj).getElement(indexes);
  }
  
  /**
   * Finds or creates the indicated parameter using the specified full path name.
   * A simple name that is not found is created as a scalar parameter
   * (or an array parameter if it carries indexes).
   * @param paramName The complete name of the parameter, including structure prefix, if any.
   * @param paramType The full type name used when the parameter is created.
   * @param paramMode The mode to define the parameter if not present in model.
   * @param vartbl The variables in which to look up the parameter.
   * @return VariableReference corresponding to parameter found or created.
   * @throws VariableException 
   */
  public static VariableReference createParameter(String paramName, String paramType, int paramMode, Collection vartbl)
    throws VariableException
  {
    // VARSTRUCT_UNINIT leaves the choice of structure to the name: indexes make an array,
    // otherwise a scalar is created.
    return createParameter( paramName, paramType, paramMode, Variable.VARSTRUCT_UNINIT, vartbl);
  }
  
  /**
   * Finds or creates the indicated parameter using the specified full path name.
   * Aggregates missing on the path are created; if a member on the path is not
   * an aggregate, null is returned.  A missing leaf is created as an array (if it
   * carries indexes or the structure asks for it), an aggregate or a scalar.  An
   * existing sizeable array is grown to hold the given indexes.
   * @param paramName The complete name of the parameter, including structure prefix, if any.
   * @param paramType The full type name used when the parameter is created.
   * @param paramMode The mode to define the parameter if not present in model.
   * @param paramStructure The structure of the parameter, only used to create parameter
   * if not present and leaf is undefined.
   * @param vartbl The variables in which to look up the parameter.
   * @return VariableReference corresponding to parameter found or created.
   * @throws VariableException 
   */
  public static VariableReference createParameter(String paramName, String paramType, 
      int paramMode, int paramStructure, Collection vartbl)
    throws VariableException
  {
    Variable var = null;
    int leafOffsets[] = null;
    DtAggregateVariable currentAggregate = null;
    String leafName = paramName;

	/*  The following represents all of the structures that may come down.  Testing is done for selected scenarios.
	 *
	 * param1		
	 * param1[1]   0 dim array
	 * param1[1,2]
	 * 
	 * aggr.param1
	 * aggr.param1[1] 
	 * aggr.param1[1,1] 
	 * aggr.param1[1,2] 
	 * aggr[1].param1
     * aggr[1].param1[2] 
     * aggr[1].param1[2,2] 
     * aggr[1,1].param1[1,1] 
	 * aggr[1,1].param1[1,2] 
	 * aggr[*].param1[1]
	 */
   boolean invalidAggregate = false;
    
	// A dotted name walks, or builds, its aggregate path before the leaf is resolved. The test is
	// > 0, so a name that starts with '.' is treated as simple.
	if ( paramName.indexOf(".") > 0) 
	{
		// Indexes stay attached to their tokens, e.g. "aggr.sub.p[1,2]" gives "aggr", "sub" and
		// "p[1,2]".
		String tokens[] = paramName.split("\\.");
	
		try	{
			// A failed lookup is expected here; the aggregate is then created below.
			var = findVariable(vartbl,tokens[0]);			
		}
		catch (Exception e) {
			// We will try to create the aggregate.
		}

		// A root that is missing or is not an aggregate is replaced by a new aggregate. Nothing
		// here adds that aggregate to vartbl, so members created under it are reachable only
		// through the returned reference.
		if ( var != null && var.getStructure() == Variable.VARSTRUCT_AGGREGATE )
			// found and it is an aggregate.
			currentAggregate = (DtAggregateVariable) var;
		else 
			// not found or not an aggregate, so create it.
			currentAggregate = DtModelManager.createAggregateVariable(tokens[0],Variable.VARROLE_PARAM,paramMode);
		
		// Only the tokens between the root and the leaf are visited. The loop stops at the first
		// existing member that is not an aggregate.
		for ( int i=1; i<(tokens.length-1) && !invalidAggregate; i++ ) {
			
            // test if the member exists.
			if ( !currentAggregate.hasMember(tokens[i]) ) {

				// Missing intermediate aggregates take the PARAM role and the requested mode.
				DtAggregateVariable newAggregate = DtModelManager.createAggregateVariable(tokens[i],Variable.VARROLE_PARAM,paramMode);
				
				    // Add the member and continue below it.
					currentAggregate.addMember(newAggregate);
					currentAggregate = newAggregate;
			}
			else {
				// retrieve the member var.
				var = currentAggregate.getMember(tokens[i]);					
				
				// about to change to the next depth, validate to see if it is an aggregate.
				if ( var.getStructure() == Variable.VARSTRUCT_AGGREGATE )
					currentAggregate = (DtAggregateVariable) var;
				else
					invalidAggregate = true;			
			}
		}
			
		// A non-aggregate on the path makes the whole name unusable, which is signalled by a null
		// leaf name. If the leaf already exists, leafName keeps the full path; only a new leaf is
		// named by its last token.
		if ( invalidAggregate ) {
			leafName = null;
		}
		else if ( !currentAggregate.hasMember(trimArrayIndexesFromName(tokens[tokens.length-1])) ) {
			// the leaf is not a member yet, so it is named by the last token.
			leafName = tokens[tokens.length-1];  
		}
	}
		
	// Callers get null rather than an exception when the path runs through a scalar or an array.
	if ( leafName == null ){
		// A member on the path is not an aggregate, so return null to the reference.
		return null;				
	}
    
    // lookup the parameter by its full path to see if it exists.    
    try	{
		// Indexes are dropped for this lookup so that an existing array is found by its name.
		var = findVariable(vartbl, trimArrayIndexesFromName(paramName));		
	}
	// This is okay, because we will create the parameter.
	catch (Exception e) {
		var = null;
		}
    
	DtVariable leafVar;
	if ( var == null ) {
		// We cannot find it so create the parameter, default to scalar.
		if ( leafName.contains("[") ||  paramStructure == Variable.VARSTRUCT_ARRAY )	{          
			String arrayName = trimArrayIndexesFromName(leafName);
			leafOffsets = getArrayIndexesFromName(leafName);
			// Each dimension is sized one past its given index so that the index is valid:
			// "p[2,4]" creates a 3 x 5 array. An array requested by structure alone, without
			// indexes, starts with one element.
			int[] tmparray = new int[1];
			if (leafOffsets != null) {
				tmparray = new int[leafOffsets.length];
				// Size each dimension to hold the given index.
				for (int i = 0; i < leafOffsets.length; i++) {
					tmparray[i] = leafOffsets[i] + 1;
				}
			}

			// The new array is made sizeable so that later references with larger indexes can grow
			// it, as the branch for existing arrays does.
			leafVar = DtModelManager.createArrayVariable(arrayName, paramType,
					Variable.VARROLE_PARAM, paramMode, tmparray);

			((DtArrayVariable)leafVar).setSizeable(true);

		}
		else if (paramStructure == Variable.VARSTRUCT_AGGREGATE) {
			leafVar = DtModelManager.createAggregateVariable(leafName, Variable.VARROLE_PARAM, paramMode);
		} else {
			leafVar = DtModelManager.createScalarVariable(leafName, paramType,
					Variable.VARROLE_PARAM, paramMode, null, null);
		}		
		
        // Only dotted names have an aggregate to join. A new parameter with a simple name is
        // returned without being added to vartbl.
        if ( currentAggregate !=null && !currentAggregate.hasMember(leafVar.getName()) ) {
            // Add the member.
      		currentAggregate.addMember(leafVar);
      	}
   } 
    
	else {
    	// found the leaf parameter so return it
		leafVar = (DtVariable) var;
        // An existing sizeable array grows to cover the indexes in the name, never shrinks, and is
        // left alone when it is not sizeable.
        if (var.getStructure() == Variable.VARSTRUCT_ARRAY)
        {
          leafOffsets = getArrayIndexesFromName(leafName);
          if(leafOffsets != null)
          {
        	// Handle the dimensionality of the variable.
            DtArrayVariable dVar = (DtArrayVariable)var;
      	    if ( dVar.isSizeable() ) {
      	    	int[] tmpDims = dVar.getDimSize();
      	    	//flag for resized required.
      	    	boolean resizeDims = false;
      	    	// The array is resized only when the number of indexes equals its number of
      	    	// dimensions: dims {2,3} with "p[4,1]" become {5,3}.
      	    	if ( leafOffsets.length == tmpDims.length ) {
      	    		for ( int i=0; i<leafOffsets.length; i++) {
      	    			// if index greater than array size, increase it to max +1
      	    			// to accomodate entire range of elements.
      	    			if ( leafOffsets[i] > (tmpDims[i]-1) ) {
      	    				tmpDims[i] = leafOffsets[i] + 1;
      	    				resizeDims = true;
      	    			}
      	    		}
      	    		// if one or more array offset dimensions were out of bounds,
      	    		// set the new sizes for the array variable.
      	    		if ( resizeDims ) 	    		
      	    			dVar.setDimSize(tmpDims);
      	    	}
      	   }
          }
        }
	}
  
    // leafOffsets stays null for scalars, aggregates and unindexed names, which gives a reference
    // to the whole variable.
    return new VariableReference(leafVar, leafOffsets);
  }

  public static boolean containsDataType(AggregateVariable aggVar, String type) throws VariableException {
  	return containsDataType(aggVar,type,false);
  }
  
  public static boolean containsDataType(AggregateVariable aggVar, String type, boolean strict) throws VariableException {
  	return containsDataType(aggVar,new String[] {type},strict);
  }
  
  /**
   * Types are compared ignoring case. Only scalar and array members are compared; empty aggregates
   * are ignored, and non-empty ones are searched recursively.
   */
  public static boolean containsDataType(AggregateVariable aggVar, String[] type, boolean strict) throws VariableException {
  	boolean found = false;
  	boolean otherTypePresent = false;
  	Variable tempVar;
  	
  	try {
	  	List memberList = aggVar.getMemberList();
	  	for (int i = 0; i < memberList.size(); i++) {
	  		tempVar = (Variable) memberList.get(i);
	  		if (tempVar.getStructure() == Variable.VARSTRUCT_SCALAR || tempVar.getStructure() == Variable.VARSTRUCT_ARRAY) {
	  			for (int j = 0; j < type.length; j++) {
	  				if (tempVar.getType().toLowerCase().equals(type[j].toLowerCase())) {
	  					found = true;
	  				} else {
	  					otherTypePresent = true;
	  				}
	  			}
	  		} else if (tempVar.getStructure() == Variable.VARSTRUCT_AGGREGATE) {
	  			if (((AggregateVariable) tempVar).getMemberList().size() > 0) {
	  				// In strict mode, a nested aggregate that fails the check fails the whole
	  				// check.
	  				if (containsDataType((AggregateVariable) tempVar,type,strict)) {
	  					found = true;
	  				} else {
	  					if (strict) {
	  						return false;
	  					}
	  				}
	  			}
	  		} 
	  		if (found) {
	  			if (strict && otherTypePresent) {
	  				return false;
	  			}
	  			// In non-strict mode the answer is true at the first match.
	  			if (!strict) {
	  				return true;
	  			}
	  		}
	  	} 
  	} catch (Exception e) {
  		// Any exception, runtime ones included, is rethrown as a VariableException.
  		throw new VariableException(e);
  	}
  	
  	// In strict mode the answer is true only when something matched and no comparison against a
  	// listed type failed.
  	if (found) {
  		if (strict && otherTypePresent) {
  			return false;
  		}
  		return true;
  	} else {
  		return false;
  	}
  }

  public static ArrayList orderVariables(List var, String viewID, String key) throws VariableException
  {
      Iterator iter = var.iterator();
      TreeMap map = new TreeMap();

      // variables without order view data are placed after the ordered ones
      int emptyTag = 100000;
      while (iter.hasNext())
      {
          try {
              DtVariable variable = (DtVariable) iter.next();
              String tagValue = variable.getViewData(viewID, key);
              if (tagValue != null) {
                  // Tags must parse as integers. A bad tag, or an element that is not a
                  // DtVariable, becomes the VariableException below. Two variables with the same
                  // tag collide in the map, and only the later one is returned.
                  map.put(new Integer(tagValue), variable);
              } else {
                  // Untagged variables get 100000, 100001, ... in input order, so they follow the
                  // tagged ones as long as every tag stays below 100000.
                  map.put(new Integer(emptyTag++), variable);
              }
          } catch (Exception e) {
                  throw new VariableException(new IString(textKey, 34409,
                          "Cannot determine variable order"));
          } 
      }
      // TreeMap iterates in ascending key order, which gives the sorted result.
      return new ArrayList(map.values());
  }
  
  /**
   * Returns a list of Strings describing the variables in the Collection. Aggregate variables
   * are flattened to represent Variables within them. For Array Variables name indexes (eg x[0])
   * are added to the names in the list
   * @param vars
   * @return
   * @throws VariableException
   * @throws DtModelException
   */
  public static List getVariableNameList(Collection vars) throws VariableException, DtModelException {
    return getVariableNameList(vars, null);
  }
  
    /**
     * If the prefix string is active, and it is not empty "", it is prefixed to the name 
     * (with a . seperator) and the name indexes appended if this is a array Variable
     * 
     * Defaults to leaving AggregateVariable names out of the output list
     * and expanding array names
     */
    public static List getVariableNameList(Collection vars, String namePrefix)
        throws VariableException, DtModelException
    {
    	// Defaults: aggregate names are left out and arrays are expanded to their element names.
    	// Structures other than scalar, array and aggregate contribute nothing.
    	return getVariableNameList(vars, namePrefix, false, true);
    }
  
    /**
     * Returns a list of Strings describing the variables in the Collection. Aggregate variables
     * are flattened to represent Variables within them. For Array Variables name indexes (eg x[0])
     * are added to the names in the list
     * 
     * If the prefix string is active, and it is not empty "", it is prefixed to the name 
     * (with a . seperator) and thename indexes appended if this is a array Variable
     * @param vars
     * @param namePrefix
     * @param insertAggregateNames 
     * @param expandArrays 
     * @return
     * @throws VariableException
     * @throws DtModelException
     */
    public static List getVariableNameList(Collection vars, String namePrefix, boolean insertAggregateNames, boolean expandArrays)
        throws VariableException, DtModelException
    {

        Iterator iter = vars.iterator();
        ArrayList nameList = new ArrayList();
        Variable variable;
        while (iter.hasNext())
        {
            variable = (Variable) iter.next();
            String varName;
            // if we have a name prefix use it in the name
            if ((namePrefix == null) || namePrefix.equals(""))
            {
                // Without a prefix the variable's full path is used, so members of nested
                // aggregates keep their parents' names.
                varName = getVariablePathAsString(variable);
            }
            else
            {
                // With a prefix only the variable's own name is appended, after a '.'.
                varName = namePrefix + "." + variable.getName();
            }

            // If this is a aggregate loop over the member list
            if (variable.getStructure() == Variable.VARSTRUCT_AGGREGATE)
            {
                // Members are listed through the 2-argument overload, so insertAggregateNames and
                // expandArrays are not passed down. Nested aggregates never contribute their own
                // names, and nested arrays are always expanded.
                List memberNameList = getVariableNameList(((AggregateVariable) variable).getMemberList(), varName);
                // remove names from the list if already in there, adds
                // original occurence to the end of the list
                nameList.removeAll(memberNameList);
                // removeAll followed by addAll moves names that are already listed to the end, so
                // each member name appears once, at its latest position.
                nameList.addAll(memberNameList);                
                // The aggregate's own name, when requested, comes after its members.
                if (insertAggregateNames) 
                	if (!nameList.contains(varName))
                		nameList.add(varName);
            }
            // If we have a Array Variable add the indexed names too
            else if (variable.getStructure() == Variable.VARSTRUCT_ARRAY)
            {
    			if (expandArrays) {
	                Iterator arrayNameIter = variable.getNameList().iterator();
	                while (arrayNameIter.hasNext())
	                {
	
	                    // Each entry of the array's name list is wrapped in brackets after the
	                    // variable name. Names already in the list are not added again.
	                    String arrayRefString = varName + "[" + arrayNameIter.next() + "]";
	                    // only add the indexed element if not already added
	                    // this makes the order of the list more logical
	                    if (!nameList.contains(arrayRefString))
	                    {
	                        nameList.add(arrayRefString);
	                    }
	                }
    			} else {
    				if (!nameList.contains(varName)) {
    					nameList.add(varName);
    				}
    			}
            } // otherwise add the single name if not already added
            else if (variable.getStructure() == Variable.VARSTRUCT_SCALAR) 
            {                
                if (!nameList.contains(varName))
                {
                    nameList.add(varName);
                }
            }
        }
    
        return nameList;
    }
  
  
  
  /**
   * Returns a sorter that orders Variables by mode (outputs after
   * input/outputs), then by their natural order.
   */
  public static Comparator<Variable> getVariableSorter() {
		return new DefaultVariableSorter();
	}

  private static class DefaultVariableSorter implements Comparator<Variable> {

	/**
	 * An argument that is null compares as equal to anything.
	 */
	public int compare(Variable one, Variable two) {
	  if(one == null || two == null){
		  return 0;
	  }

	  int mode1 = Variable.VARMODE_UNINIT;  
	  int mode2 = Variable.VARMODE_UNINIT;
	  
	  // A mode that cannot be read is left as VARMODE_UNINIT and compared as such.
	  try {
		mode1 = one.getMode();
		mode2 = two.getMode();
	  } catch (VariableException e) {
	  }
	  
	  // Equal modes fall back to the variables' natural order.
	  if (mode1 == mode2) {
		 return one.compareTo(two);
	     
	  } else {
		  // Other modes compare by numeric value, except that output and input/output are swapped
		  // so that outputs sort after input/outputs.
		  if ((mode1 == Variable.VARMODE_OUTPUT && mode2 == Variable.VARMODE_INOUT) || 
				  (mode2 == Variable.VARMODE_OUTPUT && mode1 == Variable.VARMODE_INOUT)) {
			  return mode2 - mode1;
		  } else {
			  return mode1 - mode2;
		  }
	  }
	}
	  
	public boolean equals(Object  obj) {
	  return false;
	}
  }
  
  /**
   * Get a sorter that compares two DesignParameters by using the underlying VariableReference
   * and comparing those using a sorter accessed via the getVariableReferenceSorter method.
   */
  public static Comparator getDesignParameterSorter() {
	return new Comparator() {
		private Comparator varRefComp = VariableUtil.getVariableReferenceSorter();
		public int compare(Object o1, Object o2) {
			VariableReference varRef1 = ((DesignParameter)o1).getVariableReference();
			VariableReference varRef2 = ((DesignParameter)o2).getVariableReference();
			return varRefComp.compare(varRef1,varRef2);
		}		
	};
  }
  /**
   * Get a sorter that compares two VariableReferences by variable name key,
   * then by indexes, then by mode.
   */
  public static Comparator getVariableReferenceSorter() {
	return new Comparator() {
		public int compare(Object o1, Object o2) {
			VariableReference varRef1 = (VariableReference)o1;
			VariableReference varRef2 = (VariableReference)o2;
			// Name keys are compared ignoring case.
			int result = varRef1.getVariable().getNameKey().compareToIgnoreCase(varRef2.getVariable().getNameKey());
			if(result == 0) {	
				// Need to determine further, variable reference may point to the same variable,
				// but different array indices.
				int[] indexes1 = varRef1.getIndexes();
				int[] indexes2 = varRef2.getIndexes();
				// A reference without indexes sorts before any indexed reference with the same
				// name key.
				if(indexes1 == null && indexes2 != null) {
					return -1; // handles case where variable is array and indexes are null
				} else if(indexes1 != null && indexes2 == null) {
					return 1; // handles case where variable is array and indexes are null
				} else if(indexes1 == null && indexes2 == null){
					return 0;
				} else {					
					// Fewer indexes sort first, then index by index: {1,2} comes before {1,3}, and
					// {1,2} before {0,0,0}.
					int temp = indexes1.length - indexes2.length;
					if(temp != 0) {
						return temp;
					}
					// Identical indexes fall back to the mode of the references.
					for( int i = 0, iend = indexes1.length; i < iend; i++) {
						temp = indexes1[i]-indexes2[i];
						if(temp != 0){
							return temp; 
						}
					}
					// use mode as a tie-breaker
					return varRef1.getMode() - varRef2.getMode();
				}
			}
			return result;
		}		
	};
  }
  
  /**
   * Reverses the direction of input/output modes.  Any other modes (inout, local)
   * are returned unchanged.
   *  
   @param mode The mode to reverse.
   */
  public static int reverseMode(int mode)
  {
  	if(mode == Variable.VARMODE_INPUT){
  		return Variable.VARMODE_OUTPUT;
  	} else if(mode == Variable.VARMODE_OUTPUT){
  		return Variable.VARMODE_INPUT;  		
  	}
  	return mode;
  }

  // ------------  FOR TESTING ------------
  public static void main(String[] args)
  {
    int i;
    String viewID = "view1";
    
    // Manual check that only prints its results; nothing is asserted.
    System.out.println("**** Test getArrayIndexesFromNames ****");
    String testStDx2 = "aggr.member.array[1,2,3]";
    int[] tstNdx2 = getArrayIndexesFromName(testStDx2);
    System.out.println(VariableUtil.indexesToString(tstNdx2));
    VariableUtil.getArrayIndexesFromName(testStDx2);
    System.out.println(testStDx2);
    
    System.out.println("**** Test trimArrayIndexesFromName ****");
    System.out.println(VariableUtil.trimArrayIndexesFromName(testStDx2));
    String testStNm = VariableUtil.trimArrayIndexesFromName(testStDx2);
    System.out.println(VariableUtil.trimArrayIndexesFromName(testStNm));
    
    System.out.println("**** Test orderVariables ****");
    String orderKey = "order";
    DtScalarVariable dva = null;
    DtScalarVariable dvb = null;
    DtScalarVariable dvc = null;

    try {
        dva = DtModelManager.createScalarVariable("Scalar", Variable.VARTYPE_INTEGER, Variable.VARROLE_PARAM,
                                        Variable.VARMODE_OUTPUT, null, null);
        ((DtVariableImpl)dva).setID("1");
        dva.setViewData(viewID,orderKey,"2");
        dvb = DtModelManager.createScalarVariable("Scalar2", Variable.VARTYPE_REAL, Variable.VARROLE_PARAM,
                                        Variable.VARMODE_OUTPUT, null, null);    
        ((DtVariableImpl)dvb).setID("2");
        
        dvc = (DtScalarVariable)dva.clone();    
        ((DtVariableImpl)dvc).setID("3");
        dvc.setName("Scalar3");
        dvc.setViewData(viewID,orderKey,"1");
    } catch( Exception e){
        System.out.println(e);
    }
    
    ArrayList varlist = new ArrayList();
    varlist.add(dva);
    varlist.add(dvb);
    varlist.add(dvc);
    

    try {
        varlist = orderVariables(varlist, viewID, orderKey);
        Iterator iter = varlist.iterator();
        while (iter.hasNext()) {
            System.out.println( ((Variable) iter.next()).getName());
        }        
    } catch (VariableException ve) {
        ve.printStackTrace();
    }
    
    // Test getVariableNameList
    System.out.println("**** Test getVariableNameList ****");
    
    DtVariable dvarb = null;
    DtVariable dvarc = null;
    DtVariable dvare = null;
    DtVariable dvarf =  null;
    int[] varDimension;
    try {
        varDimension = new int[] {2, 2};
        dvarb = (DtVariable) DtModelManager.createArrayVariable("TestArray1", Variable.VARTYPE_REAL, Variable.VARROLE_PARAM,
                                Variable.VARMODE_OUTPUT, "com.elranex.unit.defaults.unitless.Unitless", varDimension);
        dvarc = (DtVariable) DtModelManager.createArrayVariable("TestArray2", Variable.VARTYPE_REAL, Variable.VARROLE_PARAM,
                Variable.VARMODE_OUTPUT, "com.elranex.unit.defaults.unitless.Unitless", varDimension);
        dvare = (DtVariable) DtModelManager.createAggregateVariable("TestAggr", Variable.VARROLE_PARAM, Variable.VARMODE_OUTPUT);
        dvarf =  (DtVariable) DtModelManager.createAggregateVariable("TestAggr2", Variable.VARROLE_PARAM, Variable.VARMODE_OUTPUT);
        ((DtAggregateVariable) dvare).addMember(dvc);
        ((DtAggregateVariable) dvare).addMember(dvarc);
        ((DtAggregateVariable) dvarf).addMember(dvare);
    } catch (Exception e){
        System.out.println(e);
    }
    
    ArrayList varlist2 = new ArrayList();
    varlist2.add(dva);
    varlist2.add(dvb);
    varlist2.add(dvarb);  
    varlist2.add(dvare);
    varlist2.add(dvc);
    

    try {
        List p1Variables = VariableUtil.getVariableNameList(varlist2, null);
        String[] varnames = (String[]) new ArrayList(p1Variables).toArray(new String[] {});
        for (i = 0; i < varnames.length; i++) {
            System.out.println(varnames[i]);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }

    
  }

  /**
   * Wrapper to handle exceptions for DtVariable.isMapped() in any direction.
   */
  public static boolean isMapped(DtVariable var) throws DtModelException {
    try {
      // The VariableException is converted so that callers deal only with DtModelException.
      return var.isMapped(VariableUtil.MAPPED_ANY);
    } catch (VariableException ve) {
      throw new DtModelException(ve, new IString(textKey, 45789, 
          "Error while testing variable {0} for mappings.", var.getName()));
    }
  }
  
  /**
   * Wrapper to handle exceptions for DtVariable.isMapped()
   * @param var The variable to test
   * @param idx The index to test
   * @return true if it is mapped
   * @throws DtModelException if thrown by variable isMapped method.
   */
  public static boolean isMapped(DtArrayVariable var, int[] idx) throws DtModelException {
    try {
      return var.isMapped(VariableUtil.MAPPED_ANY, idx);
    } catch (VariableException ve) {
      throw new DtModelException(ve, new IString(textKey, 45789, 
          "Error while testing variable {0} for mappings.", var.getName()));
    }
  }

  public static boolean isMapped(DtVariable var, int mappingType) throws DtModelException {
    try {
      return var.isMapped(mappingType);
    } catch (VariableException ve) {
      throw new DtModelException(ve, new IString(textKey, 45789, 
          "Error while testing variable {0} for mappings.", var.getName()));
    }
  }

  public static Collection getMappedVariables(DtComponent comp, boolean includeSiblings) throws DtModelException, VariableException {
    Iterator parmsIter = comp.getParameterIterator();
    ArrayList l = new ArrayList();
    DtVariable var;
    while (parmsIter.hasNext()) {
      var = (DtVariable) parmsIter.next();
      // Only parameters that report a mapping are followed. Each adds its whole transitive set, so
      // a variable reachable from several parameters appears more than once.
      if (var.isMapped()) {
        l.addAll(getMappedVariables(var, includeSiblings));
      }
    }
    return l;
  }

  public static Collection getMappedVariables(DtVariable var) throws DtModelException {
    return getMappedVariables( var, true );
  }
  public static Collection getMappedVariables(DtVariable var, boolean includeSiblings) throws DtModelException {
    ArrayList l = new ArrayList();
    // The walk can reach var again through a cycle, so it is removed afterwards and never appears
    // in its own result.
    getMappedVariables(var, l);
    // remove the supplied variable from the list
    l.remove(var);
    // Remove any sibling variables from the collection, defined as those in the same
    // component grandparent as the supplied variable
    if (!includeSiblings) {
      // Siblings are variables that share var's grandparent component. Without a grandparent
      // nothing is dropped.
      DtComponent comp = var.getParentComponent();
      if (comp != null) {
        comp = comp.getParentComponent();
        if (comp != null) {
          // The copy is iterated so that removals from l cannot disturb the iteration.
          List sibVars = (List) l.clone();
          Iterator iter = sibVars.iterator();
          while (iter.hasNext()) {
            DtVariable mappedVar = (DtVariable) iter.next();
            DtComponent mappedGrandparent = mappedVar.getParentComponent().getParentComponent();
            if (comp == mappedGrandparent) {
              l.remove(mappedVar);
            }
          }
        }
      }
    }
    return l;
  }
  /**
   * Collects every variable linked to var through data flows, either directly or through other
   * variables, depth first.
   */
  private static void getMappedVariables(DtVariable var, Collection l) throws DtModelException {
    DtComponent comp = var.getParentComponent();
    if (comp == null) {
      // Not associated with a component -- return now.
      return;
    }
    // Flows recorded in the owner of var's component are read as well as those in the component.
    DtComponent mowner = comp.getParentComponent();
    try {
      // Process variable data flows from and to the top level and (sub)component's owner,
      // checking if it has already been added to the list of mapped variables.
      Collection mappedFrom = var.getFromDataFlowList(comp);
      Collection mappedTo   = var.getToDataFlowList(comp);
      mappedFrom.addAll(var.getFromDataFlowList(mowner));
      mappedTo.addAll(var.getToDataFlowList(mowner));
      Iterator iter = mappedFrom.iterator();
      while (iter.hasNext()) {
        DtDataFlow df = (DtDataFlow) iter.next();
        // A flow leaving var leads to its target; a flow entering var, below, leads to its source.
        DtVariable mappedVar = df.getTo();
        // The contains check both avoids duplicates and stops the recursion on cyclic mappings.
        if (!l.contains(mappedVar)) {
          l.add(mappedVar);
          getMappedVariables(mappedVar, l);
        }
      }
      iter = mappedTo.iterator();
      while (iter.hasNext()) {
        DtDataFlow df = (DtDataFlow) iter.next();
        DtVariable mappedVar = df.getFrom();
        if (!l.contains(mappedVar)) {
          l.add(mappedVar);
          getMappedVariables(mappedVar, l);
        }
      }
    } catch (VariableException ve) {
      throw new DtModelException(ve, new IString(textKey, 11145, 
          "Variable exception in finding mapped variables"));
    }
  }
  
  public static Collection getMappedDataFlowReferences(DtComponent comp) throws DtModelException, VariableException {
    	Iterator parmsIter = comp.getParameterIterator();
    	ArrayList l = new ArrayList();
    	DtVariable var;
    	while (parmsIter.hasNext()) {
    		var = (DtVariable) parmsIter.next();
    		if (var.isMapped()) {
    			l.addAll(getMappedDataFlowReferences(var));
    		}
    	}
    	return l;
  }
    
  public static Collection getMappedDataFlowReferences(DtVariable var) throws DtModelException {
    return getMappedDataFlowReferences(var, null);
  }
    
  /**
   * dims limits the walk to flows that touch those array indexes; null follows every flow.
   */
  public static Collection getMappedDataFlowReferences(DtVariable var, int[] dims) throws DtModelException {
    ArrayList l = new ArrayList();
    getMappedDataFlowReferences(var, dims, l);
    return l;
  }
  
  private static void getMappedDataFlowReferences(DtVariable var, int[] dims, Collection l) throws DtModelException {
    DtComponent comp = var.getParentComponent();
    if (comp == null) {
      // Not associated with a component -- return now.
      return;
    }
    DtComponent mowner = comp.getParentComponent();
    try {
      // Process variable data flows from and to the top level and (sub)component's owner,
      // checking if it has already been added to the list of mapped variables.
      Collection mappedFrom = filterOnIndex(var.getFromDataFlowList(comp), var, dims);
      Collection mappedTo   = filterOnIndex(var.getToDataFlowList(comp), var, dims);
      mappedFrom.addAll(filterOnIndex(var.getFromDataFlowList(mowner), var, dims));
      mappedTo.addAll(filterOnIndex(var.getToDataFlowList(mowner), var, dims));
      Iterator iter = mappedFrom.iterator();
      while (iter.hasNext()) {
        DtDataFlow df = (DtDataFlow) iter.next();
        DataFlowVariableReference toRef = df.getToReference();
        DtVariable mappedVar = df.getTo();
        if (!l.contains(toRef)) {
          l.add(toRef);
          // The next step is limited to the element this flow reaches, so mappings of other
          // elements of the same array are not followed from here.
          getMappedDataFlowReferences(mappedVar, toRef.getIndexes(), l);
        }
      }
      iter = mappedTo.iterator();
      while (iter.hasNext()) {
        DtDataFlow df = (DtDataFlow) iter.next();
        DataFlowVariableReference fromRef = df.getFromReference();
        DtVariable mappedVar = df.getFrom();
        if (!l.contains(fromRef)) {
          l.add(fromRef);
          getMappedDataFlowReferences(mappedVar, fromRef.getIndexes(), l);
        }
      }
    } catch (VariableException ve) {
      throw new DtModelException(ve, new IString(textKey, 11145,
          "Variable exception in finding mapped variables"));
    }
  }
  
  /**
   * Works in place: the collection passed in is the one changed and returned. For an array with
   * dims {2}, a flow at [2] is kept, while a flow at [3] and a whole-array flow are removed.
   * Non-array variables and null dims leave the collection as it is.
   */
  private static Collection filterOnIndex(Collection dfl, DtVariable var, int[] dims) 
    throws DtModelException, VariableException {
    // If the variable is an array variable and we have constraining indices,
    // filter out only those data flows which match the supplied indices.
    if (Variable.VARSTRUCT_ARRAY == var.getStructure() && dims != null) {
      Iterator iter = dfl.iterator();
      while (iter.hasNext()) {
        DtDataFlow df = (DtDataFlow) iter.next();
        int[] f_dims;
        if (df.getFrom() == var) {
          f_dims = df.getFromReference().getIndexes();
        } else {
          f_dims = df.getToReference().getIndexes();
        }
        boolean remove = true;
        // A flow that addresses the whole array, with no indexes at all, is dropped as well.
        if (f_dims != null) {
          // Only the first dims.length indexes are compared. A single mismatch removes the flow
          // and ends the comparison.
          for (int i=0; remove && (i < dims.length); i++) {
            if (f_dims[i] != dims[i]) {
              iter.remove();
              remove = false;
            }
          }
        } else {
          iter.remove();
        }
      }
    }
    return dfl;
  }

  public static Collection getDeletableMappedVariables(DtVariable var) throws DtModelException {
    ArrayList l = new ArrayList();
    Collection mappedVariables = getMappedDataFlowReferences(var, null);
    Iterator iter = mappedVariables.iterator();
    while (iter.hasNext()) {
      DataFlowVariableReferenceImpl dfvr = (DataFlowVariableReferenceImpl) iter.next();
      // Only references to whole variables count; element references are left out.
      if (dfvr.getIndexes() == null) {
        l.add(dfvr.getVariable());
      }
    }
    return l;
  }

  public static List<Variable> flattenVariableCollection(Collection vars) throws VariableException {
      return flattenVariableCollection(vars, false);
  }
  
  public static List<Variable> flattenVariableCollection(Collection vars, boolean elementwise) throws VariableException {
	  ArrayList<Variable> flattened = new ArrayList<Variable>();
	  
	  Iterator<VariableReference> flattenedVars = flattenVariableCollectionToVariableReferenceList(vars, elementwise).iterator();
	  
	  while( flattenedVars.hasNext()) {
		  VariableReference var = flattenedVars.next();
		  flattened.add(var.getElementVariable());
	  }
	  
	  return flattened;
  }

  public static List flattenVariableCollectionToVariableReferenceList(Collection vars) throws VariableException {
      return flattenVariableCollectionToVariableReferenceList( vars, false );
  }
  
  public static List<VariableReference> flattenVariableCollectionToVariableReferenceList(Collection vars, boolean elementwise) throws VariableException {
      return flattenVariableCollectionToVariableReferenceList( vars, elementwise, false );
  }
  
  public static List flattenVariableCollectionToVariableReferenceListAndFilterBySaveToDB( Collection vars, boolean elementwise ) throws VariableException {
	  return flattenVariableCollectionToVariableReferenceList( vars, elementwise, false, true );
  }

  public static List<VariableReference> flattenVariableCollectionToVariableReferenceList(Collection vars, boolean elementwise, boolean wholeArray) throws VariableException {
      return flattenVariableCollectionToVariableReferenceList( vars, elementwise, wholeArray, false );
  }

  /**
   * Utility method to parse a variable list recursively to fill in
   * a ArrayList of VariableReference objects.  The aggregate members are
   * flattened.  Control variables are skipped.
   * @param vars The list of variables to process.  This list is returned
   * flattened: only scalar or array VariableReference objects.
   * @param elementwise still flattens to scalar values even within an array, rather than an array slice
   * @param wholeArray treat an array value as a whole instead of individual members of the array,
   *                   wins over flag elementwise
   * @param saveToDBOnly if true will filter output list by SaveToDB feature
   * @return List of VariableReference objects.
   * @throws VariableException
   */
  private static List<VariableReference>
  	flattenVariableCollectionToVariableReferenceList(Collection<? extends Variable> vars,
  													 boolean elementwise,
  													 boolean wholeArray,
  													 boolean saveToDBOnly)
  	throws VariableException
  {
      // A null input gives an immutable empty list.
      if( vars == null ) {
          return Collections.emptyList();
      }
      
      ArrayList<VariableReference> list = new ArrayList<VariableReference>( vars.size() );
      for( Variable var : vars ) {
          // Control variables are skipped here. Aggregate members come back through this method,
          // so they are skipped at every depth.
          if( var.getRole() == Variable.VARROLE_CONTROL ) {
              continue;
          }
          if( saveToDBOnly && !var.isSaveToDB() ) {
              continue;
          }

          flattenVariableToVariableReferenceList(list, var, elementwise, wholeArray, saveToDBOnly);
      }
      return list;
  }

    /**
     * See flattenVariableCollectionToVariableReferenceList.  At this point, how
     * a variable is processed is examined, and called appropriately.
     *
     * @param var The Variable to process.
     * @param elementwise Reference array elements individually instead of the whole array.
     * @return A list of VariableReference objects for the variable.
     * @throws VariableException
     */
    public static List<VariableReference> flattenVariableToVariableReferenceList( Variable var, boolean elementwise)
			throws VariableException
			{
		ArrayList<VariableReference> list = new ArrayList<VariableReference>();
		flattenVariableToVariableReferenceList(list, var, elementwise, false, false);
		return list;
			}

    private static void flattenVariableToVariableReferenceList(ArrayList<VariableReference> variableRefs,
    													       Variable var,
							  								   boolean elementwise,
							  								   boolean wholeArray,
							  								   boolean saveToDBOnly)
    	throws VariableException
    {
        if( var == null ) {
            return;
        }
        if( saveToDBOnly && !var.isSaveToDB() ) {
        	return;
        }
        if( var instanceof ScalarVariable ) {
            ScalarVariable sVar = (ScalarVariable)var;
            variableRefs.add( new VariableReference( sVar ) );
        }
        else if( var instanceof ArrayVariable ) {
            ArrayVariable arr = (ArrayVariable)var;
            // wholeArray wins over elementwise. The array is referenced with all-wildcard indexes,
            // e.g. {-1,-1} for 2 dimensions.
            if( wholeArray ) {
            	VariableReference varRef = new VariableReference( arr, getAllIndexes( arr ) );
            	variableRefs.add( varRef );
            }
            else if( !elementwise) {
                // Without elementwise, the whole array becomes one reference with null indexes.
                VariableReference varR = new VariableReference( arr, null );
                variableRefs.add( varR );
            }
            else
            {
                // Elementwise gives one reference per element, following mapToIndexes over 0 ..
                // size-1.
                int arrSize = arr.getSize();
                for( int i = 0; i < arrSize; i++ ) {
                    int[] indexes = arr.mapToIndexes( i );
                    VariableReference varR = new VariableReference( arr, indexes );
                    variableRefs.add( varR );
                }
            }
        }
        else if( var instanceof AggregateVariable ) {
            AggregateVariable av = (AggregateVariable)var;
            List m = av.getMemberList();

            variableRefs.addAll(flattenVariableCollectionToVariableReferenceList(m, elementwise, wholeArray, saveToDBOnly));
        }
        else if( var instanceof ArrayAggregateVariable ) {
            // Array-aggregates cannot be flattened and stop the whole flattening.
            throw new VariableException(new IString(textKey, 79420,
            		                    "ArrayAggregate Type encountered (unsupported) by processVariable, type={0}.",
                                        var.getClass().getName()));
        }
        else {
            throw new VariableException(new IString(textKey, 36782,
						                            "Unknown variable type encountered by processVariable, type={0}.",
                                                    var.getClass().getName()));
        }
    }


  public static String getValidVariableName( final String varName )
  {
    // "a.b[1]" becomes "a_b(1)" before the general character check.
    String validName = varName.replace('[', '(');
    validName = validName.replace(']', ')');
    validName = validName.replace('.', '_');
    int badIndex = Util.invalidNameCharIndex(validName);
    // Each pass replaces one offending character with '_', so the loop ends only if '_' itself is
    // accepted.
    while (badIndex != -1) {
      String before = validName.substring(0, badIndex);
      String after = validName.substring(badIndex+1, validName.length());
      validName = before +"_"+after;
      badIndex = Util.invalidNameCharIndex(validName);
    }
    return validName;
  }

  public static Value createValueOfType( final String type) throws VariableException
  {
    // The value object is built for the latest version.
    return DtUtils.createValueObject( type, Version.LATEST );
  }

  /**
   * Checks if a variable is mapped in a specific subflow.
   *
   * @param comp Subflow to inspect for mapping. 
   * @param direction Mapping direction to test.  Either
   * <code>VariableUtil.MAPPED_TO</code> or <code>VariableUtil.MAPPED_FROM</code>.
   * @param df Data flow used in mapping check.
   * @return boolean True if data flow is used to map <code>this</code> variable to
   * an I/O in the specified subflow.
   * @exception VariableException
   */
  public static boolean isMappedInSubflowOf(DtComponent comp, int direction, DtDataFlow df)
    throws VariableException 
  {
    try {
      if(direction == VariableUtil.MAPPED_ANY) {
        throw new VariableException(new IString(textKey, 91163,
            "Illegal argument isMappedInSubflowOf(dataflow) method, ANY not allowed."));
      }
      
      // MAPPED_FROM checks the flow's target end; any other direction checks the source end.
      if(direction == VariableUtil.MAPPED_FROM) {
        DtComponent varParent = df.getTo().getParentComponent();
        DtComponent varGP;
        if(varParent == null) {
          varGP = null;
        }
        else {
          varGP = varParent.getParentComponent();
        }
        
        // True when that end belongs to comp itself or to a component directly inside comp.
        if((varParent == comp) || (varGP == comp)) {
          return true;
        }
        else {
          return false;
        }
      }
      else { // direction = MAPPED_TO
        DtComponent varParent = df.getFrom().getParentComponent();
        DtComponent varGP;
        if(varParent == null) {
          varGP = null;
        }
        else {
          varGP = varParent.getParentComponent();
        }
        
        if((varParent == comp) || (varGP == comp)) {
          return true;
        }
        else {
          return false;
        }
      }
    }
    catch (DtModelException e) {
      throw new VariableException(e, new IString(textKey, 37902,
          "Error in isMappedInSubflowOf method."));
    }
  }

  /**
   * Check if DtVariable is mapped in a given application context.
   */
  public static boolean isMappedInSubflowOf(DtComponent comp, DtVariable var)
    throws VariableException
  {  
    Iterator iter;
    DtDataFlow df;

    // Check Variable mapping in the FROM direction.
    iter = var.getFromDataFlowList(comp).iterator();
    while(iter.hasNext()) {
      df = (DtDataFlow) iter.next();
      if(VariableUtil.isMappedInSubflowOf(comp, VariableUtil.MAPPED_FROM, df) == true) {
        return true;
      }
    }
    
    // Check Variable mapping in the TO direction.
    iter = var.getToDataFlowList(comp).iterator();
    while(iter.hasNext()) {
      df = (DtDataFlow) iter.next();
      if(VariableUtil.isMappedInSubflowOf(comp, VariableUtil.MAPPED_TO, df) == true) {
        return true;
      }
    }
    
    return false;
  }
    
  /**
   * Appends references for the parts of var that are mapped in comp. A mapped scalar is added
   * whole. An aggregate mapped as a unit adds all its members; otherwise each member is examined
   * separately. An array mapped whole is added whole; otherwise one reference is added per mapped
   * flow, with that flow's indexes.
   */
  private static void add2MappedVariableList(DtComponent comp, DtVariable var, ArrayList retList,
      boolean elementwise) throws VariableException {
    try {
      if (var == null) {
        return;
      }

      // Scalar passed - VariableReference of indices for mapped element list are null.
      if (var instanceof DtScalarVariable) {
        DtScalarVariable dsv = (DtScalarVariable) var;
        if (dsv.isMapped() && VariableUtil.isMappedInSubflowOf(comp, dsv)) {
          retList.add(new VariableReference(dsv));
        }
      }

      // Aggregate passed - if any members mapped, view entire structure in supplied subflow.
      else if (var instanceof DtAggregateVariable) {
        DtAggregateVariable dav = (DtAggregateVariable) var;
        // Collection of aggregate member variables.
        List memberList = dav.getMemberList();
        // The aggregate counts only when it is itself mapped in comp; otherwise each member is
        // checked on its own.
        if (dav.isMapped() && VariableUtil.isMappedInSubflowOf(comp, dav)) {
          retList.addAll(VariableUtil.flattenVariableCollectionToVariableReferenceList(memberList,
              elementwise));
        } else {
          // Aggregate not recognized by supplied subflow - fill in by individual member.
          int memberCount = memberList.size();
          for (int i = 0; i < memberCount; i++) {
            add2MappedVariableList(comp, (DtVariable) memberList.get(i), retList, elementwise);
          }
        }
      }

      // Array passed
      else if (var instanceof DtArrayVariable) {
        DtArrayVariable dav = (DtArrayVariable) var;
        if (dav.isArrayMapped() && VariableUtil.isMappedInSubflowOf(comp, dav)) {
          flattenVariableToVariableReferenceList(retList, dav, elementwise, false, false);
        }
        // Array not recognized by supplied subflow - fill in by individual indices.
        else {
          // An element mapped in both directions is added once per flow, so duplicates are
          // possible.
          Iterator iter = dav.getFromDataFlowList(comp).iterator();
          while (iter.hasNext()) {
            DtDataFlow df = (DtDataFlow) iter.next();
            if (VariableUtil.isMappedInSubflowOf(comp, VariableUtil.MAPPED_FROM, df)) {
              int[] indexes = df.getFromReference().getIndexes();
              retList.add(new VariableReference(dav, indexes));
            }
          }

          iter = dav.getToDataFlowList(comp).iterator();
          while (iter.hasNext()) {
            DtDataFlow df = (DtDataFlow) iter.next();
            if (VariableUtil.isMappedInSubflowOf(comp, VariableUtil.MAPPED_TO, df)) {
              int[] indexes = df.getToReference().getIndexes();
              retList.add(new VariableReference(dav, indexes));
            }
          }
        }
      }
    } catch (DtModelException e) {
      throw new VariableException(e, new IString(textKey, 35104,
          "Error in add2MappedVariableList method."));
    }
  }

  /**
   * Extract mapped elements from the supplied variable collection, filtered by those
   * that are mapped in the supplied subflow context. This list can form the basis for a
   * parameter list in which the detail of the variable mappings is maintained (e.g. array slices
   * have their associated field in the subflow table).
   *
   * @param varList List of VariableReference objects. Subflow data flow variables in this list
   * must not be flattened for aggregates -- they must represent mapped aggregates per the data flow
   * context.
   * @param comp DtComponent subflow context for data flow mapping.
   * @return List of VariableReference objects containing only mapped variables in the supplied
   * subflow, or mapped array indices.
   * @exception VariableException
   */
  public static List extractMappedVarRefFromList(Collection varList, DtComponent comp)
    throws VariableException {
    ArrayList retList = new ArrayList();

    try {
      // Scan the list for elements mapped in the supplied subflow.
      Iterator iter = varList.iterator();
      while (iter.hasNext()) {
        VariableReference varRf = (VariableReference) iter.next();
        DtVariable var = (DtVariable) varRf.getVariable();

        if (var instanceof DtScalarVariable) {
          DtScalarVariable dsv = (DtScalarVariable) var;
          // A scalar also counts as mapped when any enclosing aggregate is mapped in comp.
          boolean mapped = dsv.isMapped() && VariableUtil.isMappedInSubflowOf(comp, dsv);
          if(!mapped) {
            DtVariable tmpVar = dsv;
            
            while(tmpVar != null) {
              tmpVar = (DtVariable) tmpVar.getParentVariable();
              if(tmpVar == null) {
                break;
              }
              
              if(tmpVar.isMapped() && VariableUtil.isMappedInSubflowOf(comp, tmpVar)) {
                mapped = true;
                break;
              }
            }
          }
          
          if (mapped) {
            retList.add(varRf);
          }
        }

        else if (var instanceof DtArrayVariable) {
          DtArrayVariable dav = (DtArrayVariable) var;
          int[] indexes = varRf.getIndexes();
          boolean mapped = false;
          // Unless the whole array is mapped in comp, the reference needs a flow in comp whose
          // indexes equal its own exactly. Arrays.equals treats two nulls as equal, so a
          // whole-array reference matches a whole-array flow.
          if( (!dav.isArrayMapped())  // whole array not mapped
        		  || (!VariableUtil.isMappedInSubflowOf(comp, dav)) // not mapped in this subflow
          ) {
        	// check all dataflows
        	Iterator it2 = dav.getFromDataFlowList(comp).iterator();
            while (it2.hasNext()) {
              DtDataFlow df = (DtDataFlow) it2.next();
              if ( VariableUtil.isMappedInSubflowOf(
            		  comp, VariableUtil.MAPPED_FROM, df
            	 )
            	 && Arrays.equals(
            		 indexes,
            		 df.getFromReference().getIndexes()
            	 )
              ) {
                  mapped = true;
                  break;
              }
            }
            it2 = dav.getToDataFlowList(comp).iterator();
            while (it2.hasNext()) {
              DtDataFlow df = (DtDataFlow) it2.next();
              if ( VariableUtil.isMappedInSubflowOf(
            		  comp, VariableUtil.MAPPED_TO, df
            	 )
            	 && Arrays.equals(
            		 indexes,
            		 df.getToReference().getIndexes()
            	 )
              ) {
                  mapped = true;
                  break;
              }
            }
          }
          else
        	  mapped = true; // the whole array is mapped in this subflow, so every slice is mapped
          
          if (mapped) {
        	  retList.add(varRf);
          }
        }

        else if (var instanceof DtAggregateVariable) {
            // Aggregates must already be broken into members before they reach this method.
            throw new VariableException(
            		new IString(textKey, 77087, "VariableUtil.extractMappedVarRefFromList() cannot process aggregate variables."				)
            );
        }
      }
    } catch (DtModelException e) {
      throw new VariableException(e, new IString(textKey, 35104,
          "Error in add2MappedVariableList method."));
    }
    return retList;
  }

  /**
   * Construct a list of VariableReferences which uniquely identify only mapped variables
   * either in or to the supplied DtComponent context. Array variables mapped are
   * uniquely referenced.
   *
   * @param comp DtComponent applications context for component mapping.
   * @return List of VariableReference objects mapped 'to' or 'from' to this component.
   * @exception VariableException
   */
  public static List getMappedVariableReferenceList(DtComponent comp)
    throws VariableException {
    // Elementwise by default, so each mapped array element gets its own reference.
    return getMappedVariableReferenceList(comp, true);
  }

  /**
   * Construct a list of VariableReferences which uniquely identify only mapped variables
   * either in or to the supplied DtComponent context. Array variables maped are
   * uniquely referenced.
   *
   * @param comp DtComponent applications context for component mapping.
   * @param elementwise Array variables are not returned as references, but rather as individual element
   * references.
   * @return List of VariableReference objects mapped 'to' or 'from' to this component.
   * @exception VariableException
   */
  public static List getMappedVariableReferenceList(DtComponent comp, boolean elementwise)
    throws VariableException {
    ArrayList retList = new ArrayList();

    try {
      List dvList = comp.getParameterList();
      int nParams = dvList.size();
      for (int i = 0; i < nParams; i++) {
        add2MappedVariableList(comp, (DtVariable) dvList.get(i), retList, elementwise);
      }
    } catch (DtModelException e) {
      throw new VariableException(e);
    }
    return retList;
  }

  public static List getSubflowVariableReferenceList( DtComponent subFlow)
  throws VariableException
  {
  	return getSubflowVariableReferenceList( subFlow, true);
  }
  
  public static List getSubflowVariableReferenceList( DtComponent subFlow, boolean elementwise)
  throws VariableException
  {
  	List subflowTargetVars = new ArrayList();
    try {
    
    	  	// mapped variables for a subflow with components, all parameters otherwise
		if( subFlow.getComponentList().size() > 0) {
			// A subflow with components exposes its mapped parameters; one without components
			// exposes all of its parameters.
			subflowTargetVars.addAll( VariableUtil.getMappedVariableReferenceList(subFlow, elementwise) );
		}
		else {
			subflowTargetVars.addAll(
				VariableUtil.flattenVariableCollectionToVariableReferenceList( subFlow.getParameterList(), elementwise )
			);
		}
		// add the subflow internal parameters
		subflowTargetVars.addAll(
			VariableUtil.flattenVariableCollectionToVariableReferenceList( subFlow.getSubFlowParameterList().getList(), elementwise )
		);

		// drop control variables
		Iterator<VariableReference> it =
					subflowTargetVars.iterator();
		// Control variables are removed after collection because the lists gathered above may
		// still hold them.
		while( it.hasNext()) {
			VariableReference ref = it.next();
			if( ref.getVariable().getRole() == Variable.VARROLE_CONTROL)
				it.remove();
		}
		
    } catch (DtModelException e) {
		throw new VariableException(e);
	}
	
    return subflowTargetVars;
  }
  
  /**
   * Construct a list of Variables which uniquely identify only mapped variables
   * either in or to the supplied DtComponent context. Array variables mapped are
   * not uniquely referenced.
   *
   * @param comp DtComponent applications context for component mapping.
   * @return List of Variables mapped 'to' or 'from' to this component.
   * @exception VariableException
   */
  private static List getMappedVariableList(DtComponent comp)
    throws VariableException {
    return convertVariableReferenceListToVariableList(
        getMappedVariableReferenceList(comp));
  }

  /**
   * Construct a list of Variables which uniquely identify only mapped and unmapped variables
   * in the supplied DtComponent context. Array variables mapped are
   * not uniquely referenced.
   *
   * @param subflow DtComponent applications context for getting subflow target variables.
   * @return List of Variables 'in' this component.
   * @exception VariableException
   */
  private static List getSubflowVariableList(DtComponent subflow)
    throws VariableException {
    return convertVariableReferenceListToVariableList(
        getSubflowVariableReferenceList(subflow));
  }

  /**
   * Given a list of VariableReference objects, return a list of Variables.
   * Array variable elements are not separately identified, and only scalars and aggregates are returned.
   *
   * @param varList List of VariableReference objects to convert to a list of Variable objects.
   * @return List of Variables.
   * @exception VariableException
   */
  private static List convertVariableReferenceListToVariableList(List varList)
    throws VariableException {
    ArrayList convertList = new ArrayList();

    Iterator iter = varList.iterator();
    while (iter.hasNext()) {
      VariableReference varRf = (VariableReference) iter.next();
      int[] indexes = varRf.getIndexes();
      if (indexes == null) {
        convertList.add(varRf.getVariable());
      } else {
        // Find whole arrays, either 0-dim, or slices or planes that would appear
        // as arrays or aggregates -- but don't add them to the conversion list.
        boolean decompose = false;
        int sliceLen = 0;
        for (int i = indexes.length - 1; i >= 0; i--) {
          // Any wildcard index marks a slice, and slices are left out rather than converted.
          if (indexes[i] == -1) {
            decompose = true;
            sliceLen++;
          }
        }
        if(decompose) {
            continue;
        }
        
        // A fully indexed reference becomes the element variable.
        convertList.add(((ArrayVariable)varRf.getVariable()).
                                  getElement(indexes));
      }
    }

    return convertList;
  }

  /**
   * Construct an indexes array which will reference all elements of the supplied array.
   *
   * @param arrVar Array variable to create an indexes array for.
   * @return int[] indexes array which will reference all elements of the array.
   * @exception VariableException
   */
  private static int[] getAllIndexes(ArrayVariable arrVar)
    throws VariableException {
    // One -1 per dimension, e.g. {-1,-1,-1} for a 3-D array.
    int[] retIndices = new int[arrVar.getDimSize().length];
    Arrays.fill(retIndices, -1);
    return retIndices;
  }

  /**
   *
   * @param varList The list of variable references to process.  This list is returned
   * flattened: only scalar or array VariableReference objects.
   * @param elementwise still flattens to scalar values even within an array, rather than an array slice
   * @param wholeArray
   * @return List of VariableReference objects.
   * @throws VariableException
   */
  public static List flattenVariableRefCollectionToVariableReferenceList(Collection varList,
                                                                         boolean elementwise,
                                                                         boolean wholeArray) throws VariableException {
      return flattenVariableRefCollectionToVariableReferenceList(varList, elementwise, wholeArray, false);
  }
  
  public static List flattenVariableRefCollectionToVariableReferenceList(Collection varList,
          														         boolean elementwise,
          														         boolean wholeArray,
          														         boolean saveToDBonly) throws VariableException
  {

    if (varList == null) {
      return Collections.emptyList();
    }

    ArrayList convertList = new ArrayList(varList.size());

    Iterator iter = varList.iterator();
    VariableReference varRef;
    Variable varTemp;
    int[] indexes;
    while (iter.hasNext()) {
      varRef = (VariableReference) iter.next();
      varTemp = varRef.getVariable();

      if( varTemp.getRole() == Variable.VARROLE_CONTROL ) {
          // Ignore control variables.
          continue;
      }
      
      // Get the indexes for the variable.
      indexes = varRef.getIndexes();
      // Test out the variable against flattening rules and add as necessary.
      // if the indexes defined them null and not slice.
      if (indexes == null || varRef.isSlice()) {
      	// Unindexed and slice references are expanded again from their whole variable, so a
      	// slice's own indexes give way to that full expansion.
      	flattenVariableToVariableReferenceList(	convertList,
      											varTemp,
      											elementwise,
      											wholeArray,
      											saveToDBonly);
      }
      // otherwise, have a variable that was previously flattened.
      // add it to the list.
      else if( indexes != null ){
          // References that are already indexed pass through unchanged; saveToDBonly is not
          // applied to them.
          convertList.add(varRef);
      }
    }
    return convertList;

  }

  public static InputStream openFileVariableInputStream(Variable variable)
    throws VariableException {
    InputStream strm = null;
    // Input, input/output and local File scalars may be read. Output and uninitialized ones are
    // refused before the value is touched.
    if (variable == null) {
      throw new VariableException(new IString(textKey, 85016,
          "Cannot open File variable input stream: Variable is null."));
    } else if (!(variable instanceof ScalarVariable)) {
      throw new VariableException(new IString(textKey, 1245,
          "Cannot open File variable input stream: Variable is not scalar."));
    } else if (!Variable.VARTYPE_FILE.equals(variable.getType())) {
      throw new VariableException(new IString(textKey, 11706,
          "Cannot open File variable input stream: Variable is not of File type."));
    } else if (variable.getMode() == Variable.VARMODE_OUTPUT ||
       variable.getMode() == Variable.VARMODE_UNINIT) {
      throw new VariableException(new IString(textKey, 71654,
          "Cannot open File variable input stream: Variable is not an input."));
    }
    FileValueType f =
              (FileValueType) ((ScalarVariable) variable).getValueObj();
    DataHandler handler = f.getHandler();
    if (handler == null) {
      throw new VariableException(new IString(textKey, 88160,
          "Cannot open File variable input stream: File value object has no handler."));
    }
    // The stream is returned open, and this method never closes it.
    strm = handler.getInputStream();
    return strm;
  }

  public static OutputStream openFileVariableOutputStream(Variable variable)
    throws VariableException {
    DataHandler handler;
    OutputStream strm = null;
    // Output, input/output and local File scalars may be written; input and uninitialized ones are
    // refused.
    if (variable == null) {
      throw new VariableException(new IString(textKey, 45032,
          "Cannot open File variable output stream: Variable is null."));
    } else if (!(variable instanceof ScalarVariable)) {
      throw new VariableException(new IString(textKey, 61534,
          "Cannot open File variable output stream: Variable is not scalar."));
    } else if (!Variable.VARTYPE_FILE.equals(variable.getType())) {
      throw new VariableException(new IString(textKey, 27127,
          "Cannot open File variable output stream: Variable is not of File type."));
    } else if (variable.getMode() == Variable.VARMODE_INPUT ||
       variable.getMode() == Variable.VARMODE_UNINIT) {
      throw new VariableException(new IString(textKey, 50401,
          "Cannot open File variable output stream: Variable is not an output."));
    }
    FileValueType f =
              (FileValueType) ((ScalarVariable) variable).getValueObj();
    handler = f.getHandler();
    if (handler == null) {
      throw new VariableException(new IString(textKey, 34523,
          "Cannot open File variable output stream: File value object has no handler."));
    }
    strm = handler.getOutputStream();
    return strm;
  }
  
  public static boolean showDisplayNames(){
	  return  PreferencesMgr.get("FIPER_DEFAULT", "SHOWN_NAME", "DISPLAY_NAME").equals("DISPLAY_NAME");
  }
  
  
  public static boolean isNumericType(Variable var)throws VariableException{

	  String varType =  var.getType();
	  
	  return (varType.equals(Variable.VARTYPE_REAL) || varType.equals(Variable.VARTYPE_INTEGER));
	  
  }
  
	public static ValidationResultList configureParameter(VariableReference refToConfigure, HashMap hm)
	throws VariableException, DtModelException {

		String value = null;
		String limits = null;
		String units = null;
		
		ValidationResultList valResults = new ValidationResultList();
		
		DtVariable dv = (DtVariable)refToConfigure.getVariable();
		
		int varMode =  dv.getMode();			
		String varType = dv.getType();
		String varDesc = dv.getDescription();
		String varName = dv.getDisplayName();
		dv.getStructure();
		
		// figure out what we can configure
		
        String key;
          // The keys are copied because the loop removes entries from hm.
          ArrayList l = new ArrayList(hm.keySet());
          // Use iterator because we will be modifying the collection here.
          Iterator ite = l.iterator();
          while (ite.hasNext()) {
              key = (String) ite.next();
              // Values are cast to String, so every value in hm must be a String. "NA", in any
              // case, or "<>" marks a field as not given.
              String keyval = (String) hm.get(key);
              // stripout empty values
              if (keyval.equalsIgnoreCase("NA") || keyval.equals("<>")) {
                  if (key.equalsIgnoreCase("type") || key.equalsIgnoreCase("mode")
                          || key.equalsIgnoreCase("description")
                          || key.equalsIgnoreCase("display name")
                          || key.equalsIgnoreCase("units")
                          || key.equalsIgnoreCase("limits")
                          || key.equalsIgnoreCase("value")) {
                      // A recognized field that is not given is dropped. An unrecognized one stays
                      // and is later set to null as an attribute.
                      hm.remove(key);
                  }
              }
              else
              {// look for our special ones
                  if (key.equalsIgnoreCase("type")) {
                      varType = getTypeValue(keyval);
                      hm.remove(key);
                  }
                  if (key.equalsIgnoreCase("mode")) {
                      varMode = getModeValue(keyval);
                      hm.remove(key);
                  }
                  if (key.equalsIgnoreCase("description")) {
                      varDesc = keyval;
                      hm.remove(key);
                  }
                  if (key.equalsIgnoreCase("display name")) {
                      varName = keyval;
                      hm.remove(key);
                  }
                  if (key.equalsIgnoreCase("units")) {
                      units = keyval;
                      hm.remove(key);
                  }
                  if (key.equalsIgnoreCase("limits")) {
                      limits = keyval;
                      hm.remove(key);
                  }
                  if (key.equalsIgnoreCase("value")) {
                      value = keyval;
                      hm.remove(key);
                  }
              }
          }

          // Mode and type are applied before the value and the limits, so the value is converted
          // and the limit typed under the new type.
          if (dv.getMode() != varMode) {
        	  dv.setMode(varMode);
          }
          if (!dv.getType().equals(varType)) {
        	  dv.setType(varType);
          }
          
          if (value != null) {
        	  refToConfigure.getValueObj().setValue(value);
          }
          
          if (units != null) {
              if (dv.getStructure() == Variable.VARSTRUCT_SCALAR) {
            	  ((DtScalarVariable)dv).setUnitType(units);
              } else if (dv.getStructure() == Variable.VARSTRUCT_ARRAY) {
            	  ((DtArrayVariable)dv).setUnitType(units, refToConfigure.getIndexes());
              }
          }
          
          if (limits != null) {
        	  if ((dv.getStructure() == Variable.VARSTRUCT_SCALAR)
            		  || (dv.getStructure() == Variable.VARSTRUCT_ARRAY)) {
            	  Limit limit = null;
            	  // Text containing <, >, ≤ or ≥ is tried as a range first. If that fails, or for
            	  // any other text, it is read as a discrete list.
            	  if ( (limits.indexOf("<") >= 0) ||  (limits.indexOf(">") >= 0) ||
            	       (limits.indexOf("\u2264") >= 0) || (limits.indexOf("\u2265") >= 0)) {
	        	   try {
	            	  limit = DtModelManager.createLimit("com.elranex.limit.Range");
	            	  limit.setValueType( dv.getType());
	            	  limit.setValue(limits);
	        	   } catch( Exception ex){
		            	  limit = null;
	            	  }   
            	  }
	            	  
	              if (limit == null){
	            	  limit = DtModelManager.createLimit("com.elranex.limit.Discrete");
	            	  limit.setValueType(dv.getType());
	            	  limit.setValue(limits);
	              }
	            	  
	              if (dv.getStructure() == Variable.VARSTRUCT_SCALAR) {
	            	  ((DtScalarVariable)dv).setLimit(limit);
	              } else if (dv.getStructure() == Variable.VARSTRUCT_ARRAY) {
	            	  ((DtArrayVariable)dv).setLimit(refToConfigure.getIndexes(), limit);
	              }
              }
          }
          
          // The comparison allows for a null description.
          if( (dv.getDescription() == null) || !dv.getDescription().equals(varDesc)) {
        	  dv.setDescription(varDesc);
          }
          
          if (!dv.getDisplayName().equals(varName)) {
        	  dv.setDisplayName(varName);
          }
          
          // Whatever keys remain after the removals above become problem attributes.
          ProblemInfo problemInfo = refToConfigure.getProblemInfo();
          boolean newProblemInfo = false;
          if (problemInfo == null) {
        	  problemInfo = new ProblemInfoImpl();
        	  newProblemInfo = true;
          }
 
          // the rest are attributes of an optimization problem
          
          String keyValue;
          Iterator attIte = hm.keySet().iterator();
          while (attIte.hasNext()) {
              key = (String) attIte.next();
              keyValue = (String) hm.get(key);
              if (keyValue.equalsIgnoreCase("NA") || keyValue.equals("<>")) keyValue = null;
              try {
            	  ((ProblemInfoImpl)problemInfo).setAttributeValue(key, keyValue);
              } catch ( SDKException ex) {
            	  // Attribute errors are collected in the result rather than thrown, so one bad
            	  // attribute does not stop the rest.
            	  valResults.addError(
            			    new IString(textKey, 25399, "Error configuring parameter: ").toString() +
            			    ex.getMessage());
              }
          }          
          
          // A new ProblemInfo is attached only after all attributes are set on it.
          if (newProblemInfo) {
        	  refToConfigure.setProblemInfo(problemInfo);
          }

        return valResults;

	}
  
    public static void exportParameters(List paramNames,
                                        List params,
                                        File path)
        throws SDKException {
        ParametersDataFile dNFile = new ParametersDataFile(path);
        dNFile.setParametersToWrite(paramNames);
        // Export the parameters to a data file.
        dNFile.write(params);
    }

    public static String substituteBasicSymbolics(String textToProcess, RuntimeEnv env, boolean foldCaseToUpper) throws SubstitutionException
    {
    	try
    	{    		    		
    		SymbolicValues symVals = null;
	    	if (env == null)
	    	{
	    		// A null env falls back to the current runtime environment. If that is also null,
	    		// substitution runs with no values and any token in the text fails.
	    		env = SysRuntime.getRuntimeEnv();
	    	}
	    	if(env != null)
	    	{
	    		// The environment's context supplies the variables for {var} tokens, and the fold
	    		// flag is carried along for every replacement.
	    		symVals = new SymbolicValues(env.getContext(), env.getUserId()
	    				, env.getWorkitemId()
	    				, env.getJobId(), foldCaseToUpper);
	    	}
	    	return substituteBasicSymbolics(textToProcess, symVals);
    	}
    	catch (RtException rtE)
    	{
    		throw new SubstitutionException(rtE, new IString(textKey, 42556,
    				"Failed during symbolic substitution on \"{0}\".", textToProcess));
    	}
    }    
    
	  /**
	   * Test a String for substitutions and perform any substitutions possible with 
	   * the provided <code>SymbolicValues</code> object.
	   * Throws a SubstitutionException if a substitution cannot be evaluated.
	   * Valid supported substitutions are "{workid}", "{jobid}", "{user}", and "{var var_name}"
	   * where var_name refers to a scalar variable or scalar member of an aggregate.
	   */
	  public static String substituteBasicSymbolics(String textToProcess, SymbolicValues symValues) throws SubstitutionException
	  {
		// length of "{var "
		final int VAR_CNT = 5;
		// This caps the number of {var} replacements. Replaced text is searched again, so a
		// variable whose value names itself would otherwise be substituted without end.
		final int ITERATION_LIMIT = 1000;
		
		// testing to avoid unnecessarily creating a StringBuffer and searching for substitutions
		if (textToProcess == null || textToProcess.indexOf("{")<0) {
		  // With no '{' no token can be present, so the text is returned unchanged, null included,
		  // without building a buffer.
		  return textToProcess;
		}
		
		SymbolicValues SymVal = symValues;
		if(SymVal == null)
		{
			// Without values every token fails: {workid}, {jobid} and {var} always throw, and
			// {user} throws unless the PSE is not local.
			SymVal = new SymbolicValues(null, null, null, null, false);
		}
		String workitemId;
		String jobId;
		String user;
		StringBuffer results = new StringBuffer(textToProcess);
		
		try
		{
			// Tokens are matched without regard to case by searching this lowercased copy of the
			// buffer, while the replacements are made in results. Every replace changes the
			// offsets, so the lowercased copy is rebuilt after each one to keep the two aligned.
			String modified = results.toString().toLowerCase();
			int start;
			while ( ( start = modified.indexOf("{workid}") ) >= 0)
			{
				workitemId = SymVal.getWorkItemId();
				if(workitemId == null)
				{
					throw new SubstitutionException(new IString(textKey, 87684,
					"No workitem ID available, {workid} substitution cannot be evaluated."));				
				}
				// 8 is the length of "{workid}"; the 7 and 6 used below are the lengths of
				// "{jobid}" and "{user}".
				results.replace(start, start+8, toUpper(workitemId, SymVal.isFoldToUpperCase()));
				modified = results.toString().toLowerCase();
			}
			while ( ( start = modified.indexOf("{jobid}") ) >= 0)
			{	
				jobId = SymVal.getJobId();
				if(jobId == null)
				{
					throw new SubstitutionException(new IString(textKey, 78991,
					"No job ID available, {jobid} substitution cannot be evaluated."));				
				}			
				results.replace(start, start+7, toUpper(jobId, SymVal.isFoldToUpperCase()));
				modified = results.toString().toLowerCase();
			}
			while ( ( start = modified.indexOf("{user}") ) >= 0)
			{
				user = SymVal.getUserId();
				if(user == null)
				{
					// A missing user id falls back to the PSE's user when the PSE is not local.
					// With a local PSE there is no login to use, so the token fails.
					if(!SysPSE.getPSE().isLocal())
					{
					user = SysPSE.getPSE().getUserId();
					}
					else {
					throw new SubstitutionException(new IString(textKey, 33173,
					"Not logged on, {user} substitution cannot be evaluated."));				
					}
				}
				results.replace(start, start+6, toUpper(user, SymVal.isFoldToUpperCase()));
				modified = results.toString().toLowerCase();
			}
			
			// Search for {var name}, innermost (last) first
			int fix;
			int substitutions = 0;
			// lastIndexOf resolves nested tokens from the inside out. In "{var {var sel}}" the
			// inner token is replaced first; if sel holds "x", the text becomes "{var x}", which
			// the next pass resolves. Text inserted here is searched again only for {var } tokens.
			// A {workid}, {jobid} or {user} inside a variable's value stays as it is, because
			// those loops have already run.
			while ( ( start = modified.lastIndexOf(("{var ")) ) >= 0)	
			{				
				// The closing brace is found in results rather than in the lowercased copy. The
				// first '}' after the token ends the name, so a variable name cannot contain '}'.
				fix =  results.indexOf("}", start);
				// VAR_CNT is the length of "{var ". This test catches a missing closing brace,
				// where indexOf gives -1, and also an empty name such as "{var }"; both report the
				// same syntax error.
				if ( fix <= start+VAR_CNT )
				{
					throw new SubstitutionException(new IString(textKey, 91541,
							"Invalid substitution syntax (missing ending bracket) in \"{0}\".", textToProcess));
				}
				// The name keeps its original case. It may be a dotted member path or carry array
				// indexes, as findVariable accepts, e.g. "{var aggr.x}" or "{var arr[2]}".
				String shortName = results.substring(start+VAR_CNT,fix);
				try
				{
					String value = "";
					if ( SymVal.getVars() != null )
					{
						Variable var = findVariable(SymVal.getVars(), shortName); 
						if ( var.getStructure() == Variable.VARSTRUCT_SCALAR )
						{
							try
							{
								value = ((ScalarVariable)var).getValueObj().getAsString();
							}
							catch (VarUnsupportedOperationException vEx)
							{
								throw new SubstitutionException(vEx,
										new IString(textKey, 25608, 
										"Invalid variable substitution.  The variable name \"{0}\" cannot be converted to a string.",
										shortName));
							}
							// fix+1 brings the closing brace into the replaced range.
							results.replace(start, fix+1, toUpper(value, SymVal.isFoldToUpperCase()));
							modified = results.toString().toLowerCase();
							// This counts every {var} replacement in the call, nested or not. The
							// replacement that brings the count to ITERATION_LIMIT is made and
							// then throws.
							if ( ++substitutions >= ITERATION_LIMIT )
							{
								throw new SubstitutionException(
										new IString(textKey, 39225, 
										"Substitution nesting limit exceeded, probably caused by self-referencing "
										+ "substitutions in variable \"{0}\".", shortName ));
							}
						}
						else
						{
							throw new SubstitutionException(
									new IString(textKey, 18985, 
									"Invalid variable substitution.  The variable name \"{0}\" does not resolve to a single scalar, aggregate member, or array element.",
									shortName ));
						}
					}
					else
					{
						throw new SubstitutionException(
								new IString(
										textKey, 39016, 
										"No runtime environment or variable list is available to evaluate the substitution \"{0}\"",
										"{var " + shortName + "}"));
					}
				}
				catch (VarIllegalArgumentException vEx)
				{
					throw new SubstitutionException( vEx,
							new IString(textKey, 94558, 
							"Invalid variable name in variable subsitution: \"{0}\".",
							"{var " + shortName + "}" ));
				}
				catch (VarElementNotFoundException vEx)
				{
					throw new SubstitutionException(
							new IString(textKey, 85549, 
							"Variable \"{0}\" not found for substitution.",
							shortName ));
				}
			}
		}
		catch (SubstitutionException sEx)
		{
			// Rethrown unchanged so that the Throwable handler below does not wrap it a second
			// time.
			throw sEx;
		}
		catch (Throwable t)
		{
			// Any other failure, including runtime exceptions from lookups, is wrapped together
			// with the original text.
			SubstitutionException sEx = new SubstitutionException(t, 
						new IString(textKey, 55462,
						"Failed during symbolic substitution processing in \"{0}\".",
						textToProcess));
			throw sEx;
		}
		return results.toString();
	  }

	  /**
	   * Perform uppercasing conditional on shouldFold parameter
	   * @param source
	   * @param shouldFold
	   * @return
	   */
	  private static String toUpper(String source,boolean shouldFold  )
	  {
		  if (shouldFold)
		  {
			  return source.toUpperCase();
		  }
		  return source;
	  }
	  /**
	   * Holder for the values that substituteBasicSymbolics draws on. Any of them may be null,
	   * which makes the matching token fail when it is met.
	   */
	  public static class SymbolicValues {	
		private VariableCollection vars = null;
		private String userId = null;
		private String workItemId = null;
		private String jobId = null;
		private boolean fold = false;
		
		public SymbolicValues(VariableCollection vars, String userId, String workItemId, String jobId,boolean foldToUpper) {
			super();
			this.vars = vars;
			this.userId = userId;
			this.workItemId = workItemId;
			this.jobId = jobId;
			this.fold = foldToUpper;
		}
		/**
		 * @return the fold
		 */
		public boolean isFoldToUpperCase() {
			return fold;
		}
		/**
		 * @param fold the fold to set
		 */
		public void setFoldToUpperCase(boolean fold) {
			this.fold = fold;
		}
		
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public VariableCollection getVars() {
			return vars;
		}
		public void setVars(VariableCollection vars) {
			this.vars = vars;
		}
		public String getWorkItemId() {
			return workItemId;
		}
		public void setWorkItemId(String workItemId) {
			this.workItemId = workItemId;
		}
		public String getJobId() {
			return jobId;
		}
		public void setJobId(String jobId) {
			this.jobId = jobId;
		}
	} 
}
