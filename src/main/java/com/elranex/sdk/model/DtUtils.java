package com.elranex.sdk.model;

import com.elranex.common.SDKUtils;
import com.elranex.common.i18n.IString;
import com.elranex.common.i18n.NumberUtils;
import com.elranex.common.model.ArraySliceIterator;
import com.elranex.common.utils.ApplyToModelHierarchy;
import com.elranex.common.utils.IntegerFactory;
import com.elranex.sdk.approximation.ApproxUpdateInfo;
import com.elranex.sdk.calc.Calculation;
import com.elranex.sdk.exception.DtLicenseException;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.exceptions.DtDuplicateNameException;
import com.elranex.sdk.model.exceptions.DtElementNotFoundException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.exceptions.DtModelVariableException;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.DefaultVariableCollection;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarElementNotFoundException;
import com.elranex.sdk.vars.VarUnsupportedOperationException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.visual.Visual;
import com.elranex.system.sdk.model.DtComponentImpl;
import com.elranex.system.sdk.model.DtControlFlowImpl;
import com.elranex.system.sdk.model.DtExecutableImpl;
import com.elranex.system.sdk.model.DtVariableImpl;
import com.elranex.system.sdk.model.Encapsulator;
import com.elranex.system.sdk.model.ModelReader;
import com.elranex.system.sdk.model.ModelWriter;
import com.elranex.system.sdk.model.ProblemInfoImpl;
import com.elranex.system.sdk.validation.DataFlowValidator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The utility class <code>DtUtils</code> consists of static helper methods that operate on or return 
 *   data type-specific utility objects (e.g. DtComponent, DtVariable).
 */
public class DtUtils 
{
	private static final transient Class<?> CLASS = DtUtils.class;
    /*	
     *	Default definitions
     */
    public static String DEFAULT_PARAMETER_NAME           = "parameter";
    /**
     * Like the parameter name above, this is public and not final, so reassigning it changes the
     * base of every later default name.
     */
    public static String DEFAULT_PROPERTY_NAME            = "property";
    
    /**
     * The default name used for a member variable of an aggregate variable.
     */
    public static String DEFAULT_AGG_MEMBER_NAME        = "member";
    
    // Upper bound for estimated run counts
    public static final int    MAX_RUNS_DISPLAY        = 100000000;
    
    /**
     * getUniqueFeatureList always adds this, even when the model contributes no features.
     */
    private static String      BASE_FEATURE_NAME = "basicmodel";
    
    // Template Value objects keyed by data type name, created lazily
    private static HashMap valueTemplateMap;
    
    private DtUtils() {
    	// Don't allow instantiation
    }


    /**
     * Returns a default name for a data scheme component given a MetaModel.
     * 
     * @param parentComp the component being named. If it has a parent, the generated name is
     *                   unique among the children of that parent.
     * @param ms the MetaModel.
     * @return a default name for the specified data scheme component.
     * @throws DtModelException 
     *  
     * @iexSDK
     */
    public static String getDefaultName(DtComponent parentComp, MetaModel ms) throws DtModelException {
    	return getDefaultName(parentComp, ms.getDisplayName());
    }
    
    /**
     * Returns a default name for a data scheme component given a name prefix.
     * 
     * @param parentComp the component being named. If it has a parent, the generated name is
     *                   unique among the children of that parent.
     * @param prefix the prefix for the new component name.  A number will be added to make this prefix unique.
     * @return a default name for the specified data scheme component.
     * @throws DtModelException 
     *  
     * @iexSDK
     */
    public static String getDefaultName(DtComponent parentComp, String prefix) throws DtModelException {
        // Numbering starts at 1: the prefix Task gives Task1, then Task2 and Task3 while the
        // parent already has a child of that name.
        int componentCount = 1;
        String candidateName = prefix+componentCount;
        DtComponent referenceParent = null;
        // Without a component, or without a parent, the first candidate is returned unchecked.
        if (parentComp != null) {
        	try {
                referenceParent = parentComp.getParentComponent();
        	} catch (DtModelException dae) {
	    		// Doesn't have parent
	    	}
        	if (referenceParent != null) {
		        // Uniqueness is checked against the children of the named component's parent, that
		        // is, among its siblings.
		        while (referenceParent.hasComponent(candidateName)) {
		        	componentCount++;
		        	candidateName = prefix+componentCount;
		        }
        	}
        }
        return candidateName;
    }


   /**
    * Sets the default name of a Reference Component.  The new name is
    * unique and has the form "Reference to [insert subflow name here]"
    * 
    * @param refComp a reference data schema component needing a default name.
    * @throws DtModelException 
    * 
    * @iexSDK
    */
    public static void setDefaultReferenceComponentName(DtComponent refComp) throws DtModelException {
        ReferenceLocation refLoc = refComp.getReferenceLocation();
        if ( refLoc == null ) {
            refComp.setName(getDefaultName(refComp, ResMgr.getMessage(CLASS, 55570, "Reference")));
        } else {
            String subflowName = refLoc.getModelDetails().getObjectName();
            // Only the part after the last dot is kept: a.b.Sub gives Sub.
            if ( subflowName != null && subflowName.indexOf('.') >= 0 ) {
                subflowName = subflowName.substring(subflowName.lastIndexOf('.') + 1);
            }

            // An empty or missing subflow name falls back to the generic numbered default.
            if ( subflowName == null || subflowName.equals("") ) {
            	refComp.setName(getDefaultName(refComp, ResMgr.getMessage(CLASS, 55570, "Reference")));
            	return;
            }

            DtDuplicateNameException dename = null;

            int i = 1;
            // setName reports a clash by throwing DtDuplicateNameException, and that exception
            // drives the retry loop below.
            try {
                refComp.setName(ResMgr.getMessage(CLASS, 31480, "Reference to {0}", subflowName));
            } catch (DtDuplicateNameException cde) {
            	dename = cde;
            }
            // The plain name is tried first, then numbered forms starting at #2. The loop ends
            // only once setName succeeds, and any other exception leaves it at once.
            while (dename != null) {
          	  i++;
          	  dename = null;
          	  try {
                  refComp.setName(ResMgr.getMessage(CLASS, 35163, "Reference #{0,number} to {1}", Integer.valueOf(i), subflowName));
              } catch (DtDuplicateNameException cde) {
              	dename = cde;
              }            	
            }            

        }             
    }

	public static String getNewChildComponentName(DtComponent component, String proposedName) throws DtModelException 
	{
		int counter = 0;
		String cleanName = proposedName;
		
		boolean unusedName = true;

		if (component != null) {
			while (unusedName == true) 
			{
				unusedName = false;
				Iterator iterator = component.getComponentIterator();
				if (iterator != null) 
				{
					while (iterator.hasNext())
					{
						DtComponent childComponent = (DtComponent) iterator.next();
						if (childComponent != null) 
						{
							String name = null;
							try {
								name = childComponent.getName();
							} catch (DtModelException dtae) {
								// Ignore
							}
							if (name != null) 
							{
								if (name.equals(cleanName)) 
								{
									// Only the last character is examined: task9 becomes task10,
									// and a clash on task10 then gives task11.
									boolean isNumeric = 
										NumberUtils.isNumber(cleanName.substring((cleanName.length() - 1), cleanName.length()));
									if (isNumeric) {
										// increment the trailing digit to make it unique
										int nameSuffixInt = Integer.parseInt(cleanName.substring((cleanName.length() - 1), cleanName.length()));
										nameSuffixInt++;
										cleanName = cleanName.substring(0,(cleanName.length() - 1)) + nameSuffixInt;
									} else {
										// not a number so append a counter
										counter++;
										// The counter is appended to the original proposal, not to
										// the last candidate: Task gives Task1. A later clash on
										// Task1 goes through the digit branch above.
										cleanName = proposedName + counter;
									}
									unusedName = true;
									break;
								}
							}
						}
					}							
				}
			}
		}
		// A null component returns the proposal unchanged. Names are compared case-sensitively,
		// and the child list is rescanned from the start after every rename.
		return cleanName;
	}

    /**
     * Returns a default name for a data scheme component parameter or aggregate member.
     * 
     * @param svar the data scheme variable.
     * @return a default name for the data scheme variable.
     * @throws DtModelException 
     * @throws VariableException 
     *  
     * @iexSDK
     */
    public static String getDefaultName(DtVariable svar) throws DtModelException, VariableException {
        int sparmCount = 1;
        String candidateName = "param";
        // A null svar, or a variable whose parent is neither a component nor an aggregate, gets
        // param with no number.
        if (svar != null) {           
            DtModelElement parentElement = svar.getParent();
            if (parentElement != null) {
                if (parentElement instanceof DtComponent) {
                    boolean checkAgain = true;
                    DtComponent parentComponent = (DtComponent) parentElement;
                    // Candidates are param1, param2 and so on, compared case-insensitively, so an
                    // existing Param1 also blocks param1.
                    candidateName += sparmCount;
                    while (checkAgain == true) {
                        Iterator vars = null;
                        if (svar.getRole() == Variable.ROLE_PARAMETER) {
                            vars = parentComponent.getParameterIterator();    
                        } else if (svar.getRole() == Variable.ROLE_PROPERTY) {
                            vars = parentComponent.getPropertyIterator();
                        }
                        
                        if (vars != null) {
                            checkAgain = false;
                            while (vars.hasNext())
                            {
                                DtVariable var = (DtVariable) vars.next();
                                if (var != null) 
                                {
                                    String varName = var.getName();
                                    if (varName != null)
                                    {
                                        if (varName.equalsIgnoreCase(candidateName))
                                        {
                                            checkAgain = true;
                                            sparmCount++;
                                            candidateName = "param" + sparmCount;
                                            break;
                                        }
                                    }
                                }
                            }                           
                        }
                    }
                    
                } else if (parentElement instanceof DtAggregateVariable) {
                    boolean checkAgain = true;
                    DtAggregateVariable parentAggregateVar = (DtAggregateVariable) parentElement;
                    candidateName += sparmCount;
                    while (checkAgain == true) {
                        // The member name list is fetched again on every pass, after each clash.
                        Collection memberVars = parentAggregateVar.getNameList();
                        
                        checkAgain = false;
                        Iterator memberVarIterator = memberVars.iterator();
                        while (memberVarIterator.hasNext())
                        {
                            String memberVarName = (String) memberVarIterator.next();
                            if (memberVarName != null) 
                            {
                                if (memberVarName.equalsIgnoreCase(candidateName))
                                {
                                    checkAgain = true;
                                    sparmCount++;
                                    candidateName = "param" + sparmCount;
                                    break;
                                }
                            }
                        }                           
                    }
                    
                }

            }
        }
	    
	    return candidateName;
	}
	   
   
    /**
     * Returns a unique name for a variable within a component. If a proposed variable name is specified, 
     * it will be used as the name proposal when assuring uniqueness, otherwise "param" will be used as 
     * the proposal.
     * 
     * @param dtComp the data scheme component where the variable must be unique.
     * @param proposedName a proposed variable name to insure is unique within the component.
     * @param role the role of the variable(s): 1 for parameters, 2 for properties.
     * @return a unique name for the variable.
     * @throws DtModelException 
     * @throws VariableException 
     *  
     * @iexSDK
     */
   public static String getUniqueVariableName(DtComponent dtComp, String proposedName, int role) throws DtModelException, VariableException {
       // A null proposal falls back to param. The first candidate has no number, and the following
       // ones append 1, 2 and so on to the proposal.
       String candidateName = proposedName;
       if (candidateName == null) {
           candidateName = "param";
       }
       if (dtComp != null) 
       {
           boolean checkAgain = true;
           int suffix = 0;
           String baseName = candidateName;

           // Assure uniqueness at the end.
           while (checkAgain == true) 
           {                
               Iterator vars = null;
               if (role == 1) {
                   vars = dtComp.getParameterIterator();    
               } else if (role == 2) {
                   vars = dtComp.getPropertyIterator();
               }
               
               if (vars != null) {
                   checkAgain = false;
                   while (vars.hasNext())
                   {
                       DtVariable var = (DtVariable) vars.next();
                       if (var != null) 
                       {
                           // Note can't use var.getName() as it may be inside an aggregate variable
                           String varPath = VariableUtil.getVariablePathAsString(var);
                           if (varPath != null)
                           {
                               // The comparison is case-insensitive and uses whole paths, so agg.x
                               // clashes only with a member x of agg, not with a top-level x.
                               if (varPath.equalsIgnoreCase(candidateName))
                               {
                                   checkAgain = true;
                                   suffix++;
                                   candidateName = baseName + suffix;
                                   break;
                               }
                           }
                       }
                   }                           
               }
           }                
       }
 
       // Only the last path segment is returned: a proposal of agg.x that clashes yields agg.x1,
       // which is returned as x1. A null component still gets this trimming, without any
       // uniqueness check.
       int dotIndex = candidateName.lastIndexOf (".") ;
	   if (dotIndex < 0) {
	       return candidateName;
	   } else {
	       return candidateName.substring (candidateName.lastIndexOf (".") + 1) ;
	   }
   }   
	    

	/**
     * Returns a unique name for a parameter of the component.
     * 
     * @param dtComp the data scheme component for which a unique name will be created.
     * @return a default name for the parameter.
     * @throws DtModelException 
     * @throws VariableException 
     * 
     * @iexSDK
     */
    public static String getDefaultParameterName(DtComponent dtComp) 
    throws DtModelException, VariableException {
    	return getDefaultParameterName(dtComp, null);
    }
    
    /**
     * Returns a unique name for a parameter. The name is based on the component. If the passed 
     * name is not <code>null</code>, then it will be used as the proposed name.
     * 
     * @param dtComp the data scheme component for which a unique name will be created.
     * @param proposedName the proposed name used as the basis for creation.
     * @return a default name for the parameter.
     * @throws DtModelException 
     * @throws VariableException 
     * 
     * @iexSDK
     */
    public static String getDefaultParameterName(DtComponent dtComp, String proposedName) 
    throws DtModelException, VariableException 
    {
    	if (dtComp == null) {
    		return null;
    	}
    	
    	return getDefaultParameterName(dtComp.getParameterList(), proposedName); 
    }

    /**
     * Returns a unique name for a new parameter in the given list of parameters.
     * 
     * @param list the list of parameters that the new parameter will be part of.
     * @return A name for the parameter that is unique within the specified list of parameters.
     * 
     * @iexSDK
     */
    public static String getDefaultParameterName(List<DtVariable> list) 
    {
    	return getDefaultParameterName(list, null);
    }
    
    /**
     * Returns a unique name for a new parameter in the given list of parameters.
     * Trailing digits of the proposed name are stripped before a unique number is appended.
     * 
     * @param list the list of parameters that the new parameter will be part of.
     * @param newName the proposed parameter name.  If null or empty, then "parameter" will be used.
     * @return A name for the parameter that is unique within the specified list of parameters.
     * 
     * @iexSDK
     */
    public static String getDefaultParameterName(List<DtVariable> list, String newName) 
    {
        String baseName     = null;
        String parmName     = null;
        int parmNbr         = 0;
        
        // Without a proposal, the names run parameter1, parameter2 and so on, with
        // DEFAULT_PARAMETER_NAME as the base.
        if ( newName == null || newName.length() == 0 ) {
            // No proposal given - use the default name
            parmNbr     = 1;
            baseName    = DEFAULT_PARAMETER_NAME;
            parmName    = baseName + parmNbr;
        } else {
            // Trailing digits are removed one at a time until a non-digit is reached, but an
            // all-digit name keeps its first digit: pressure12 becomes pressure, and 12 becomes 1.
            int indx = newName.length() - 1;
            boolean parmCheck = true;
            do {
                if ( Character.isDigit(newName.charAt(indx)) ) {
                    if ( indx > 0 ) {
                        newName     = newName.substring(0, indx);
                        indx        = newName.length() - 1;
                    } else {
                        // only a single digit is left - keep it
                        parmCheck   = false;
                    }
                } else {
                    parmCheck   = false;
                }
            } while ( parmCheck );
            
            // With a proposal, the stripped name itself is tried first, then the base followed by
            // 1, 2 and so on: pressure, pressure1, pressure2.
            baseName    = newName;
            parmName    = newName;
        }
        
        boolean parmExists = true;
        // The list must not be null. Names are compared case-insensitively, and the whole list is
        // scanned again after each clash.
        while ( parmExists ) {
            parmExists = false;
            for ( java.util.Iterator<DtVariable> it = list.iterator(); it.hasNext(); /* empty */ ) {
                DtVariable var  = it.next();
                if ( var != null ) {
                    String tstName   = var.getName();
                    if ( tstName != null ) {
                        if ( tstName.equalsIgnoreCase(parmName) ) {
                            parmExists  = true;
                            parmNbr++;
                            parmName    = baseName + parmNbr;
                            break;                
                        }
                    }
                }
            }
        }
        
        return parmName;
    }
    
    
    /**
     * Returns a unique name for a new property of a component.
     * 
     * @param pdef the object that the property will be assigned to
     * @return A name for the property that is unique within the specified component.
     * @throws DtModelException 
     * @throws VariableException
     * 
     * @iexSDK
     */
    public static String getDefaultPropertyName(DtComponent pdef) throws DtModelException, VariableException {
    	if (pdef == null) {
    		return null;
    	}

        List<DtVariable> list = pdef.getPropertyList(); 
        
        return getDefaultPropertyName(list);
    }
    
    /**
     * Returns a unique name for a new property in the given list of properties.
     * 
     * @param propertyList the list of properties that this object is part of.
     * @return A name for the property that is unique within the specified list of properties.
     * 
     * @iexSDK
     */
    public static String getDefaultPropertyName(List<DtVariable> propertyList) {
    	// The first candidate is property with no number. On a clash the counter jumps to 2, so
    	// property1 is never produced: property, property2, property3.
    	final String baseName = DEFAULT_PROPERTY_NAME;
        String parmName = baseName;
        int parmNbr = 1;
        
        boolean parmExists  = true;
        while ( parmExists ) {
            parmExists          = false;
            // The list must not be null; null entries and entries without a name are skipped.
            for ( java.util.Iterator<DtVariable> it = propertyList.iterator(); it.hasNext(); /* empty */ ) {
                DtVariable var  = it.next();
                if ( var != null ) {
                    String tstName   = var.getName();
                    if ( tstName != null ) {
                        if ( tstName.equalsIgnoreCase(parmName) ) {
                            parmExists  = true;
                            parmNbr++;
                            parmName    = baseName + parmNbr;
                            break;                
                        }
                    }
                }
            }
        }
        
        return parmName;
    }
    
    /**
     * Returns a unique name for a member of an aggregate variable.  The name will
     * be assuredly unique only if the same variable is being passed in.
     * 
     * @param dtavar The aggregate variable
     * @return A default name for the member.
     * @throws DtModelException 
     * @throws VariableException
     * 
     * @iexSDK
     */
    public static String getDefaultParameterName(DtAggregateVariable dtavar) throws DtModelException, VariableException
    {
    	return getDefaultParameterName(dtavar, DEFAULT_AGG_MEMBER_NAME);
    }
    
    /**
     * Returns a unique name for a member of an aggregate variable.  The name will
     * be assuredly unique only if the same variable is being passed in.
     * 
     * @param dtavar The aggregate variable
     * @param proposedName the proposed default name to use.
     * @return A default name for the member.
     * @throws DtModelException 
     * @throws VariableException
     * 
     * @iexSDK
     */
    public static String getDefaultParameterName(DtAggregateVariable dtavar, String proposedName) 
    	throws DtModelException, VariableException {
    	if (dtavar == null) {
    		return null;
    	}
        
        // A null proposal falls back to DEFAULT_AGG_MEMBER_NAME. Candidates are member, member1,
        // member2 and so on, compared case-insensitively with the aggregate's member names.
        String baseName = proposedName;
        if (baseName == null) {
        	baseName = DEFAULT_AGG_MEMBER_NAME;
        }
        String parmName = baseName;
        int parmNbr = 0;
        
        boolean parmExists  = true;
        while ( parmExists ) {
            parmExists          = false;
            Collection memberVars = dtavar.getNameList();
    		for ( java.util.Iterator it = memberVars.iterator(); it.hasNext(); /* empty */ ) {
    		    String var  = (String) it.next();
    		    if ( var != null ) {
    		        if ( var.equalsIgnoreCase(parmName) ) {
    		            parmExists  = true;
                        parmNbr++;
                        parmName    = baseName + parmNbr;
    		            break;                
    		        }
    		    }
    		}
        }
        
        return parmName;
    }

    /**
     *	This method will resolve the given global reference within the global model context.
     *
     * @param dtModelMgr specifies the data schema manager context.
     * @param globalReference specifies the global reference to resolve.
     * @return the data schema model element that was resolved.
     * @throws DtModelException 
     *  
     * @iexSDK
     */
    public static DtModelElement findGlobalModelElement(DtModelManager dtModelMgr, String globalReference) throws DtModelException {
        // Is it in the builtin objects list?
        if (dtModelMgr.hasModelElement(globalReference)) {
            // Elements the manager knows directly take precedence over those found through library
            // references.
            return dtModelMgr.getModelElement(globalReference);
        }
        
        // Otherwise search the library references of the model.
        DtComponent modelMgrRootCompImpl = dtModelMgr.getRootComponent();
        return findLibraryReferenceModelElement(modelMgrRootCompImpl, globalReference);
    }
    
    /**
     * This method will find the specified ID in one of the library reference objects.
     * 
     * @param dtComp specifies the component to search, including its children.
     * @param globalReference specifies the global reference to resolve.
     * @return the data schema model element that was resolved.
     * @throws DtModelException 
     *  
     * @iexSDK
     */
    public static DtModelElement findLibraryReferenceModelElement(DtComponent dtComp, String globalReference) 
    throws DtModelException {	
    	DtModelElement foundElement = null;
    	// Library references are resolved through the referenced model's own manager, which may
    	// recurse into that model's references in turn. Here isReference() is taken to imply a
    	// reference location.
    	if (dtComp.isReference() && dtComp.getReferenceLocation().getType() == ReferenceLocation.TYPE_LIBRARY) {
            // Library reference - do we have it in this reference?
            foundElement = 
                DtUtils.findGlobalModelElement(dtComp.getReferenceRoot().getModelManager(), globalReference);
        }
        // Do children as they may be references.
        if (foundElement == null && dtComp.isInstanceOf("com.elranex.system.component.Process")) {
            Iterator componentIterator = dtComp.getComponentIterator();
            while (foundElement == null && componentIterator.hasNext()) {
                DtComponent nextDtCompComponent = (DtComponent) componentIterator.next();
                foundElement = findLibraryReferenceModelElement(nextDtCompComponent, globalReference);
                // Note the while loop exits as soon as the search is found
            }
        }
        return foundElement;
    }
    
	/**
	 * Convenience method to get a list of variables that could be mapped to a subflow.
	 * 
	 * @param subflow the subflow to evaluate
	 * @param mode int representing variable mode. 
	 * @param dataType String representing variable datatype.  If dataType is null all datatypes are returned.
	 * @return <CODE>Collection</CODE> of <CODE>DtVariable</CODE> objects which are parameters of children of <CODE>subflow</CODE>
	 * @throws DtModelException if varData or variables within varData are invalid.
	 * @throws VariableException
	 * 
	 * @iexSDK
	 */
    public static Collection<DtVariable> getSubflowParameters(DtComponent subflow, int[] mode, String[] dataType) 
	    throws DtModelException, VariableException
	{
    	return getSubflowParameters(subflow, mode, dataType, false, null);
	}
	
    
    /**
     * Convenience method to get a list of variables that could be mapped to a subflow.
     * 
     * @param subflow the subflow to evaluate
     * @param mode int representing variable mode. 
     * @param dataType String representing variable datatype.  If dataType is null all datatypes are returned.
     * @param giveAllParameters <code>true</code> if the subflow's own parameters are to be returned as well.
     * @param aInputFileParameters subflow parameters to leave out of the result.
     * @return <CODE>Collection</CODE> of <CODE>DtVariable</CODE> objects which are parameters of children of <CODE>subflow</CODE>
     * @throws DtModelException if varData or variables within varData are invalid.
     * @throws VariableException
     * 
     * @iexSDK
     */
    public static Collection<DtVariable> getSubflowParameters(DtComponent subflow, int[] mode, String[] dataType, boolean giveAllParameters, Collection<DtVariable> aInputFileParameters) 
            throws DtModelException, VariableException
    {
        return getSubflowParameters(subflow, mode, dataType, giveAllParameters, aInputFileParameters, false);
    }


    /**
     * Convenience method to get a list of variables that could be mapped to a subflow.
     * 
     * @param subflow the subflow to evaluate
     * @param mode int representing variable mode. 
     * @param dataType String representing variable datatype.  If dataType is null all datatypes are returned.
     * @param giveAllParameters <code>true</code> if the subflow's own parameters are to be returned as well.
     * @param aInputFileParameters subflow parameters to leave out of the result.
     * @param forceAllParameters - defines whether to return all the parameters even if they are already mapped.
     * @return <CODE>Collection</CODE> of <CODE>DtVariable</CODE> objects which are parameters of children of <CODE>subflow</CODE>
     * @throws DtModelException if varData or variables within varData are invalid.
     * @throws VariableException
     * 
     * @iexSDK
     */
    public static Collection<DtVariable> getSubflowParameters(DtComponent subflow, int[] mode, String[] dataType, boolean giveAllParameters, Collection<DtVariable> aInputFileParameters, boolean forceAllParameters) 
        throws DtModelException, VariableException
    {
    	return getSubflowParameters(subflow, mode, dataType, giveAllParameters, aInputFileParameters, forceAllParameters, null);
    }	


    /**
     * Convenience method to get a list of variables that could be mapped to a subflow.
     * 
     * @param subflow the subflow to evaluate
     * @param mode int representing variable mode. 
     * @param dataType String representing variable datatype.  If dataType is null all datatypes are returned.
     * @param giveAllParameters <code>true</code> if the subflow's own parameters are to be returned as well.
     * @param aInputFileParameters subflow parameters to leave out of the result.
     * @param forceAllParameters - defines whether to return all the parameters even if they are already mapped.
     * @param excludedParmList a list of parameter names to exclude from the return list.
     * @return <CODE>Collection</CODE> of <CODE>DtVariable</CODE> objects which are parameters of children of <CODE>subflow</CODE>
     * @throws DtModelException if varData or variables within varData are invalid.
     * @throws VariableException
     * 
     * @iexSDK
     */
    public static Collection<DtVariable> getSubflowParameters(
            DtComponent subflow, 
            int[] mode, 
            String[] dataType, 
            boolean giveAllParameters, 
            Collection<DtVariable> aInputFileParameters, 
            boolean forceAllParameters,
            Collection<String> excludedParmList) 
        throws DtModelException, VariableException
    {
    	// The list is built in child order: each child's unmapped parameters, plus those of
    	// referenced design plan analyses, follow the previous child's. The subflow's own
    	// remaining parameters come last when giveAllParameters is set.
    	ArrayList<DtVariable> subflowParams = new ArrayList<DtVariable>();
    	
        // Only process components have children to collect from; anything else is rejected before
        // any work is done.
        if (!subflow.isInstanceOf("com.elranex.system.component.Process")) {
            throw new DtModelException(
                    new IString(CLASS, 51255, "Unable to get subflow parameters - component is not a process component"));
        }
	    
        if ( excludedParmList == null ) {
            excludedParmList    = new ArrayList<String>();
        }
        
        // Get a list of all the parameters in the subflow.
		ArrayList<DtVariable> subParams = new ArrayList<DtVariable>(subflow.getParameterList());
		
		// Remove any parameters associated with the input files
		if (aInputFileParameters != null) {
			for (DtVariable parm : aInputFileParameters) {
				// Removing the input file parameters here also drops their names from the set
				// built below, so same-named child parameters are no longer filtered out because
				// of them.
				subParams.remove(parm);
			}
	    }
		
		// Names of the subflow's own parameters
		HashSet<String> hashSet = new HashSet<String> (VariableUtil.getVariableNameList(subParams, null, true, false));
		
		// Loop over the children and collect any of their parameters that aren't mapped already.
		LinkedHashSet<String> mappedParms = new LinkedHashSet<String>();
		for (DtComponent sourceComponent : subflow.getComponentList()) 
	    {
			// Don't look at surrogates - they'll already be visited via their original!
			if (sourceComponent.getSurrogateOf() != null) {
				continue;
			}
			
			Collection params = sourceComponent.getParameterList();
			
			// Filter each list of parameters if necessary
			if (mode != null) {
				params = VariableUtil.filterMode(params, mode);
			}
			if (dataType != null) {
				params = VariableUtil.filterType(params, dataType);
			}
			
			ArrayList<DtVariable> add = new ArrayList<DtVariable>();
			for (DtVariable child : (Collection<DtVariable>) params) {
				String childName = child.getName();
				// A child parameter is normally skipped if its name is excluded, or if the subflow
				// already has that name and forceAllParameters is not set.
				if ((!forceAllParameters && hashSet.contains(childName)) || excludedParmList.contains(childName)) {
					// This could be an aggregate where only some members exist in the subflow.  Need to make sure
					// the structure matches
					if (child.getStructure() == Variable.STRUCT_AGGREGATE) {
						// Structure 3 is an aggregate. When the child aggregate and the subflow's
						// same-named parameter differ, the child is reported and the subflow's
						// version is dropped from subParams, so it isn't listed twice when
						// giveAllParameters is set.
						Variable parent = subflow.getParameter(childName);
						if (!variablesMatch(child, parent)) {
							// Need to add the separately
							try {
                                add.add(child);
                                subParams.remove(parent);
                            } catch (Exception e1) {
                                // Ignore
                            }
						}    						
					}
					continue;
				}
				
				// If we've already added this one, then skip it.
	            if ( !forceAllParameters && mappedParms.contains(childName) ) {
	                continue;
	            }
	            
	            // Mode 4 parameters are never offered.
	            if (child.getMode() == Variable.MODE_LOCAL) {
	                continue;
	            }
	            
				boolean mapped = false;
				
				// For modes other than 2, isMapped alone is not enough: the mapping must be a data
				// flow held in this subflow.
				if (child.getMode() != Variable.MODE_OUTPUT) {	
					// Check if the variable is mapped
					mapped = child.isMapped();
					if (mapped) {
						DtComponent parent = child.getParentComponent();
						// A child that is itself a process may be mapped in either direction. Any
						// other child counts as mapped only when something flows into the
						// parameter.
						if (parent != null && parent.isInstanceOf("com.elranex.system.component.Process")) {
							if (child.getToDataFlowList(subflow).size() == 0 && child.getFromDataFlowList(subflow).size() == 0) { 
								mapped = false;
							}     					
						} else {
							if (child.getToDataFlowList(subflow).size() == 0) {
								mapped = false;
							}        				
						}
					}
				}
				if (!mapped) {
					boolean showUnmapped = true;
					
					// A mode 2 parameter is left out only when one of its outgoing flows in the
					// subflow ends at a parameter of the subflow itself.
					if (child.getMode() == Variable.MODE_OUTPUT) {
						// Check if it's already mapped to a parameter of the subflow.
						// if so, then don't add it.
						Iterator dflowIter = child.getFromDataFlowList(subflow).iterator();
						while (dflowIter.hasNext()) {
							DtDataFlow subflowMapping = (DtDataFlow) dflowIter.next();
							if (subflowMapping.getTo().getParentComponent() == subflow) { 			    		    		    
								showUnmapped = false;
								break;
							}											
						}
					}
					
					if (showUnmapped == true) {
						add.add(child);
						mappedParms.add(childName);
					}
				}
			}    				

			// Test to see if this component is a submodel reference 
			if (sourceComponent.isReference()) {
				ReferenceLocation refLoc = sourceComponent.getReferenceLocation();
				if (refLoc != null) {
					// For reference type 2 whose root is a design plan analysis, that analysis's
					// parameters are offered too. They are found the same way, but without the
					// analysis's own parameters and without exclusions.
					if (refLoc.getType() == ReferenceLocation.TYPE_SUBMODEL) {
                        DtComponent referenceRoot = sourceComponent.getReferenceRoot();
			            if (DtDesignPlan.isDesignPlanAnalysis(referenceRoot)) {
			                add.addAll(getSubflowParameters(referenceRoot, mode, dataType, false, null, forceAllParameters));
			            }

					}
				}
			}
			
			// Add all parameters in displayable order
			subflowParams.addAll(add);
		}

		// Optionally add the subflow's own remaining parameters
		if (giveAllParameters) {
			// subParams no longer holds the input file parameters or the replaced aggregates
			// removed above.
			subflowParams.addAll(subParams);
		}
		
		return subflowParams;
	}
	
	/* Above method but with a single mode */
    public static Collection<DtVariable> getSubflowParameters(DtComponent subflow, int mode, String dataType) 
	    throws DtModelException, VariableException {
    	return getSubflowParameters(subflow, new int[] {mode}, new String[] {dataType});
	}

	
	/* Above method but gets all parameters in the subflow */
    public static Collection<DtVariable> getSubflowParameters(DtComponent subflow) 
            throws DtModelException, VariableException {
        return getSubflowParameters(subflow, null, null);
    }

	/**
     * This method will locate and create the list of the potential
     * parameters of the subflow, taken from its siblings and its parent.
     * Only one variable per name is returned.
     * 
     * @param subflow specifies the subflow of which to get the potential
     * parameters.
     * @param modes the target parameter modes desired for all potential
     * parameters.
     * @param dataType the data types desired, or <code>null</code> for all.
     * @return the potential subflow parameter list.
     * @throws DtModelException 
     * @throws VariableException 
     * 
     * @iexSDK
     */
    public static ArrayList<DtVariable> getPotentialParameters(
            DtComponent subflow,
            int[] modes,
            String dataType[])
        throws DtModelException, VariableException
    {
		// Candidates come from the subflow's siblings and its parent. A sibling's mode is seen
		// from the subflow's side, so the requested modes 1 and 2 are swapped when filtering
		// siblings but used as given for the parent.
		ArrayList<DtVariable> potentialSubflowParmList  = new ArrayList<DtVariable>();
		DtComponent parentComp = subflow.getParentComponent();		
		if (parentComp == null) {
			// No parent, no potentials!
			return potentialSubflowParmList;
		}

		// Get DataFlows associated with parentComp 
		// Build to and from lists
		Iterator flowIter = parentComp.getDataFlowIterator();
		List<DtVariable> parentToList = new ArrayList<DtVariable>();
		List<DtVariable> parentFromList = new ArrayList<DtVariable>();
		while (flowIter.hasNext()) 
		{
			DtDataFlow child = (DtDataFlow)flowIter.next();
			DtVariable to = child.getTo();
			DtVariable from = child.getFrom();
			// parentToList gathers variables already fed by a flow in the parent, except flows
			// into the parent's own parameters that don't start in the subflow. parentFromList
			// gathers the sources already feeding the subflow.
			if (to.getParentComponent() != parentComp || from.getParentComponent() == subflow)  {
				parentToList.add(to);
			}
			if (to.getParentComponent() == subflow) {
				parentFromList.add(from);
			}
		}

		// Unreached children are left out of this order, so their index is -1 and no workflow
		// check is made for them.
		List<DtComponent> workflowOrder = Arrays.asList(orderChildComponentsByWorkflow(parentComp, false));
		int subflowIndex = workflowOrder.indexOf(subflow);
		
		// Reverse the mode list
		int reversedModeList[] = null;
		if (modes != null) {
			// The clone keeps modes other than 1 and 2 unchanged.
			reversedModeList = modes.clone(); 		 
			for (int i = 0; i < modes.length; i++) {
				if (modes[i] == 1) {
					reversedModeList[i] = 2;
				} else if (modes[i] == 2) {
					reversedModeList[i] = 1;
				}
			}
		}
		
		List subflowVarList = subflow.getParameterList();
		List subflowVarNameList = VariableUtil.getVariableNameList(subflowVarList, null, true, false);
		
		ArrayList<DtVariable> candidateVars = new ArrayList<DtVariable>();
		ArrayList<String> candidateVarNames = new ArrayList<String>();
		// Siblings first, then the parent itself
	    List searchList = new ArrayList(parentComp.getComponentList());
	    searchList.add(parentComp);
	    
	    // A data type array holding only null means all data types
	    if (dataType != null && dataType.length > 0 && dataType[0] == null) {
	    	// The single-mode overload wraps a null data type as {null}, which lands here.
	    	dataType = null;
	    }
	    	    
	    for (Iterator itr = searchList.iterator(); itr.hasNext();)
	    {
        	DtComponent sibling = (DtComponent)itr.next();
        	if (sibling == subflow) {
        		// Ignore myself
        		continue;
        	}
	    	// Ignore surrogates
			if (((DtComponentImpl) sibling).getSurrogateOf() != null) {
				continue;
			}

	    	Collection visibleSiblingVariables = sibling.getParameterList();    	
        	// Only pick mappable modes; sibling modes are reversed relative to the subflow
        	if (modes != null) {
	        	if (sibling == parentComp) {
	        		visibleSiblingVariables = VariableUtil.filterMode(visibleSiblingVariables, modes);
	        	} else {
	        		visibleSiblingVariables = VariableUtil.filterMode(visibleSiblingVariables, reversedModeList);
	        	}
        	}
	    	// Only pick correct data type
			if (dataType != null) {
	        	visibleSiblingVariables = VariableUtil.filterType(visibleSiblingVariables,dataType);
			}
			int siblingIndex = workflowOrder.indexOf(sibling);
			// Workflow order is only checked for siblings that appear in the workflow
		    boolean checkWorkflowOrder = false;
            if ( sibling != parentComp && siblingIndex != -1 && subflowIndex != -1 ) {
        		checkWorkflowOrder = true;
            }

            Iterator javaIter;
        	for (javaIter = visibleSiblingVariables.iterator(); javaIter.hasNext();)
            {
        		DtVariable sibVar = (DtVariable)javaIter.next();
        		int sibDir = sibVar.getMode();
                String sibVarName = sibVar.getName();
                // A name the subflow already has is skipped only when the existing parameter has
                // the same structure and, for aggregates, the same members. Otherwise the
                // sibling's variable is offered again.
                if (subflowVarNameList.contains(sibVarName)) {
                	Variable subflowVar = subflow.getParameter(sibVarName);
                	int structure = subflowVar.getStructure();
                	if (structure == sibVar.getStructure()) {
                		if (structure != Variable.STRUCT_AGGREGATE 
                				|| (structure == Variable.STRUCT_AGGREGATE && aggregatesMatch((AggregateVariable)subflowVar, (AggregateVariable)sibVar))) {
                			// They match so skip it
                			continue;
                		}
                	}
                }
        		// The first variable of a given name wins; the search order is the parent's
        		// children, then the parent itself.
        		if (candidateVarNames.contains(sibVarName)) {
                    // Already on the list
        			continue;
				}
        		// Any mode other than 1, 2 and 3 is dropped here, since only mode 2 is added in
        		// this branch. With order A, S, B (S being the subflow), outputs of A qualify and
        		// those of B don't, while inputs of B qualify and those of A don't. Parent
        		// variables skip the order check.
        		if (sibDir != Variable.MODE_INPUT && sibDir != Variable.MODE_INOUT) {
        			// Outputs must come from upstream and not already feed the subflow
        			if (sibDir == Variable.MODE_OUTPUT && !parentFromList.contains(sibVar)
        					&& (!checkWorkflowOrder || siblingIndex <= subflowIndex)) {
        				candidateVars.add(sibVar);
        				candidateVarNames.add(sibVarName);
        			}
        			continue;
        		}
        		// Inputs must be downstream and not already be fed
        		if (!parentToList.contains(sibVar) && (!checkWorkflowOrder || siblingIndex >= subflowIndex)) {
        			candidateVars.add(sibVar);
        			candidateVarNames.add(sibVarName);
        		}
            }
        } // End of searchList iteration
        
	    potentialSubflowParmList = candidateVars;
        return potentialSubflowParmList;
    } // End of getPotentialParameters()

    public static ArrayList<DtVariable> getPotentialParameters(DtComponent subflow) 
    	throws DtModelException, VariableException
    {
    	return getPotentialParameters(subflow, null, null);
    }
    
	/**
	 * This method will get a list of the potential parameters for a subflow component.
	 * 
	 * @param subflow the component to check to see if we can fill.
	 * @param mode the mode for the returned potential parameters
	 * @param dataType the data type for the returned potential parameters
	 * @return the list of potential parameters for a subflow component
	 * @throws DtModelException 
	 * @throws VariableException 
	 * 
	 * @iexSDK
	 */
    public static ArrayList<DtVariable> getPotentialParameters(DtComponent subflow, int mode, String dataType) 
    	throws DtModelException, VariableException
    {
    	// A null dataType becomes {null}, which getPotentialParameters treats as all types.
    	return getPotentialParameters(subflow, new int[] {mode}, new String[] {dataType});
    }


    
	/**
	 * This method will add copies of the variables from the list that don't already exist as 
	 * parameters of the given subflow component to it.  The list is checked using the full path value,
	 * creating intermediate aggregates as necessary.  
	 * 
	 * @param subflow the component to which the list should be added.
	 * @param varsToAdd the list of potential parameters for a subflow that will be added.
	 * @param forceMode <code>false</code> if the existing modes are to be maintained, <code>true</code> if 
	 * non-file parameters are to be made input/output.
	 * @throws DtModelException 
	 * @throws VariableException 
	 * @throws CloneNotSupportedException
	 * 
	 * @iexSDK
	 */
	public static void addPotentialParameters(DtComponent subflow, Collection<DtVariable> varsToAdd, boolean forceMode) 
		throws DtModelException, VariableException, CloneNotSupportedException
	{
		DtComponent parent = subflow.getParentComponent();
		for (DtVariable variable : varsToAdd)
		{
			// The clone is what gets added; the original variable is used only for its path and
			// its owner.
			DtVariable var = (DtVariable)variable.clone();
		    
		    // Split the path of the variable into its segments
			String pathname = VariableUtil.getVariablePathAsString(variable);
			String[] segmentNames = VariableUtil.splitVariablePath(pathname);
			int mode = var.getMode();

			/**
			 * If the owning component is a sibling of the subflow the mode is reversed,
			 * unless the mode is forced (File variables are always reversed).
			 */
			DtComponent varOwner = variable.getParentComponent();
			DtComponent varOwnerParent = null;
			if (varOwner != null) {
				varOwnerParent = varOwner.getParentComponent();
			}
			// The mode is reversed when the owner is some component other than the subflow, its
			// parent, or one of its children. With forceMode set, only File variables are still
			// reversed.
			if (varOwner != null && varOwner != subflow && parent != varOwner
					&& (!forceMode || "com.elranex.datatype.File".equals(var.getType()))
					&& varOwnerParent != subflow) { 
				mode = VariableUtil.reverseMode(mode);
				var.setMode(mode);
				if ("com.elranex.datatype.File".equals(var.getType())) {
					if (var.getStructure() != Variable.STRUCT_ARRAY) {
						// After reversal, mode 1 sets file option 5 and mode 2 sets option 11, on
						// the value or on each element of an array (structure 2).
						FileValueType xstFileVal = (FileValueType) ((ScalarVariable) var).getValueObj();
						if (mode == Variable.MODE_INPUT) {
							xstFileVal.setToOption(FileValueType.INPUT_OPTION_AUTO);
						} else if (mode == Variable.MODE_OUTPUT) {
							xstFileVal.setToOption(FileValueType.OUTPUT_OPTION_FILEMGR);
						}						
					} else {
						for (Object fileValue : ((ArrayVariable) var).getValueList()) {
							FileValueType xstFileVal = (FileValueType) fileValue;
							if (mode == Variable.MODE_INPUT) {
								xstFileVal.setToOption(FileValueType.INPUT_OPTION_AUTO);
							} else if (mode == Variable.MODE_OUTPUT) {
								xstFileVal.setToOption(FileValueType.OUTPUT_OPTION_FILEMGR);
							}						
						}							
					}
				}
			} else if (forceMode && !var.getType().equals("com.elranex.datatype.File") &&
					!(var.getStructure() == Variable.STRUCT_AGGREGATE && 
					VariableUtil.containsDataType((AggregateVariable)var, "com.elranex.datatype.File"))) {
				// forceMode makes other variables mode 3, except Files and aggregates holding a
				// File. Only the clone changes; the local mode keeps its earlier value, and that
				// is what new intermediate aggregates get below.
				var.setMode(Variable.MODE_INOUT);
			}

			// The preference is read once per variable and defaults to true.
			boolean autoMap = PreferencesMgr.getBoolean("fiper", "GUI_AutoMap", true);
			// Check for a top-level variable
			if (segmentNames.length == 1)
			{
				boolean addIt = true;
				// An existing top-level parameter of that name is kept and the copy is dropped,
				// whatever its type.
				if (subflow.hasParameter(segmentNames[0])) {
					addIt = false;
				}
				if (addIt)
				{
					subflow.addParameter(var);
					if (autoMap) {
						mapAddedParameter(var, subflow);
					}
				}
			} else if (segmentNames.length > 1) {
				// For a member path such as a.b.c, aggregates a and a.b are created with role 1
				// when missing. Then c is added unless a.b already has a member of that name.
				// Existing segments along the path must be aggregates for the casts to hold.
				DtAggregateVariable aggParent;
				// Check against root
				if (!subflow.hasParameter(segmentNames[0])) {
					// Create aggregate var with given mode and add it
					aggParent = DtModelManager.createAggregateVariable(segmentNames[0], Variable.ROLE_PARAMETER, mode);
					subflow.addParameter(aggParent);
				}

				aggParent = (DtAggregateVariable) subflow.getParameter(segmentNames[0]);
				// Check intermediate nodes
				for (int i = 1; i < segmentNames.length - 1; i++) {
					if (!aggParent.hasMember(segmentNames[i])) {
						// Create member var with given mode and add it
						aggParent.addMember(DtModelManager.createAggregateVariable(segmentNames[i], Variable.ROLE_PARAMETER, mode));
					}
					aggParent = (DtAggregateVariable) aggParent.getMember(segmentNames[i]);
				}
				if (!aggParent.hasMember(var.getName())) {
					aggParent.addMember(var);
					if (autoMap) {
						mapAddedParameter(var, subflow);
					}
				}
			}
		}
	}

	/**
	 * This method will add copies of the variables from the list that don't already exist as 
	 * parameters of the given subflow component to it, keeping their modes.
	 * 
	 * @param subflow the component to which the list should be added.
	 * @param varsToAdd the list of potential parameters for a subflow that will be added.
	 * @throws DtModelException 
	 * @throws VariableException 
	 * @throws CloneNotSupportedException
	 * 
	 * @iexSDK
	 */
	public static void addPotentialParameters(DtComponent subflow, Collection<DtVariable> varsToAdd)
		throws DtModelException, VariableException, CloneNotSupportedException
	{
		addPotentialParameters(subflow,varsToAdd,false);
	}
	
	/**
	 * This method will automatically create mappings between two components that are
	 * in a parent/child or sibling relationship, based on the parameters of the parent.
	 * 
	 * @param origComp
	 * @param newComp
	 * @throws DtModelException 
	 * @throws VariableException 
	 */
	public static void autoMapComponents(DtComponent origComp, DtComponent newComp) 
		throws DtModelException, VariableException
	{
		if (origComp == null || newComp == null) {
			throw new DtModelException(new IString(CLASS, 27674, "Unable to auto create mappings for null component"));
		}
		/**
		 * Determine the configuration of the two components.
		 * Check relative ownership first.
		 */
		int ownerType = 100;
		// Parent/child relations are tested before siblinghood. Two root components share a null
		// parent and count as siblings, but with no parent, nothing is mapped.
		if (origComp.getParentComponent() == newComp) {
			ownerType = -1;
		} else if (origComp == newComp.getParentComponent()) {
			ownerType = 1;
		} else if (origComp.getParentComponent() == newComp.getParentComponent()) {
			ownerType = 0;
		} else {
			throw new DtModelException(new IString(CLASS, 94436, "Unable to create data mappings for components not in a parent/child or sibling relationship."));
		}
		
		DtComponent parent = null;
		DtComponent child = null;
		DtComponent sib = null;
		switch (ownerType) {
		case -1: // Parent
			parent = newComp;
			child = origComp; 
			break;
		case 1: // child
			parent = origComp;
			child = newComp;
			break;
		// Siblings are connected through the shared parent: its parameters are mapped to each of
		// them, not to each other.
		case 0: // sib
			parent = origComp.getParentComponent();
			child = origComp;
			sib = newComp;
		}
		if (parent != null && child != null) {
			mapParentChildVariables(parent, child);
		}
		if (parent != null && sib != null){
			mapParentChildVariables(parent, sib);
		}
	}
	
	
	/**
	 * This method will merge an aggregate parameter list created and possibly
	 * validated elsewhere into a component.
	 * 
	 * @param dtComp
	 * @param varsToMerge
	 * @throws DtModelException
	 * @throws VariableException
	 */
	public static void mergeParameters (DtComponent dtComp, Collection<? extends Variable> varsToMerge)
		throws DtModelException, VariableException
	{
		// All changes run in one transaction when the component belongs to a model, and the
		// finally block closes it even if a merge fails.
		DtModelManager mgr = dtComp.getModelManager();
		if (mgr != null) {
			mgr.startTransaction();
		}
		try {
			// Iterate over the list of vars
			Iterator iter = varsToMerge.iterator();
			while (iter.hasNext()) {
				Variable var = (Variable) iter.next();
				
				/**
				 * Check the variable first and adjust the mode if
				 * necessary
				 */
				int mode = var.getMode();
				if (var instanceof DtVariable) {
					// Determine owner and adjust if necessary					
					DtComponent owner = ((DtVariable) var).getParentComponent();
					// A variable owned by a component other than dtComp or dtComp's parent is seen
					// from the opposite side, so its mode is reversed.
					if (owner != null && 
							(owner != dtComp && owner != dtComp.getParentComponent())) {
						mode = VariableUtil.reverseMode(mode);
					}
				}
				String[] segments = VariableUtil.getVariablePathAsStringArray(var);
				DtVariable inSubflow = null;
				if (dtComp.hasParameter(segments[0])) {
					inSubflow = dtComp.getParameter(segments[0]); 
				}
				DtAggregateVariable aggParent = null;
				/**
				 * Traverse the parent nodes of the variable, creating
				 * aggregates where necessary.
				 */
				if (segments.length > 1) {
					// This walks a path such as a.b.c. A non-aggregate found at a or a.b is
					// removed and replaced by a new aggregate, and missing segments are created
					// with role 1 and the merged mode. Afterwards aggParent is the direct parent
					// of the last segment.
					for (int i = 0; i < segments.length - 1; i++) {
						if (inSubflow != null) {
							if (inSubflow.getStructure() != Variable.STRUCT_AGGREGATE) {
								if (aggParent == null) {
									dtComp.removeParameter(inSubflow);									
								} else {
									aggParent.removeMember(inSubflow.getName());
								}
								inSubflow = null;
							}
						}
						if (inSubflow == null) {
							inSubflow = DtModelManager.createAggregateVariable(segments[i],Variable.ROLE_PARAMETER,mode);
							if (aggParent == null) {
								dtComp.addParameter(inSubflow);
							} else {
								aggParent.addMember(inSubflow);
							}							
						} 
						aggParent = (DtAggregateVariable) inSubflow;
						if (aggParent.hasMember(segments[i+1])) {
							inSubflow = aggParent.getDtMember(segments[i+1]);								
						} else {
							inSubflow = null;
						}							
					}
				}
				// inSubflow is now the existing variable at the end of the path, if any.
                // Don't clone as it may contain extra data below that isn't being written over.

				// Check the type of inSubflow
				if (inSubflow != null && inSubflow.getStructure() != var.getStructure()) {
					// Remove it completely as it now conflicts
					if (aggParent != null) {
						aggParent.removeMember(inSubflow.getName());
					} else {
						dtComp.removeParameter(inSubflow);
					}
					inSubflow = null;
				}

				// Only a new top-level parameter counts as added and may be auto-mapped; new
				// members of aggregates are not mapped here.
				boolean added = false;
				if (inSubflow == null) {
					// Create a new var
					inSubflow = createDtVar(var, mode);
					if (aggParent != null) {
						aggParent.addMember(inSubflow);
					} else {
						dtComp.addParameter(inSubflow);
						added = true;						
					}								
				}

				// Now copy everything over from var to inSubflow
				mergeVariable(inSubflow, var, mode);
				// File options are brought in line with the merged mode after all values have been
				// copied.
				correctFileSettings(inSubflow);
				
				if (added) {
					if (PreferencesMgr.getBoolean("fiper", "GUI_AutoMap", true)) {
						// Try to auto-map everything (siblings and parents)
						mapAddedParameter(inSubflow, dtComp);				
					}
				}
			}
		} finally {
			if (mgr != null) {
				mgr.endTransaction();
			}
		}

	}
	
	
	/**
	 * This builds an empty variable of the same structure with role 1. The data type is a
	 * placeholder: mergeVariable replaces it for scalars and arrays, and aggregates have none.
	 * Structure 4 and unknown structures are rejected.
	 */
	private static DtVariable createDtVar(Variable var, int mode) throws VariableException
	{
		int structure = var.getStructure();
		DtVariable fullInSubflow;
        switch (structure)
        {
            case Variable.STRUCT_SCALAR:
                fullInSubflow = 
                    DtModelManager.createScalarVariable(
                        var.getName(),
                        "com.elranex.datatype.Real",
                        Variable.ROLE_PARAMETER,
                        mode,
                        null,   // don't know units
                        null);  // don't know Limit type
                break;
            case Variable.STRUCT_ARRAY:
                fullInSubflow = 
                    DtModelManager.createArrayVariable(
                        var.getName(),
                        "com.elranex.datatype.Real",
                        Variable.ROLE_PARAMETER,
                        mode,
	                ((ArrayVariable) var).getDimSize());
                break;
            case Variable.STRUCT_AGGREGATE:
                fullInSubflow = 
                    DtModelManager.createAggregateVariable(
                        var.getName(),
                        Variable.ROLE_PARAMETER,
                        mode);
                break;
            default:
            	throw new VariableException(new IString(CLASS, 17841, "Invalid mode for merged variable: {0}", Integer.toString(structure)));
        }
        return fullInSubflow;
	}
	
	/**
	 * Copies fields from varToMerge onto var in place. A null or empty description, unit type or
	 * limit type in the source never clears the existing one. Aggregates merge member by member,
	 * and structure 4 throws.
	 */
	private static void mergeVariable (DtVariable var, 
									   Variable varToMerge,
									   int mode)
	throws DtModelException, VariableException
	{
		// Check name change
    	if (!var.getName().equals(varToMerge.getName())) {
    		var.setName(varToMerge.getName());
    	}

    	// Check mode change
		if (var.getMode() != mode) {
    		var.setMode(mode);
    	}
    	
    	// Check save-to db change
		if (var.isSaveToDB() != varToMerge.isSaveToDB()) {
    		var.setSaveToDB(varToMerge.isSaveToDB());
    	}

		// Check description change
    	String desc = varToMerge.getDescription();
    	if (desc!= null && desc.length() > 0 && !desc.equals(var.getDescription())) {
			var.setDescription(desc);
		}
    	
    	// Check data type
		if (var.getStructure() != Variable.STRUCT_AGGREGATE &&
		    !var.getType().equals(varToMerge.getType())) {
			var.setType(varToMerge.getType());					    		
		}
		
    	// Check unitType change
    	String unitType = varToMerge.getUnitType();
    	if (unitType != null && unitType.length() > 0 && !unitType.equals(var.getUnitType())) {
			var.setUnitType(unitType);
		}

    	// Check LimitType change
    	String lt = varToMerge.getLimitType();
    	if (lt != null && lt.length() > 0 && !lt.equals(var.getLimitType())) {
			var.setLimitType(lt);
		}

    	// Check data change according to structure
    	switch (var.getStructure()) {
	    	case Variable.STRUCT_SCALAR: 
	    	{
	    		// Values are assigned only when they differ.
	    		if (!((ScalarVariable) var).getValueObj().equals(((ScalarVariable) varToMerge).getValueObj())) {
		    		var.assignFrom(varToMerge);
	    		}
		    	break;
	    	}
	    	case Variable.STRUCT_ARRAY:
		    {
	    		mergeArrayVariable((DtArrayVariable) var, (ArrayVariable) varToMerge);
		    	break;
	    	}
	    	case Variable.STRUCT_AGGREGATE: 
	    	{
	    		// This cast requires the merged aggregate to be a DtAggregateVariable, not just an
	    		// AggregateVariable.
	    		mergeAggregateVariable((DtAggregateVariable) var, (DtAggregateVariable) varToMerge, mode);
			    break;	    	
	    	}
	    	case Variable.STRUCT_ARRAY_AGGREGATE:
	    	{
	    		// Not supported yet
				throw new VarUnsupportedOperationException(new IString(CLASS, 4176, "ARRAY_AGGREGATE parameter merging not supported yet."));
	    	}
	    	default:
	    		throw new VarUnsupportedOperationException(new IString(CLASS, 79246, "Unknown variable structure {0}", new Integer(var.getStructure())));  
    	}
	}
	
	/**
	 * Adds or updates the members named in the source; members of group that are absent from the
	 * source are kept. A member whose structure changed is removed and rebuilt.
	 */
	private static void mergeAggregateVariable(DtAggregateVariable group, DtAggregateVariable transMemberAgg, int mode)
	throws VariableException, DtModelException
	{
		Iterator transAggIter = transMemberAgg.getMemberList().iterator();
		while (transAggIter.hasNext())
		{
    		Variable transMember = (DtVariable)transAggIter.next();
    		String name = transMember.getName();
    		DtVariable groupMember = null;
    		if (group.hasMember(name)) {
    			groupMember = group.getDtMember(name);
    		}
    		
    		if (groupMember != null && transMember.getStructure() != groupMember.getStructure()) {
				// Remove member and set as null
        		group.removeMember(groupMember.getName());
        		groupMember = null;
        	}

    		if (groupMember == null) {
    			groupMember = createDtVar(transMember, mode);
    			group.addMember(groupMember);
    		}
    		
    		mergeVariable(groupMember, transMember, mode);
		}
	}

	/**
	 * Dimensions are applied before the values, so the target has elements at each index copied
	 * below.
	 */
	private static void mergeArrayVariable (DtArrayVariable var, ArrayVariable varToMerge)
	throws VariableException, DtModelException
	{
    	// Check if the array sizing info is different
		int[] vDims = var.getDimSize();
		int[] newDims = varToMerge.getDimSize();
		if (!Arrays.equals(vDims, newDims)) {
			var.setDimSize(newDims);
		}
		
		// Check if the array sizeable status is different
		if (var.isSizeable() != varToMerge.isSizeable()) {
			var.setSizeable(varToMerge.isSizeable());
		} 

		// Check if the individual values are different.  Only check for initialized values
		int count = varToMerge.getSize();
        for (int i=0; i<count; i++)
        {
       	 if (varToMerge.isValueInitialized(i))
       	 	{
       		 Value varnewvalue = varToMerge.getValueObj(i);
       		 Value vvalue = var.getValueObj(i);
       		 if (!varnewvalue.equals(vvalue)) {
       			 vvalue.assignFrom(varnewvalue);
       		 }
       	 	}
        }
	}
	

	/**
	 * This method maps the parameters of the parent component to the parameters
	 * of the child component with the same path.
	 * 
	 * @param parent
	 * @param child
	 * @throws DtModelException
	 * @throws VariableException
	 */
	protected static void mapParentChildVariables (DtComponent parent, DtComponent child) 
	throws DtModelException, VariableException 
	{
		mapParentChildVariables(parent, child, parent.getParameterList());
	}

	
	/**
	 * This method maps the given parent variables to the variables of the child
	 * component with the same path, type and structure.
	 * 
	 * @param parent
	 * @param child
	 * @param parentVarList
	 * @throws DtModelException
	 * @throws VariableException
	 */
	protected static void mapParentChildVariables (DtComponent parent, DtComponent child, List<DtVariable> parentVarList) 
		throws DtModelException, VariableException 
	{
		// Each parent variable is looked up by full path in the child. Type and structure must
		// both match, so arrays of different sizes still map.
		if (parentVarList != null && parentVarList.size() > 0) {
			Iterator iter = parentVarList.iterator();
			while (iter.hasNext())
			{
				DtVariable var = (DtVariable) iter.next();
				if (var == null) {
					continue;
				}
				String par = VariableUtil.getVariablePathAsString(var);
				DtVariable childVar = null;
				
				// Check for variable in child
				try {
	    			// findVariable throws when the path is absent, which is treated as no match.
	    			childVar = (DtVariable) VariableUtil.findVariable(child, par);
	    		} catch (Exception e) {
	    			// Variable doesn't exist
	    		}

				if (childVar != null) {
					if (var.getType().equals(childVar.getType()) && 
							// Make sure they're the same structure as well
							(var.getStructure() == childVar.getStructure()))
					{
						// Do we already exist in a dataflow?
						if (!mappingExists(childVar, var, parent, false)) {
							boolean doIt = true;
							// Don't map inputs that are already fed
						    if (childVar.getMode() == Variable.MODE_INPUT) {
						        // With no direction, getDataFlowsForParameter returns flows both
						        // ways, so a mode 1 child variable with any flow at all is left
						        // alone.
						        if (DtUtils.getDataFlowsForParameter(childVar).size() > 0) {
						        	doIt = false;
						        }
						    }
						    
							if (doIt == true) {
								createDataMapping(var, childVar, parent);	
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * This method will create a data mapping between variables as defined by their modes.
	 * Input/output pairs are mapped in both directions.
	 * 
	 * @param source the first variable
	 * @param target the second variable
	 * @param rootComponent the component that receives the data flows
	 * @throws DtModelException 
	 * @throws VariableException 
	 * 
	 * @iexSDK
	 */
	public static void createDataMapping(DtVariable source, DtVariable target, DtComponent rootComponent) throws DtModelException, VariableException{
		// targetMode holds the source's mode and sourceMode holds the target's mode. Both
		// variables must belong to a component. For two mode 1 variables, data runs from the
		// parent's variable into the child's: a source on the parent gives source to target, and
		// the reverse layout gives target to source.
		if ((source != null) && (target != null) && (rootComponent != null)) {

			int targetMode = source.getMode();
			int sourceMode = target.getMode();
			
			// Determine owner configuration
			DtComponent sourceParent = source.getParentComponent();
			DtComponent targetParent = target.getParentComponent();
			// sourceSib means the source's component is the parent of the target's component.
			// targetSib means the target's component is the parent of the source's component. For
			// siblings, both are false.
			boolean sourceSib = sourceParent == targetParent.getParentComponent();
			boolean targetSib = targetParent == sourceParent.getParentComponent();

			// Two mode 3 variables are mapped both ways, and so are a mode 4 source with a mode 3
			// target. Any mode combination not listed here creates nothing.
			if (targetMode == Variable.MODE_INOUT)  {
				
				if (sourceMode == Variable.MODE_INOUT) {
					createDirectionalDataMapping(rootComponent, source, target);
					createDirectionalDataMapping(rootComponent, target, source);						
				} else if (sourceMode == Variable.MODE_INPUT) {
					// Source to target
					createDirectionalDataMapping(rootComponent, source, target);
				} else if (sourceMode == Variable.MODE_OUTPUT) {
					createDirectionalDataMapping(rootComponent, target, source);					
				}
			} else if (targetMode == Variable.MODE_INPUT) {  
				if (sourceMode == Variable.MODE_INOUT) {
					// Source mode 1 with target mode 3: the source feeds the target when the
					// source is on the parent of the target's component; otherwise the target
					// feeds the source.
					if (sourceSib) {
						createDirectionalDataMapping(rootComponent, source, target);
					} else {
						createDirectionalDataMapping(rootComponent, target, source);	
					}
				} else if (sourceMode == Variable.MODE_INPUT) {
					if (targetSib) {
						createDirectionalDataMapping(rootComponent, target, source);
					} else {
						createDirectionalDataMapping(rootComponent, source, target);
					}

				} else if (sourceMode == Variable.MODE_OUTPUT) {
					createDirectionalDataMapping(rootComponent, target, source);					
				}
			} else if (targetMode == Variable.MODE_OUTPUT) {
				if (sourceMode == Variable.MODE_INOUT) {
					createDirectionalDataMapping(rootComponent, target, source);	
				} else if (sourceMode == Variable.MODE_INPUT) {
					createDirectionalDataMapping(rootComponent, source, target);					

				} else if (sourceMode == Variable.MODE_OUTPUT) {
					createDirectionalDataMapping(rootComponent, target, source);					
				}				
			} else if (targetMode == Variable.MODE_LOCAL) {
				if (sourceMode == Variable.MODE_INOUT) {
					createDirectionalDataMapping(rootComponent, source, target);	
					createDirectionalDataMapping(rootComponent, target, source);		
				} else if (sourceMode == Variable.MODE_INPUT) {
					createDirectionalDataMapping(rootComponent, source, target);					

				} else if (sourceMode == Variable.MODE_OUTPUT) {
					createDirectionalDataMapping(rootComponent, target, source);					
				}								
			}
		}
	}
	
	
	/**
	 * A duplicate flow is not an error: it is swallowed and null is returned. Any other failure
	 * propagates.
	 */
	protected static DtDataFlow createDirectionalDataMapping(DtComponent rootComponent, DtVariable source, DtVariable target) 
	throws DtModelException, VariableException
	{
		DtDataFlow dataFlow = null;
		if (source != null && target != null) {
			try {
	            dataFlow = DtModelManager.createDataFlow(source, target);
	            rootComponent.addDataFlow(dataFlow);
			} catch (DtDuplicateNameException de) {
				dataFlow = null;
			}
		}
		return dataFlow;
	}
	
	/**
	 * This method will check the added parameter against the parent of
	 * the component in which the parameter was added, and against its siblings and children.
	 * Auto-mapping is performed.
	 * 
	 * @param subflowVariable the added parameter
	 * @param subflow the component the parameter was added to
	 * @return <code>true</code> if no matching parameter was found in the parent
	 * @throws DtModelException 
	 * @throws VariableException 
	 * 
	 * @iexSDK
	 */    
    public static boolean mapAddedParameter(DtVariable subflowVariable, DtComponent subflow) 
    	throws DtModelException, VariableException
	{
		DtVariable parent = null;
        boolean unmatched = false;
        DtComponent parentComponent = subflow.getParentComponent();
        if (parentComponent != null) {
        	// Try to resolve the variable in the parent component.
        	try {
        	    // The parent's variable is used only if it matches by path, structure, and members
        	    // or type. findVariable throwing means there is no such variable.
        	    String subflowVariablePath = VariableUtil.getVariablePathAsString(subflowVariable);
        		parent = (DtVariable) VariableUtil.findVariable(parentComponent, subflowVariablePath);
        		// Determine if the aggregate structure matches
        		if (!variablesMatch(parent, subflowVariable)) {
        			parent = null;
        		}
            } catch (Exception e) {
                // Variable doesn't exist
				parent = null;
            }
            
    		/* Check siblings - these take precedence*/
    		boolean checkParent = true;
    		// Sibling flows take precedence: if any was created or kept for this variable, the
    		// parent's variable is not mapped.
    		Vector<DtVariable> siblings = getMatchingSiblingVariables(subflowVariable, parentComponent);
			if (siblings != null) {
				if (createSiblingDataMappings(parentComponent, subflowVariable, siblings))
				{
					checkParent = false;
				}
			}
    		
    		if (parent != null) {
    			if (checkParent) {
					if (!mappingExists(subflowVariable, parent, parentComponent, false)) {            				
	                	createDataMapping(parent, subflowVariable, parentComponent);
					}    				
    			}
    		} else {
    			// unmatched reflects only the parent lookup, so it is true even when a sibling
    			// mapping was made. A component without a parent returns false.
    			unmatched = true;
    		}
        }
        
        /**
         * Hook-up children (note that only direct parent variable have dataflow)
         */
        if (subflowVariable.getParentVariable() == null) {
	        // Only top-level variables are mapped down into the children, and each child gets a
	        // mapping for this one variable, matched by path.
	        Iterator itr = subflow.getComponentIterator();
	        ArrayList<DtVariable> plist = new ArrayList<DtVariable>();
	        plist.add(subflowVariable);
	        while (itr.hasNext()) {
	        	DtComponent child = (DtComponent) itr.next();
	        	if (child != null) {
	        		mapParentChildVariables(subflow, child, plist);
	        	}
	        }
        }
		return unmatched;
	}
    
    
    /**
     * This method will check the added parameter list to see if they have potential mappings either to the parent or children.
     * 
     * @param varList the list of DtVariables to check.
     * @return <code>true</code> if any of the variables had no matching parameter in its parent's parent.
     * @throws DtModelException 
     * @throws VariableException 
     * 
     * @iexSDK
     */
    public static boolean mapAddedParameterList(List<DtVariable> varList) 
        throws DtModelException, VariableException
    {
        // The transaction uses the manager of the first non-null variable and starts lazily, so an
        // empty list starts none. The result is true if any variable lacked a parent match.
        boolean mappingsMade    = false;
        DtModelManager dtModelMgr = null;
        try {
            Iterator it = varList.iterator();
            while (it.hasNext()) {
                DtVariable var = (DtVariable) it.next();
                
                if (var != null) {
                    if ( dtModelMgr == null ) {
                        dtModelMgr   = var.getModelManager();
                        if (dtModelMgr != null) {
                            dtModelMgr.startTransaction();
                        }
                    }
                    
                    DtComponent dtComp  = var.getParentComponent();
                    if ( dtComp != null ) {
                        mappingsMade |= mapAddedParameter(var, dtComp);
                    }
                }
            }
        } finally {
            if ( dtModelMgr != null ) {
                // endTransaction(false) closes the transaction even if mapping failed.
                dtModelMgr.endTransaction(false);
            }
        }
        
        return mappingsMade;
    }
    
	/**
     * This method will pull the variables up from a list of variables.
	 * Temp mode variables are not pulled up.
	 * Automatic mapping will occur between siblings. Bubbling up only if no
	 * mapping to siblings was created.
     * 
     * @param variables the list of variables to bubble-up
	 * @throws DtModelException 
	 * @throws VariableException 
	 * @throws CloneNotSupportedException 
     * 
     * @iexSDK
	 */
    public static void bubbleUpParameters(List<DtVariable> variables) 
    	throws DtModelException, VariableException, CloneNotSupportedException
    {
    	bubbleUpParameters(variables, false, false);
    }
    
 
    /**
     * This method will pull the variables up from a list of variables to the parent of their component.
     * Temp mode variables are not pulled up.
     * Automatic mapping will occur between siblings. Bubbling up only if no
     * mapping to siblings was created.
     * 
     * @param variables - the list of variables to bubble-up
     * @param includeChildOfParent - whether members of aggregate parameters are copied as well
     * @param forceFile - Force the file variables to come up as well
     * @throws DtModelException 
     * @throws VariableException
     * @throws CloneNotSupportedException
     * 
     * @iexSDK
     */
    public static void bubbleUpParameters(List<DtVariable> variables, boolean includeChildOfParent, boolean forceFile) 
        throws DtModelException, VariableException, CloneNotSupportedException
    {
        // A null list does nothing. Variables without a component or without a grandparent are
        // skipped.
        if ( variables == null ) { return; }
        Iterator it = variables.iterator();
        if ( it == null ) { return; }

        DtModelManager dtModelMgr       = null;
        try {
            while (it.hasNext()) {
                DtVariable originalVariable  = (DtVariable) it.next();
                if (originalVariable != null) {
                    DtComponent originalVarParentComp = originalVariable.getParentComponent();
                    if (originalVarParentComp == null) {
                        continue;
                    }
                    
                    DtComponent originalVarGrandParentComp = originalVarParentComp.getParentComponent();
                    if ( originalVarGrandParentComp == null ) {
                        continue;
                    }
                    
                    int mode = originalVariable.getMode();
                    // Modes 4 and 0 are never pulled up.
                    if ( mode != Variable.MODE_LOCAL && mode != Variable.MODE_UNKNOWN &&  originalVarParentComp != null ) {
                        // The transaction opens lazily with the first eligible variable's manager
                        // and is closed in finally.
                        if ( dtModelMgr == null ) {
                            dtModelMgr = originalVarParentComp.getModelManager();
                            if (dtModelMgr != null) {
                                dtModelMgr.startTransaction();
                            }
                        }
                        Vector<DtVariable> siblings = getMatchingSiblingVariables(originalVariable, originalVarGrandParentComp);
                        if ( siblings != null ) {
                            // Bubble up only if no data flow to a sibling was created
                            if (!createSiblingDataMappings(originalVarGrandParentComp, originalVariable, siblings)){
                                copyParameterToParent(originalVariable, includeChildOfParent, forceFile);                        	
                            }
                        } else {
                            // bubble the parameter up to the parent component
                            copyParameterToParent(originalVariable, includeChildOfParent, forceFile);
                        }
                    }
                }
            } // end while
        } catch (DtModelException e) {
            throw e;
        } catch (VariableException e) {
            throw e;
        } catch (CloneNotSupportedException e) {
            throw e;
        } finally {
            if ( dtModelMgr != null ) {
                dtModelMgr.endTransaction(false);
            }
        }
    }
    
    /**
     * This method will create parameters of the subflow for the given variable names that
     * don't exist in it yet, copied from the matching subflow parameters of its children,
     * and map them.
     * 
     * @param subflow the subflow to add the parameters to
     * @param paramNames the paths of the parameters
     * @throws DtModelException
     * @throws VariableException
     * @throws CloneNotSupportedException
     */
    public static void bubbleUpParametersByName(DtComponent subflow, List<String> paramNames)
    	throws DtModelException, VariableException, CloneNotSupportedException
    {
    	// Names are full paths and may carry array indexes. Names already present in the subflow
    	// are skipped; findVariable throwing is the only signal that a name is missing.
    	HashMap<String, DtVariable> childParams = new HashMap<String, DtVariable>();
    	for (String paramName : paramNames) {
    		try {
    			VariableUtil.findVariable(subflow, paramName);
    		} catch (Exception e) {
    			// Not in the subflow yet - look it up among the children's parameters
    			if (childParams.size() == 0) {
    				// The children's parameters are gathered once, on the first missing name,
    				// keyed by full path.
    				for (DtVariable childParam : getSubflowParameters(subflow)) {
    					childParams.put(VariableUtil.getVariablePathAsString(childParam), childParam);
    				}
    			}
    			String[] segmentNames = VariableUtil.splitVariablePath(VariableUtil.trimArrayIndexesFromName(paramName));
    			// Lookup uses only the first path segment, so a member such as agg.x brings in the
    			// whole top-level agg, and only when that member path exists. Once agg is added, a
    			// later agg.y resolves in the subflow and is skipped, so agg is never added twice.
    			if (childParams.containsKey(segmentNames[0])) {
    				DtVariable childParam = childParams.get(segmentNames[0]);
    				if (segmentNames.length > 1 && VariableUtil.resolveMemberPath(childParam, segmentNames) == null) {
    					continue;
    				}
    				DtVariable copy = (DtVariable) childParam.clone();
    				subflow.addParameter(copy);
    				DtDataFlow flow;
    				// A mode 2 child parameter feeds the copy; a child parameter of any other mode
    				// is fed from the copy.
    				if (childParam.getMode() == Variable.MODE_OUTPUT) {
    					flow = DtModelManager.createDataFlow(childParam, copy);
    				} else {
    					flow = DtModelManager.createDataFlow(copy, childParam);
    				}
    				subflow.addDataFlow(flow);
    			}
    		}
    	}
    }
    
    /**
     * This method will create sibling data mappings for a given variable by pairing it with the
     * matching variables of its siblings, according to their modes and the workflow order.
     * 
     * @param componentAncestor - the ancestor component for the created data flows.
     * @param subflowVar the subflow variable in question.
     * @param varSiblings the list of sibling parameters to check.
     * @return true if a data flow to the subflow variable was created or kept.
     * @throws DtModelException 
     * @throws VariableException 
     * 
     * @iexSDK
     */
    private static boolean createSiblingDataMappings(
    		DtComponent componentAncestor, 
    		DtVariable subflowVar, 
    		Vector<DtVariable> varSiblings)
    	throws DtModelException, VariableException
    {
    	// sourceVarMatches maps each target variable to its chosen source. The subflow variable
    	// may be a key (it gets fed) or a value (it feeds siblings). Indexes come from the
    	// ancestor's workflow order without unreached children, and -1 means the component is not
    	// in that order.
    	boolean dataFlowCreated = false;
        // Maps each target variable to the source variable that should feed it
        Hashtable<DtVariable, DtVariable> sourceVarMatches = new Hashtable<DtVariable, DtVariable>(); 
		if (varSiblings == null || varSiblings.size() == 0) {
			return false;
		}
		int targetMode = subflowVar.getMode();
		List<DtComponent> parentOrder = Arrays.asList(orderChildComponentsByWorkflow(componentAncestor, false));
		int targetIndex = parentOrder.indexOf(subflowVar.getParentComponent());
		for (DtVariable sourceVar : varSiblings) {
			if (sourceVar == null) {
				continue;
			}
    		int sourceMode = sourceVar.getMode();
    		switch (targetMode) {
    			case Variable.MODE_INPUT: 
    			{
    				// Input: fed by a sibling output, preferring the latest upstream one
					if (sourceMode != Variable.MODE_OUTPUT && sourceMode != Variable.MODE_INOUT) {
						break;
					}
					// Input target: the first mode 2 or 3 sibling is taken, then replaced by a
					// later one that is still upstream. With order A, B, T, C (T being the
					// target's component), A is taken, B replaces it, and C is rejected as
					// downstream, so B is the result.
					DtVariable previous = sourceVarMatches.get(subflowVar);
					if (previous == null) {
						sourceVarMatches.put(subflowVar, sourceVar);
						break;
					}
					int previousIndex = parentOrder.indexOf(previous.getParentComponent());
					int sourceIndex = parentOrder.indexOf(sourceVar.getParentComponent());
					if (sourceIndex <= previousIndex && previousIndex <= targetIndex
							|| sourceIndex >= targetIndex && targetIndex != -1) {
						break;
					}
					sourceVarMatches.put(subflowVar, sourceVar);
	    			break;
    			}
    			case Variable.MODE_OUTPUT: 
    				// Output: feeds the sibling inputs
					if (sourceMode == Variable.MODE_INPUT || sourceMode == Variable.MODE_INOUT) {
						// Output target: every mode 1 or 3 sibling becomes a key fed by the
						// subflow variable.
						sourceVarMatches.put(sourceVar, subflowVar);										
					}
	    			break;
    			case Variable.MODE_INOUT: 
    				if (sourceMode == Variable.MODE_OUTPUT) {
    					// Mode 3 target fed by a mode 2 sibling: the first one found is taken,
    					// then the latest one still before the target replaces it. If the target
    					// is unordered, any later one wins.
    					DtVariable previous = sourceVarMatches.get(subflowVar);
    					if (previous == null) {
    						sourceVarMatches.put(subflowVar, sourceVar);
    						break;
    					}
    					int previousIndex = parentOrder.indexOf(previous.getParentComponent());
    					int sourceIndex = parentOrder.indexOf(sourceVar.getParentComponent());
    					if (sourceIndex > previousIndex && (sourceIndex < targetIndex || targetIndex == -1)) {
    						sourceVarMatches.put(subflowVar, sourceVar);
    					}
    					break;
    				}
    				if (sourceMode == Variable.MODE_INPUT) {
    					// Feed the sibling input unless it is upstream or already fed from downstream
    					List<DtDataFlow> sourceFlows = getDataFlowsForParameter(sourceVar);
    					// A mode 1 sibling is fed, unless it already has flows and either it is
    					// upstream of the target or one of its flows comes from downstream of the
    					// target.
    					boolean feedSource = true;
    					if (sourceFlows.size() > 0) {
    						if (targetIndex <= parentOrder.indexOf(sourceVar.getParentComponent())) {
    							for (DtDataFlow flow : sourceFlows) {
    								if (parentOrder.indexOf(flow.getFrom().getParentComponent()) > targetIndex) {
    									feedSource = false;
    									break;
    								}
    							}
    						} else {
    							feedSource = false;
    						}
    					}
    					if (feedSource) {
    						sourceVarMatches.put(sourceVar, subflowVar);
    					}
    					break;
    				}
    				if (sourceMode == Variable.MODE_INOUT) {
    					// A mode 3 sibling upstream of the target is a candidate source, chosen
    					// the same way as for mode 2. Otherwise the target feeds it.
    					if (targetIndex > parentOrder.indexOf(sourceVar.getParentComponent())) {
    						DtVariable previous = sourceVarMatches.get(subflowVar);
    						if (previous == null) {
    							sourceVarMatches.put(subflowVar, sourceVar);
    							break;
    						}
    						int previousIndex = parentOrder.indexOf(previous.getParentComponent());
    						int sourceIndex = parentOrder.indexOf(sourceVar.getParentComponent());
    						if (sourceIndex > previousIndex && (sourceIndex < targetIndex || targetIndex == -1)) {
    							sourceVarMatches.put(subflowVar, sourceVar);
    						}
    						break;
    					}
    					sourceVarMatches.put(sourceVar, subflowVar);
    				}
	    			break;
    			default:
    				break;
    		}						
		}

    	// Create the dataflows from the identified participants
    	Enumeration<DtVariable> targetIter = sourceVarMatches.keys();
		// Hashtable key order is unspecified, so the flows are created in no fixed order.
		while (targetIter.hasMoreElements()) {
			DtVariable sVar = targetIter.nextElement();
			DtVariable tVar = sourceVarMatches.get(sVar);
			if (sVar == null || tVar == null) {
				continue;
			}
			// Only flows into the target count here.
			List<DtDataFlow> dfList = DtUtils.getDataFlowsForParameter(sVar, 1);
			if (dfList.size() == 0) {
	            if (sVar == subflowVar) {
	            	// A downstream source doesn't win over a matching parameter of the ancestor
					int xstIndex = parentOrder.indexOf(tVar.getParentComponent());
					// A source that is downstream or unordered loses to a matching variable of the
					// ancestor, and the subflow variable is left for the ancestor to feed.
					if (xstIndex == -1 || xstIndex > targetIndex) {
						try {
							DtVariable testVar = (DtVariable) VariableUtil.findVariable(componentAncestor, VariableUtil.getVariablePathAsString(subflowVar));
                			if (variablesMatch(testVar, subflowVar)) {
                				continue;				                				
                			}
						} catch (Exception e) {
							// No matching parameter in the ancestor
						}
					}
	            }
				// The flow runs from source to target and is created only when neither variable is
				// already mapped to the other.
				if (!tVar.isMapped(sVar) && !sVar.isMapped(tVar)) {
					DtDataFlow ndf = DtModelManager.createDataFlow(tVar, sVar);
	            	if (ndf != null) {
	            		componentAncestor.addDataFlow(ndf);
	            		// If the subflow variable has participated, set the returned value of this method to true
	            		if (sVar == subflowVar) {
	            			dataFlowCreated = true;
	            		}
	            	}										
				}	
				continue;
			}
			// Replace existing flows that come from components before the new source
			int xstIndex = parentOrder.indexOf(tVar.getParentComponent());
			if (xstIndex != -1) {
				int count = 0;
				for (DtDataFlow df : dfList) {
					if (xstIndex > parentOrder.indexOf(df.getFrom().getParentComponent())) {
						count++;
						df.getParentComponent().removeDataFlow(df);
					}
				}

				if (count == dfList.size()) {
					DtDataFlow ndf = DtModelManager.createDataFlow(tVar, sVar);
					if (ndf != null) {
	            		componentAncestor.addDataFlow(ndf);
	            		if (sVar == subflowVar) {
	            			dataFlowCreated = true;
	            		}
					}
				}									
			}
			// The subflow variable counts as mapped once it has incoming flows, even if none of
			// them was replaced.
			if (sVar == subflowVar) {
				dataFlowCreated = true;
			}
		}
		
	    return dataFlowCreated;
    }
    
    
	/**
	 * Checks if a given input variable is mapped.
	 * 
     * @param inputVar the input variable to check if it is mapped
     * @param subflowRef the subflow path the variable is under
	 * @return <code>true</code> if the passed variable is mapped as an input.
	 * @throws DtModelException 
	 * @throws VariableException 
	 * 
	 * @iexSDK
	 * @deprecated use <code>DtVariable.isMapped(int)</code> instead.
	 */
    @Deprecated
    public static boolean isInputVariableMapped(DtVariable inputVar, DtComponentPath subflowRef) 
    	throws DtModelException, VariableException
	{
		boolean result = false;
		if (inputVar != null && subflowRef != null) {
			// subflowRef is only checked for null; the answer comes from the variable alone.
			result = inputVar.isMapped(1);
		}
		return result;
	}


	/**
	 * Checks a variable reference to determine if it is mapped at the given indexes,
	 * provided the variable belongs to a process component.
	 * 
	 * @param varRef variable reference to check for mapping.
	 * @return <code>true</code> if the variable is mapped at the given index level.
	 * @throws DtModelException 
	 * @throws VariableException 
	 * 
	 * @iexSDK
	 * @deprecated
	 */
    @Deprecated
    public static boolean isVariableMappedToSubflow(VariableReference varRef) 
		throws DtModelException, VariableException
	{   	
		boolean isMappedToSubflow = false;
		Variable var = varRef.getVariable();
		if (var instanceof DtVariable) {
			DtVariable dtVar = (DtVariable) var;
			int[] index = varRef.getIndexes();
			DtComponent parent = dtVar.getParentComponent();
			if (dtVar != null && parent != null
					&& parent.isInstanceOf("com.elranex.system.component.Process")) 
			{				
				isMappedToSubflow = dtVar.isMapped(0, index);
			}
		} else {
			throw new VariableException(new IString(CLASS, 25718, "DtUtils.isVariableMappedToSubflow only" +
					" handles DtVariables, not Variables"));
		}
		return isMappedToSubflow;
	}
	

    /**
     * Returns a list of <code>DtDataFlow</code>s for the specified DT variable. <br>
	 * It should be noted that this method cannot get mappings between a parameter and a global variable.
     *
     * @param dtVar - specifies the data schema variable for which to get the data flows for.
     * @return a <code>List<DtDataFlow></code> containing the data flows that refer to the 
     *         specified data scheme variable.  If no data flows are found that refer to 
     *         the specified data scheme variable, an empty list is returned. 
	 * @throws DtModelException 
	 * @throws VariableException 
	 * 
	 * @iexSDK
     */
    public static List<DtDataFlow> getDataFlowsForParameter(DtVariable dtVar) 
    	throws DtModelException, VariableException
    {
    	return getDataFlowsForParameter(dtVar, 0);
    }
    
    /**
     * Returns a list of <code>DtDataFlow</code>s for the specified DT variable. <br>
	 * Note: this method cannot get mappings between a parameter and a global variable.
     *
     * @param var - specifies the data schema variable for which to get the data flows for.
     * @param target - 1 returns flows into the variable, 2 flows out of it, 0 or -1 all flows.
     * @return a <code>List<DtDataFlow></code> containing the data flows that refer to the 
     *         specified data scheme variable.  If no data flows are found that refer to 
     *         the specified data scheme variable, an empty list is returned. 
	 * @throws DtModelException 
	 * @throws VariableException 
	 * 
	 * @iexSDK
     */
    public static List<DtDataFlow> getDataFlowsForParameter(DtVariable var, int target) 
	    throws DtModelException, VariableException
    {
    	// Only flows held by the parent of the variable's component are searched, so flows inside
    	// the variable's own component are not seen. The variable must have a component.
    	if (var == null) {
    		return Collections.emptyList();
    	}
		final DtComponent process = var.getParentComponent().getParentComponent();
		if (process == null) {
			return Collections.emptyList();
		}
		DtDataFlow flow	= null;
		List<DtDataFlow> dflowlist = new ArrayList<DtDataFlow>();
    	Collection list = process.getDataFlowList();
    	// The direction is checked only after a null var or a missing parent has already returned,
    	// so those cases return empty lists even for an invalid direction.
    	if (target !=0 && target != -1 && target != 1 && target != 2) {
    		throw new DtModelException(new IString(CLASS, 56855, "Invalid direction argument {0} to method", Integer.valueOf(target)));         				
    	}
    	Iterator itr = list.iterator();
		if (itr != null) {
		    while (itr.hasNext()) {
				flow = (DtDataFlow) itr.next();
				DtVariable to = flow.getTo();
				DtVariable from = flow.getFrom();
				// On the target side, a flow matches when it ends at var or at var's direct parent
				// aggregate; the source side works the same way. Direction 1 uses only the target
				// side, 2 only the source side, and 0 and -1 use either.
				if ((target != 0 && target != -1 && target != 1) || to != var && var.getParentVariable() != to) {    			        	
					if (target != 0 && target != -1 && target != 2 || from != var && var.getParentVariable() != from) {
						continue;
					}
					dflowlist.add(flow);    					    				
				} else {
					dflowlist.add(flow);    					    				
				}
		    }
		}
		return dflowlist;
	}
    
    /**
     * Remove the list of <code>DtDataFlow</code>s for the specified DT variable. 
     *
     * @param var - specifies the data schema variable for which to remove the data flows.
     * @return true if any data flows were removed.
     * @throws DtModelException 
     * @throws VariableException 
     * 
     * @iexSDK
     */
    public static boolean removeDataFlowsForParameter(DtVariable var) 
    	throws DtModelException, VariableException
    {
    	boolean successful = false;
    	// Flows are removed from the grandparent, which is where getDataFlowsForParameter finds
    	// them. The result is true whenever any flow was found.
    	DtComponent process = var.getParentComponent().getParentComponent();        			
    	DtDataFlow flow	= null;
    	List dflowlist = DtUtils.getDataFlowsForParameter(var);
    	if (dflowlist == null || dflowlist.size() == 0) {
    		return successful;
    	}
    	Iterator itr = dflowlist.iterator();
		if (itr != null) {
			successful = true;
		    while (itr.hasNext()) 
		    {
				flow = (DtDataFlow) itr.next();
				process.removeDataFlow(flow);
		    }
		}
		return successful;
    }

    
    /**
     * This method will return a list of dataflows to or from the specified component,
     * including the flows inside it if it is a process.
     * 
     * @param subflow the component in question
     * @param target 1 for mappings to the component, 2 for mappings from it, 0 or -1 for both
     * @return the list of mappings
     * @throws DtModelException 
     */
    public static List<DtDataFlow> getDataFlowsToFromComponent(DtComponent subflow, int target) 
    	throws DtModelException {
    	return getDataFlowsToFromComponent(subflow, target, true);
    }

	/**
     * This method will return a list of dataflows to or from the specified component.
     * The flag specifies if internal mappings are included.
	 * 
	 * @param subflow the component in question
	 * @param target 1 for mappings to the component, 2 for mappings from it, 0 or -1 for both
	 * @param internal  Whether to consider dataflows internal to the subflow or not.
	 * @return the list of mappings
	 * @throws DtModelException 
	 */
    public static List<DtDataFlow> getDataFlowsToFromComponent(DtComponent subflow, int target, boolean internal) 
    	throws DtModelException {    	
    	// The component must have a parent. Internal flows are taken from the component itself
    	// only when it is a process.
    	DtComponent process = subflow.getParentComponent();        			
        List<DtDataFlow> flowsToFromComp = new ArrayList<DtDataFlow>(getDataFlowsToFromComponent(subflow, target, process));
        if (internal && subflow.isInstanceOf("com.elranex.system.component.Process")) {
        	flowsToFromComp.addAll(getDataFlowsToFromComponent(subflow, target, subflow));
        }
        return flowsToFromComp;
	}

    
    
    /**
     * This method will return a list of dataflows in the specified parent component
     * that go to or come from the given component.
     * 
     * @param subflow the component in question
     * @param target 1 for mappings to the component, 2 for mappings from it, 0 or -1 for both
     * @param parent the component whose dataflows are searched
     * @return the list of mappings
     * @throws DtModelException 
     */
    public static List<DtDataFlow> getDataFlowsToFromComponent(DtComponent subflow, int target, DtComponent parent) 
    	throws DtModelException {
        Collection flows = null;
        List<DtDataFlow> flowsToFromComp = new ArrayList<DtDataFlow>();

        // Directions 0 and -1 scan every flow of the parent, while 1 and 2 start from the parent's
        // to or from lists and are filtered again below. Any other value throws.
        if (target == 0 || target == -1) {
        	flows = parent.getDataFlowList();        			
        } else if(target == 1) {
        	flows = parent.getToDataFlowList(subflow);
    	} else if (target == 2) {
    		flows = parent.getFromDataFlowList(subflow);
    	} else {
    		throw new DtModelException(new IString(CLASS, 56855, "Invalid direction argument {0} to method", Integer.valueOf(target)));         				
    	}
        Iterator iter = flows.iterator();
        if (iter != null) {
	        while (iter.hasNext()) {
				DtDataFlow flow = (DtDataFlow) iter.next();
				DtVariable to = flow.getTo();
				DtVariable from = flow.getFrom();
				// A flow that goes both into and out of the component is added only once.
				if ((target == 0 || target == -1 || target == 1) && to.getParentComponent() == subflow) {
					flowsToFromComp.add(flow);
				} else if((target == 0 || target == -1 || target == 2) && from.getParentComponent() == subflow) {
					flowsToFromComp.add(flow);
				}
			}
        }
        return flowsToFromComp;
	}

    /**
     * This method will remove dataflows in the specified direction to or from the specified component,
     * including the flows inside it if it is a process.
     * 
     * @param subflow the component in question
     * @param target 1 for mappings to the component, 2 for mappings from it, 0 or -1 for both
	 * @throws DtModelException 
     */
    public static void removeDataFlowsToFromComponent(DtComponent subflow, int target) 
    	throws DtModelException {
    	removeDataFlowsToFromComponent(subflow, target, true);
    }

	/**
     * This method will remove dataflows in the specified direction to or from the specified component.
     * 
	 * @param subflow the component in question
	 * @param target 1 for mappings to the component, 2 for mappings from it, 0 or -1 for both
	 * @param internal  Whether to consider dataflows internal to the subflow or not.
	 * @throws DtModelException 
	 */
    public static void removeDataFlowsToFromComponent(DtComponent subflow, int target, boolean internal) 
	    throws DtModelException {
		List flows = getDataFlowsToFromComponent(subflow, target, internal);         				
		Iterator iter = flows.iterator();
		if (iter != null) {
			while (iter.hasNext()) {
				DtDataFlow flow = (DtDataFlow) iter.next();
				// The list mixes flows held by the parent and by the component itself, so each
				// flow is removed from the component that holds it.
				DtComponent process = flow.getParentComponent();
				process.removeDataFlow(flow);
		    }
		}
	}
		

	/**
	 * This method will create a new parameter for the given component from the given
	 * variable of one of its children (clones, adds and creates a datamapping between them).
	 * Intermediate aggregates are created as necessary.
	 * 
	 * @param var the child variable
	 * @param nameConflict <code>true</code> if a parameter with the same path but different type exists
	 * @param parent the component that receives the new parameter
	 * @return the new cloned parameter
	 * @throws DtModelException 
	 * @throws VariableException 
	 * @throws CloneNotSupportedException 
	 * 
	 * @iexSDK
	 */
    public static DtVariable cloneAndMapVariableToParent(
    	DtVariable var, boolean nameConflict, DtComponent parent) 
    	throws DtModelException, VariableException, CloneNotSupportedException
    {
    	if (var == null || parent == null) {
    		return null;
    	}
		DtAggregateVariable aggParent = null;
		String name = var.getName();
		if (nameConflict) {
			String conflictName = name + " - " + var.getParentComponent().getName();
		}
		
		// For a member variable, the aggregate path is rebuilt in the parent with the member's
		// role and mode. An existing top-level parameter of that name must be an aggregate.
		if (var.getParentVariable() != null) {
			// Make sure the aggregate path exists in the parent component
			int role = var.getRole();
			int mode = var.getMode();
			List crumbs = VariableUtil.getVariablePath(var);
			String vnameForMemberPath = ((Variable) crumbs.get(0)).getName();
			if (parent.hasParameter(vnameForMemberPath)) {
				aggParent = (DtAggregateVariable) parent.getParameter(vnameForMemberPath);
			} else {
				aggParent = DtModelManager.createAggregateVariable(vnameForMemberPath, role, mode);
				parent.addParameter(aggParent);
			}
			for (int i = 1; i < crumbs.size() - 1; i++) {
				vnameForMemberPath = ((Variable) crumbs.get(i)).getName();
				if (!aggParent.hasMember(vnameForMemberPath)) {
					aggParent.addMember(DtModelManager.createAggregateVariable(vnameForMemberPath, role, mode));
				}
				aggParent = (DtAggregateVariable) aggParent.getMember(vnameForMemberPath);
			}
		}

		DtVariable parAsNewautovar = (DtVariable) var.clone();
		ArrayList values = new ArrayList();
		values.add(parAsNewautovar);
		
		// Clear the local file names of any file variables in the copy
		Iterator fitr = VariableUtil.filterType(values, "com.elranex.datatype.File", true).iterator();
		while (fitr.hasNext()) {
			Variable fv = (DtVariable) fitr.next();

			if (fv.getStructure() == Variable.STRUCT_ARRAY) {
				for (Object fileValue : ((ArrayVariable) fv).getValueList()) {
					((FileValueType) fileValue).setLocalFileName("");
				}
				continue;
			}
			((FileValueType) ((ScalarVariable) fv).getValueObj()).setLocalFileName("");
		}
		
		// Naming passes the full path with role 1 and keeps only the last segment, so a clash on
		// agg.x gives x1.
		parAsNewautovar.setName(getUniqueVariableName(parent, VariableUtil.getVariablePathAsString(var), 1));
		if (parAsNewautovar != null && parent != null ) {
			if (aggParent != null) {
				int pmode = aggParent.getMode();
				// A member copy takes the mode of the aggregate that receives it.
				if (pmode != parAsNewautovar.getMode()) {
					parAsNewautovar.setMode(pmode);
				}
				aggParent.addMember(parAsNewautovar);
			} else {
		        parent.addParameter(parAsNewautovar);
			}
            // The mapping is requested from the copy to the original within the parent;
            // createDataMapping then decides the actual direction from the modes.
            createDataMapping(parAsNewautovar, var, parent);
		}
		return parAsNewautovar;
	}

    /**
     * Creates a new aggregate variable with the member structure of the given aggregate.
     * Member values are not copied.
     * 
     * @param source the aggregate to copy
     * @param name the name of the new aggregate
     * @param mode the mode of the new aggregate
     * @return the new aggregate variable
     * @throws DtModelException
     * @throws VariableException
     */
    public static DtAggregateVariable cloneAggregateVariable(AggregateVariable source, String name, int mode)
    	throws DtModelException, VariableException
    {
    	// Members take the role of the source aggregate and keep their own mode, and nested
    	// aggregates are copied recursively. Members of any other structure are left out, and
    	// array members must be DtArrayVariable instances.
    	int role = source.getRole();
    	DtAggregateVariable copy = DtModelManager.createAggregateVariable(name, role, mode);
    	for (Variable member : source.getMemberList()) {
    		Variable memberCopy = null;
    		switch (member.getStructure()) {
    			case Variable.STRUCT_SCALAR:
    				memberCopy = DtModelManager.createScalarVariable(member.getName(), member.getType(), role,
    						member.getMode(), member.getUnitType(), member.getLimitType());
    				break;
    			case Variable.STRUCT_ARRAY:
    				memberCopy = DtModelManager.createArrayVariable(member.getName(), member.getType(), role,
    						member.getMode(), member.getUnitType(), ((DtArrayVariable) member).getDimSize());
    				break;
    			case Variable.STRUCT_AGGREGATE:
    				memberCopy = cloneAggregateVariable((AggregateVariable) member, member.getName(), member.getMode());
    				break;
    			default:
    				break;
    		}
    		if (memberCopy != null) {
    			copy.addMember(memberCopy);
    		}
    	}
    	return copy;
    }

    /**
     * Checks whether a data mapping exists between the two variables in the given component.
     * 
     * @param var the first variable
     * @param otherVar the second variable
     * @param component the component holding the data flows
     * @param oneWay <code>true</code> if only flows from <code>var</code> to <code>otherVar</code> count
     * @return <code>true</code> if a mapping exists
     * @throws DtModelException
     * @throws VariableException
     */
    public static boolean mappingExists(DtVariable var, DtVariable otherVar, DtComponent component, boolean oneWay)
    	throws DtModelException, VariableException
    {
    	// If either variable is not actively mapped, the result is false before any flow is
    	// checked.
    	boolean exists = false;
    	if (var == null || otherVar == null || component == null) {
    		return exists;
    	}
    	if (!var.isActivelyMapped() || !otherVar.isActivelyMapped()) {
    		return false;
    	}
    	// A direct flow from var to otherVar, or the reverse unless oneWay is set, settles the
    	// question.
    	if (component.getDataFlowList(var, otherVar).size() != 0) {
    		return true;
    	}
    	if (!oneWay && component.getDataFlowList(otherVar, var).size() != 0) {
    		return true;
    	}
    	// Members of aggregates may be mapped through their parents
    	if (var.getParent() instanceof DtVariable && otherVar.getParent() instanceof DtVariable) {
    		// For two aggregate members, active mapping through their parents is checked.
    		exists = var.isActivelyMapped(otherVar, 2);
    		if (!exists && !oneWay) {
    			exists = otherVar.isActivelyMapped(var, 2);
    		}
    		// As a last resort, any flow into otherVar that starts or ends at a variable of var's
    		// component counts, not only flows from var itself.
    		if (!exists && otherVar.isMapped()) {
    			Collection toFlows = otherVar.getToDataFlowList(component);
    			if (toFlows != null) {
    				DtComponent varOwner = var.getParentComponent();
    				Iterator flowIter = toFlows.iterator();
    				while (flowIter.hasNext()) {
    					DtDataFlow flow = (DtDataFlow) flowIter.next();
    					if (flow.getFrom().getParentComponent() == varOwner
    							|| flow.getTo().getParentComponent() == varOwner) {
    						return true;
    					}
    				}
    			}
    		}
    	}
    	return exists;
    }

    /**
     * Returns the first index of each index pair.
     * 
     * @param indexPairs the index pairs
     * @return the first indexes, or <code>null</code> if none were passed
     */
    public static int[] getIndeces(int[][] indexPairs) {
    	// Each pair needs at least one element: {{2,5},{0,3}} gives {2,0}. A null input gives
    	// null.
    	int[] indeces = null;
    	if (indexPairs != null) {
    		indeces = new int[indexPairs.length];
    		for (int i = 0; i < indexPairs.length; i++) {
    			indeces[i] = indexPairs[i][0];
    		}
    	}
    	return indeces;
    }

    /**
     * Creates a variable for the given component that can be mapped to the referenced variable.
     * The mode of the new variable is adjusted to the relationship between the components.
     * 
     * @param subflow the component the new variable is meant for
     * @param varRef the variable reference to be mapped
     * @param unused not used
     * @return the new variable, or <code>null</code> if the reference has no variable
     * @throws DtModelException
     * @throws VariableException
     * @throws CloneNotSupportedException
     */
    public static DtVariable createMappableVariable(DtComponent subflow, VariableReference varRef, boolean unused)
    	throws DtModelException, VariableException, CloneNotSupportedException
    {
    	DtVariable mappableVar = null;
    	Variable refVar = varRef.getVariable();
    	if (refVar != null) {
    		int[] indexes = varRef.getIndexes();
    		// Negative indexes mark free dimensions, and from the first negative one onward the
    		// remaining dimensions form the new array. For example, indexes {3,-1,-1} on
    		// dimensions {10,4,6} give an array of {4,6}. With no negative index, the result is a
    		// scalar with that element's unit type. indexes must be as long as the dimension list
    		// for the copy to succeed.
    		if (refVar.getStructure() == Variable.STRUCT_ARRAY && indexes != null) {
    			// Find the first free (negative) index
    			int firstFree;
    			for (firstFree = 0; firstFree < indexes.length && indexes[firstFree] >= 0; firstFree++) {}
    			if (firstFree < indexes.length) {
    				int remaining = indexes.length - firstFree;
    				int[] dims = new int[remaining];
    				System.arraycopy(((DtArrayVariable) refVar).getDimSize(), firstFree, dims, 0, remaining);
    				mappableVar = DtModelManager.createArrayVariable(varRef.getName(), refVar.getType(),
    						refVar.getRole(), refVar.getMode(), refVar.getUnitType(), dims);
    			} else {
    				mappableVar = DtModelManager.createScalarVariable(varRef.getName(), refVar.getType(),
    						refVar.getRole(), refVar.getMode(), ((ArrayVariable) refVar).getUnitType(indexes),
    						refVar.getLimitType());
    			}
    		} else {
    			mappableVar = (DtVariable) refVar.clone();
    		}
    		// The owning component's relation to the subflow decides the mode. refVar must be a
    		// DtVariable for this cast.
    		int mode = refVar.getMode();
    		DtComponent owner = ((DtVariable) refVar).getParentComponent();
    		if (owner != null) {
    			boolean subflowIsOwnerParent = subflow == owner.getParentComponent();
    			boolean ownerIsSubflowParent = owner == subflow.getParentComponent();
    			DtComponent commonParent;
    			if (subflowIsOwnerParent) {
    				commonParent = subflow;
    			} else if (ownerIsSubflowParent) {
    				commonParent = owner;
    			} else {
    				commonParent = owner.getParentComponent();
    			}
    			boolean subflowInCommon = subflow.getParentComponent() == commonParent;
    			boolean ownerInCommon = owner.getParentComponent() == commonParent;
    			// Siblings share a parent, so the mode is reversed and the file options are
    			// corrected for the new mode.
    			if (subflowInCommon && ownerInCommon) {
    				// Siblings - reverse the mode
    				mappableVar.setMode(VariableUtil.reverseMode(mode));
    				correctFileSettings(mappableVar);
    			} else if (subflowIsOwnerParent && ownerInCommon) {
    				if (subflow.getType().equalsIgnoreCase("com.elranex.component.Task")
    						&& ((ScalarVariable) subflow.getPropertyByTag("fastpath")).getValueObj().getAsBoolean()) {
    					correctChildToParentFileSettings(mappableVar);
    				}
    			} else if (mode == Variable.MODE_LOCAL && subflowInCommon) {
    				mappableVar.setMode(Variable.MODE_INPUT);
    			}
    		}
    	}
    	return mappableVar;
    }

    /**
     * Mode 2 file values get option 11 and lose their raw file name; others only lose their local
     * file name. Aggregates are handled member by member.
     */
    private static void correctChildToParentFileSettings(Variable var) throws VariableException {
    	if (var instanceof AggregateVariable) {
    		for (Variable member : ((AggregateVariable) var).getMemberList()) {
    			correctChildToParentFileSettings(member);
    		}
    	} else if (var.getType().equals("com.elranex.datatype.File")) {
    		int mode = var.getMode();
    		if (var.getStructure() == Variable.STRUCT_ARRAY) {
    			for (Object fileValue : ((ArrayVariable) var).getValueList()) {
    				FileValueType fileVal = (FileValueType) fileValue;
    				if (mode != Variable.MODE_OUTPUT) {
    					fileVal.setLocalFileName("");
    					continue;
    				}
    				fileVal.setToOption(FileValueType.OUTPUT_OPTION_FILEMGR);
    				fileVal.setRawFileName(null);
    			}
    		} else {
    			FileValueType fileVal = (FileValueType) ((ScalarVariable) var).getValueObj();
    			if (mode != Variable.MODE_OUTPUT) {
    				fileVal.setLocalFileName("");
    			} else {
    				fileVal.setToOption(FileValueType.OUTPUT_OPTION_FILEMGR);
    				fileVal.setRawFileName(null);
    			}
    		}
    	}
    }

    /**
     * Returns the zipped model of the given component's model manager.
     * 
     * @param component the component whose model is saved
     * @return the zipped model bytes, or <code>null</code> if no component was passed
     * @throws DtModelException
     * @throws VariableException
     */
    public static byte[] translateModel(DtComponent component) throws DtModelException, VariableException {
    	byte[] modelBytes = null;
    	if (component != null) {
    		try {
    			DtModelManager modelManager = component.getModelManager();
    			ByteArrayOutputStream stream = new ByteArrayOutputStream();
    			modelManager.saveZippedModel(stream);
    			modelBytes = stream.toByteArray();
    			stream.close();
    		} catch (IOException e) {
    			throw new DtModelException(e);
    		}
    	}
    	return modelBytes;
    }

    public static String variableListToString(List<DtVariable> varList) throws DtModelException, VariableException {
    	if (varList != null) {
    		return new ModelWriter().getVariablesXml(varList);
    	}
    	return null;
    }

    public static String groupMappedVariableListsToString(Map<String, List<DtVariable>> groups)
    	throws DtModelException, VariableException {
    	if (groups != null) {
    		return new ModelWriter().getGroupMappedVariablesXml(groups);
    	}
    	return null;
    }

    public static List<DtVariable> stringToVariableList(String xml) throws DtModelException, VariableException {
    	if (xml != null) {
    		StringReader reader = new StringReader(xml);
    		return new ModelReader(null).readVariables(reader);
    	}
    	return null;
    }

    public static Map<String, List<DtVariable>> stringToGroupMappedVariableLists(String xml)
    	throws DtModelException, VariableException {
    	if (xml != null) {
    		StringReader reader = new StringReader(xml);
    		return new ModelReader(null).readGroupMappedVariables(reader);
    	}
    	return null;
    }

    public static List<Node> variablesToXml(List<DtVariable> varList, Document document)
    	throws DtModelException, VariableException {
    	return new ModelWriter().variablesToXml(document, varList);
    }

    public static boolean indecesAreMappable(ArrayVariable fromVar, int[] fromIndexes, ArrayVariable toVar, int[] toIndexes)
    	throws DtModelException {
    	return DataFlowValidator.indecesMatch(fromVar, fromIndexes, toVar, toIndexes);
    }

    public static void changeComponent(DtComponentPath path, DtComponent newComp) throws DtModelException {
    	changeComponent(path, newComp, true);
    }

    public static void changeComponent(DtComponentPath path, DtComponent newComp, boolean transferContents)
    	throws DtModelException {
    	changeComponent(path, newComp, transferContents, false);
    }

    public static void changeComponent(DtComponentPath path, DtComponent newComp, boolean transferContents,
    		boolean removeOld) throws DtModelException {
    	changeComponent(path.getLastPathComponent(), newComp, transferContents, removeOld);
    }

    /**
     * Replaces a component with another one, moving its control flows, surrogates and
     * (where possible) its subflow to the new component.
     * 
     * @param oldComp the component to replace
     * @param newComp the replacement component
     * @param transferContents <code>true</code> to move the subflow of a process into the new component
     * @param removeOld <code>true</code> to remove the old component instead of keeping it as a surrogate
     * @throws DtModelException
     */
    public static void changeComponent(DtComponent oldComp, DtComponent newComp, boolean transferContents,
    		boolean removeOld) throws DtModelException {
    	DtModelManager modelManager = oldComp.getModelManager();
    	if (modelManager == null) {
    		throw new DtModelException(new IString(CLASS, 28045,
    				"Cannot change component \"{0}\" - component is not part of a model.", oldComp.getName()));
    	}
    	// The current preference values are saved first, then both preferences are switched off,
    	// so the changes below don't trigger automatic bubbling or mapping. RestorePreferences
    	// puts the saved values back after the transaction's events have been handled.
    	boolean autoBubble = PreferencesMgr.getBoolean("fiper", "GUI_AutoBubble", false);
    	boolean autoMap = PreferencesMgr.getBoolean("fiper", "GUI_AutoMap", true);
    	// Suspend automatic bubbling and mapping until the transaction has been handled
    	PreferencesMgr.putBoolean("fiper", "GUI_AutoBubble", false);
    	PreferencesMgr.putBoolean("fiper", "GUI_AutoMap", false);
    	try {
    		class RestorePreferences implements ModelTransactionPostAction {
    			private boolean bubble;
    			private boolean map;

    			public RestorePreferences(boolean bubble, boolean map) {
    				this.bubble = bubble;
    				this.map = map;
    			}

    			@Override
    			public void preEventHandlingAction() {}

    			@Override
    			public void postEventHandlingAction() {
    				PreferencesMgr.putBoolean("fiper", "GUI_AutoBubble", bubble);
    				PreferencesMgr.putBoolean("fiper", "GUI_AutoMap", map);
    			}
    		}
    		modelManager.startTransaction(new RestorePreferences(autoBubble, autoMap));
    		DtComponent parentComponent = oldComp.getParentComponent();
    		String oldSuperName = oldComp.getMetaModel().getSuper().getName();
    		String newSuperName = newComp.getMetaModel().getSuper().getName();
    		// A new process that already has children keeps them and receives none from the old
    		// component. If its first child refers to a design plan analysis, the new component is
    		// moved from its current parent to the old component's parent.
    		if (newSuperName.equals("com.elranex.system.component.Process") && newComp.getComponentList().size() > 0) {
    			transferContents = false;
    			if (!DtDesignPlan.isDesignPlan(newComp)) {
    				DtComponent referenceRoot = newComp.getComponentIterator().next().getReferenceRoot();
    				if (DtDesignPlan.isDesignPlanAnalysis(referenceRoot)) {
    					DtComponent newParent = newComp.getParentComponent();
    					if (newParent != null) {
    						DtDesignPlan designPlan = DtDesignPlan.getDesignPlan(referenceRoot);
    						designPlan.storeComponentLocation(newComp);
    						designPlan.removeComponentFromWorkflow(newComp);
    						((DtComponentImpl) newParent).removeComponent(newComp, false, false);
    						DtComponent oldParent = oldComp.getParentComponent();
    						if (oldParent != null) {
    							oldParent.addComponent(newComp);
    						}
    					}
    				}
    			}
    		}
    		// Replacing a design plan with an empty process: with removeOld, the analysis's
    		// contents move into the new process and the analysis submodel is removed. Otherwise
    		// the process gets a reference to the analysis, linked by a start flow (from null) and
    		// an end flow (to null). Design plans on either side never transfer contents.
    		if (DtDesignPlan.isDesignPlan(oldComp)) {
    			if (newSuperName.equals("com.elranex.system.component.Process")) {
    				DtComponent analysis = DtDesignPlan.getDesignPlan(oldComp).getAnalysis();
    				if (newComp.getComponentList().size() == 0) {
    					if (removeOld) {
    						transferSubflow(modelManager, analysis, newComp, autoBubble, autoMap);
    						modelManager.removeComponentAsSubmodel(analysis);
    					} else {
    						// Refer to the analysis from the new process
    						DtComponent reference = DtModelManager.createComponent("com.elranex.component.Reference",
    								ResMgr.getMessage(CLASS, 36492, "Reference to Analysis"));
    						ReferenceLocation location = new ReferenceLocation();
    						location.setSubmodelLocation(analysis);
    						reference.setReferenceLocation(location,
    								DtModelManager.createModelInterface("", analysis.getParameterVarCollection()));
    						newComp.addComponent(reference);
    						DtControlFlow startFlow = DtModelManager.createControlFlow(null, reference);
    						DtControlFlow endFlow = DtModelManager.createControlFlow(reference, null);
    						newComp.addControlFlow(startFlow);
    						newComp.addControlFlow(endFlow);
    					}
    				}
    			}
    			transferContents = false;
    		} else if (DtDesignPlan.isDesignPlan(newComp)) {
    			transferContents = false;
    		}
    		// Contents only move between components with the same super type.
    		if (!oldSuperName.equals(newSuperName)) {
    			transferContents = false;
    		}
    		ArrayList surrogateList = new ArrayList(oldComp.getSurrogateList());
    		// The surrogate list is cloned because removeSurrogate changes it. The saved list is
    		// reattached to the new component further down.
    		for (DtComponent surrogate : (ArrayList<DtComponent>) surrogateList.clone()) {
    			((DtComponentImpl) oldComp).removeSurrogate(surrogate);
    		}
    		// Without removeOld, the old component survives as a surrogate of the new one.
    		if (!removeOld) {
    			((DtComponentImpl) newComp).addSurrogate(oldComp);
    		}
    		// A component without a parent is either a submodel or the model's root.
    		if (parentComponent == null) {
    			Collection submodelList = modelManager.getSubmodelList();
    			if (submodelList.contains(oldComp)) {
    				if (!submodelList.contains(newComp)) {
    					// An element the manager already knows is put straight into the submodel
    					// list instead of being added again.
    					if (modelManager.hasModelElement(newComp.getID())) {
    						modelManager.subModelList.add(newComp);
    					} else {
    						modelManager.addComponentAsSubmodel(newComp);
    					}
    				}
    				// Point all references to the new submodel
    				VariableCollection parameterVarCollection = newComp.getParameterVarCollection();
    				// Every reference to the old submodel is pointed at the new one, with an
    				// interface built from the new component's parameters.
    				for (DtComponent reference : modelManager.getReferencesToSubmodel(oldComp)) {
    					ReferenceLocation location = new ReferenceLocation();
    					location.setSubmodelLocation(newComp);
    					reference.setReferenceLocation(location,
    							DtModelManager.createModelInterface("", parameterVarCollection));
    				}
    				if (removeOld) {
    					modelManager.removeComponentAsSubmodel(oldComp);
    				} else {
    					modelManager.subModelList.remove(oldComp);
    				}
    			} else {
    				// Replacing the root component - try to keep the model interface
    				ModelInterface modelInterface = modelManager.getModelInterface();
    				ModelInterface newInterface = null;
    				// A non-default interface is kept by removing from the new interface every
    				// variable the old one doesn't have by name. On failure, the error is logged
    				// and a null interface is set.
    				if (!modelInterface.isDefault()) {
    					try {
    						newInterface = modelManager.getModelInterface(newComp);
    						DefaultVariableCollection oldVars = (DefaultVariableCollection) modelInterface.getVariableCollection();
    						DefaultVariableCollection newVars = (DefaultVariableCollection) newInterface.getVariableCollection();
    						for (Variable variable : newVars.getList()) {
    							if (!oldVars.has(variable.getName())) {
    								newVars.remove(variable);
    							}
    						}
    					} catch (Exception e) {
    						SysLog.logError(new IString(CLASS, 31924,
    								"Unable to preserve model interface while changing root component:\n{0}",
    								e.getLocalizedMessage()));
    						newInterface = null;
    					}
    				}
    				modelManager.setRootComponent(newComp, false);
    				modelManager.setModelInterface(newInterface);
    			}
    		} else {
    			// Control flows in the parent are re-pointed from the old component to the new
    			// one. Only one end of a flow is re-pointed, and the from end is checked first.
    			Iterator controlFlowIterator = parentComponent.getControlFlowIterator();
    			while (controlFlowIterator.hasNext()) {
    				DtControlFlowImpl flow = (DtControlFlowImpl) controlFlowIterator.next();
    				if (flow.getFrom() == oldComp) {
    					flow.setFrom(newComp);
    				} else if (flow.getTo() == oldComp) {
    					flow.setTo(newComp);
    				}
    			}
    		}
    		for (DtComponent surrogate : (ArrayList<DtComponent>) surrogateList.clone()) {
    			// newComp may itself be in the old surrogate list; it is never made its own
    			// surrogate.
    			if (surrogate != newComp) {
    				((DtComponentImpl) newComp).addSurrogate(surrogate);
    			}
    		}
    		if (removeOld && parentComponent != null) {
    			parentComponent.removeComponent(oldComp);
    		}
    		// The subflow moves last, after surrogates and control flows already point at the new
    		// component.
    		if (oldSuperName.equals("com.elranex.system.component.Process") && transferContents) {
    			transferSubflow(modelManager, oldComp, newComp, autoBubble, autoMap);
    		}
    	} finally {
    		modelManager.endTransaction(false);
    	}
    }

    private static void transferSubflow(DtModelManager manager, DtComponent oldComp, DtComponent newComp,
    		boolean autoBubble, boolean autoMap) throws DtModelException {
    	List children = new ArrayList(oldComp.getComponentList());
    	List controlFlows = new ArrayList(oldComp.getControlFlowList());
    	List dataFlows = new ArrayList(oldComp.getDataFlowList());
    	// The lists were copied above because moving children and flows changes the originals.
    	for (DtComponent child : (List<DtComponent>) children) {
    		newComp.addComponent(child);
    		((DtComponentImpl) oldComp).removeComponent(child, false, false);
    	}
    	ArrayList<DtDataFlow> pendingFlows = new ArrayList<DtDataFlow>();
    	for (DtDataFlow flow : (List<DtDataFlow>) dataFlows) {
    		DtVariable from = flow.getFrom();
    		DtVariable to = flow.getTo();
    		String fromId;
    		String toId;
    		try {
    			fromId = from.getID();
    			toId = to.getID();
    		} catch (VariableException e) {
    			throw new DtModelException(e);
    		}
    		if (fromId == null || toId == null) {
    			throw new DtModelException(new IString(CLASS, 53464,
    					"Error changing component - some mapped component is not in a model."));
    		}
    		// Flows between two children are recreated in the new component from their references.
    		// Flows that can't be recreated are dropped.
    		if (from.getParentComponent() != oldComp && to.getParentComponent() != oldComp) {
    			try {
    				newComp.addDataFlow(DtModelManager.createDataFlow(flow.getFromReference(), flow.getToReference()));
    			} catch (VariableException e) {
    				// Skip flows that can't be recreated
    			}
    			continue;
    		}
    		// Flows touching the old component are recorded and recreated after the transfer
    		StringBuilder builder = new StringBuilder();
    		// Flows touching the old component's own parameters are stored as view data. The key
    		// is fromId-mapTo-toId. The value is fromIndexes-mapTo-toIndexes, followed by
    		// tab-separated suppressed variable IDs.
    		builder.append(flow.getFromReference().getIndexesAsString());
    		builder.append("-mapTo-");
    		builder.append(flow.getToReference().getIndexesAsString());
    		for (String suppressedId : flow.getSuppressedVarIdList()) {
    			builder.append('\t');
    			builder.append(suppressedId);
    		}
    		newComp.setViewData("manual mappings", fromId + "-mapTo-" + toId, builder.toString());
    	}
    	String oldName = oldComp.getName();
    	String newName = newComp.getName();
    	for (DtControlFlow flow : (List<DtControlFlow>) controlFlows) {
    		// Conditions may name the component, so the old name is renamed to the new one inside
    		// each condition.
    		Calculation calculation = Calculation.create(true, flow.getCondition(), null);
    		calculation.renameVar(oldName, newName);
    		flow.setCondition(calculation.getText());
    		newComp.addControlFlow(flow);
    	}
    	for (DtDataFlow flow : pendingFlows) {
    		try {
    			newComp.addDataFlow(flow);
    		} catch (DtDuplicateNameException e) {
    			// Already exists
    		}
    	}
    	String[] mappingKeys = newComp.getViewDataKeys("manual mappings");
    	for (int i = 0; i < mappingKeys.length; i++) {
    		String key = mappingKeys[i];
    		int separator = key.indexOf("-mapTo-");
    		String fromId = key.substring(0, separator);
    		// 7 is the length of -mapTo-, so the key A-mapTo-B splits into A and B.
    		String toId = key.substring(separator + 7, key.length());
    		String viewData = newComp.getViewData("manual mappings", key);
    		int[] fromIndexes = null;
    		int[] toIndexes = null;
    		List<DtVariable> suppressed = new ArrayList<DtVariable>();
    		int firstTab = viewData.indexOf('\t');
    		if (firstTab >= 0) {
    			// Suppressed variables that no longer exist are dropped from the list.
    			for (String suppressedId : viewData.substring(firstTab + 1).split("\t")) {
    				try {
    					suppressed.add((DtVariable) manager.getModelElement(suppressedId));
    				} catch (DtElementNotFoundException e) {
    					// Suppressed variable no longer exists
    				}
    			}
    			viewData = viewData.substring(0, firstTab);
    		}
    		// A value of just -mapTo- means there are no indexes on either side.
    		if (!viewData.equals("-mapTo-")) {
    			int indexSeparator = viewData.indexOf("-mapTo-");
    			fromIndexes = VariableUtil.stringToIndexes(viewData.substring(0, indexSeparator));
    			toIndexes = VariableUtil.stringToIndexes(viewData.substring(indexSeparator + 7, viewData.length()));
    		}
    		DtVariable fromVar = null;
    		DtVariable toVar = null;
    		try {
    			fromVar = (DtVariable) manager.getModelElement(fromId);
    			toVar = (DtVariable) manager.getModelElement(toId);
    			DtVariable newCompVar = null;
    			int[] newCompIndexes = null;
    			DtVariable otherVar = null;
    			int[] otherIndexes = null;
    			if (fromVar.getParentComponent() == newComp) {
    				newCompVar = fromVar;
    				newCompIndexes = fromIndexes;
    				otherVar = toVar;
    				otherIndexes = toIndexes;
    			} else if (toVar.getParentComponent() == newComp) {
    				newCompVar = toVar;
    				newCompIndexes = toIndexes;
    				otherVar = fromVar;
    				otherIndexes = fromIndexes;
    			}
    			if (newCompVar != null && otherVar != null) {
    				DtComponent otherOwner = otherVar.getParentComponent();
    				// Problem info is migrated only for a flow between the new component and an
    				// Activity directly inside it. A failure there doesn't stop the flow from
    				// being recreated.
    				if (otherOwner.isInstanceOf("com.elranex.system.component.Activity")
    						&& otherOwner.getParentComponent() == newComp) {
    					try {
    						migrateAllProblemInfo(newCompVar, newCompIndexes, otherVar, otherIndexes);
    					} catch (Exception e) {
    						// Problem info is optional
    					}
    				}
    			}
    			DtDataFlow flow = DtModelManager.createDataFlow(fromVar, toVar, fromIndexes, toIndexes);
    			for (DtVariable suppressedVar : suppressed) {
    				flow.addSuppressed(suppressedVar);
    			}
    			newComp.addDataFlow(flow);
    		} catch (DtDuplicateNameException e) {
    			// Already exists
    		} catch (Exception e) {
    			// A duplicate flow was ignored above. Any other failure is logged, and the next
    			// stored mapping is tried.
    			if (fromVar != null && toVar != null) {
    				SysLog.log(Log.ERROR, e,
    						new IString(CLASS, 1371,
    						"Unable to recreate dataflow between {0} and {1} while changing component to {2}",
    						fromVar.getName(), toVar.getName(), newComp.getName()));
    			} else {
    				SysLog.log(Log.ERROR, e,
    						new IString(CLASS, 57314, "Unable to recreate dataflow while changing component to {0}",
    						newComp.getName()));
    			}
    		}
    	}
    	// All stored mappings are cleared once they have been processed.
    	newComp.unsetViewData("manual mappings", null);
    	// autoMap and autoBubble are the values saved before changeComponent switched the
    	// preferences off. Failures here are only logged.
    	if (autoMap) {
    		try {
    			for (DtComponent child : (List<DtComponent>) children) {
    				if (autoBubble) {
    					bubbleUpParameters(child.getParameterList());
    				}
    				autoMapComponents(newComp, child);
    			}
    		} catch (Exception e) {
    			SysLog.logError(new IString(CLASS, 51870, "Could not auto-map the parameters in the new component"));
    		}
    	}
    }

    /**
     * With indexes on both sides, info moves element by element. Otherwise the whole-variable info
     * moves first; when both are whole arrays, the elements follow with null fallbacks, so each
     * element uses only its own info. Element pairs are walked in step and stop at the end of the
     * shorter slice.
     */
    private static void migrateAllProblemInfo(DtVariable source, int[] sourceIndexes, DtVariable target,
    		int[] targetIndexes) throws DtModelException, VariableException, SDKException {
    	ProblemInfo sourceInfo = source.getProblemInfo();
    	ProblemInfo targetInfo = target.getProblemInfo();
    	boolean perElement = false;
    	if (sourceIndexes != null && targetIndexes != null) {
    		perElement = true;
    	} else {
    		migrateOneProblemInfo(source, sourceIndexes, sourceInfo, target, targetIndexes, targetInfo);
    		if (source.getStructure() == Variable.STRUCT_ARRAY && target.getStructure() == Variable.STRUCT_ARRAY && sourceIndexes == null && targetIndexes == null) {
    			// Whole arrays - migrate the element infos as well
    			perElement = true;
    			sourceInfo = null;
    			targetInfo = null;
    		}
    	}
    	if (perElement) {
    		ArraySliceIterator sourceIter = new ArraySliceIterator(((DtArrayVariable) source).getDimSize(), sourceIndexes);
    		ArraySliceIterator targetIter = new ArraySliceIterator(((DtArrayVariable) target).getDimSize(), targetIndexes);
    		while (sourceIter.hasNext() && targetIter.hasNext()) {
    			migrateOneProblemInfo(source, sourceIter.nextIndex(), sourceInfo, target, targetIter.nextIndex(),
    					targetInfo);
    		}
    	}
    }

    /**
     * A source element's own info overrides sourceInfo. A target element with no info on either
     * side is cleared; otherwise its info is created if missing and then overwritten. Without
     * target indexes, the whole-variable info is overwritten, replaced by a clone of the source
     * info, or cleared.
     */
    private static void migrateOneProblemInfo(DtVariable source, int[] sourceIndexes, ProblemInfo sourceInfo,
    		DtVariable target, int[] targetIndexes, ProblemInfo targetInfo)
    		throws DtModelException, VariableException, SDKException {
    	if (sourceIndexes != null) {
    		ProblemInfo elementInfo = ((DtArrayVariable) source).getProblemInfo(sourceIndexes);
    		if (elementInfo != null) {
    			sourceInfo = elementInfo;
    		}
    	}
    	if (targetIndexes != null) {
    		if (sourceInfo == null && targetInfo == null) {
    			((DtArrayVariable) target).setProblemInfo(targetIndexes, null);
    		} else {
    			ProblemInfo elementInfo = ((DtArrayVariable) target).getProblemInfo(targetIndexes);
    			if (elementInfo == null) {
    				elementInfo = new ProblemInfoImpl();
    				((DtArrayVariable) target).setProblemInfo(targetIndexes, elementInfo);
    			}
    			elementInfo.assignFrom(sourceInfo);
    		}
    	} else if (targetInfo != null) {
    		targetInfo.assignFrom(sourceInfo);
    	} else if (sourceInfo != null) {
    		target.setProblemInfo((ProblemInfo) sourceInfo.clone());
    	} else {
    		target.setProblemInfo(null);
    	}
    }

    /**
     * Returns the first parameter of the component that matches the given variable.
     * 
     * @param var the variable to match
     * @param component the component whose parameters are searched
     * @return the matching parameter, or <code>null</code>
     * @throws DtModelException
     */
    public static DtVariable findMatchingParameter(DtVariable var, DtComponent component) throws DtModelException {
    	// Returns the first parameter, in iteration order, for which variablesMatch holds. Since
    	// paths must be equal, that is the parameter of the same name with a matching structure.
    	DtVariable match = null;
    	Iterator parameterIterator = component.getParameterIterator();
    	while (parameterIterator.hasNext()) {
    		DtVariable candidate = (DtVariable) parameterIterator.next();
    		boolean matches;
    		try {
    			matches = variablesMatch(var, candidate);
    		} catch (Exception e) {
    			throw new DtModelException(e, new IString(CLASS, 1014, "Error finding matchin parameter"));
    		}
    		if (matches) {
    			match = candidate;
    			break;
    		}
    	}
    	return match;
    }

    /**
     * Copies the parameters (and parameter groups) of one component to another.
     * 
     * @param source the component to copy from
     * @param target the component to copy to
     * @param copies if not <code>null</code>, receives each original parameter mapped to its copy
     * @param excludedNames names of parameters not to copy, may be <code>null</code>
     * @param skipFiles <code>true</code> to leave out File parameters
     * @throws DtModelException
     */
    public static void copyParameters(DtComponent source, DtComponent target,
    		HashMap<DtVariable, DtVariable> copies, Collection<String> excludedNames, boolean skipFiles)
    		throws DtModelException {
    	// Groups are created in the target first, so each copied parameter can be placed in its
    	// group by name.
    	List parameterGroupList = source.getParameterGroupList();
    	boolean hasGroups = parameterGroupList.size() > 0;
    	if (hasGroups) {
    		for (ParameterGroup group : (List<ParameterGroup>) parameterGroupList) {
    			if (((DtComponentImpl) target).getParameterGroup(group.getName()) == null) {
    				DtModelManager.createParameterGroup(target, group.getName(), group.getDescription());
    			}
    		}
    	}
    	Iterator parameterIterator = source.getParameterIterator();
    	while (parameterIterator.hasNext()) {
    		DtVariable param = (DtVariable) parameterIterator.next();
    		try {
    			// Excluded names, Files when skipFiles is set, and names the target already has
    			// are all skipped.
    			if (excludedNames != null && excludedNames.contains(param.getName())
    					|| skipFiles && param.getType().equals("com.elranex.datatype.File")
    					|| target.hasParameter(param.getName())) {
    				continue;
    			}
    			DtVariable copy = (DtVariable) param.clone();
    			target.addParameter(copy);
    			if (hasGroups) {
    				ParameterGroup group = source.getParameterGroup(param);
    				if (group != null) {
    					ParameterGroup targetGroup = ((DtComponentImpl) target).getParameterGroup(group.getName());
    					try {
    						targetGroup.addParameter(copy);
    					} catch (VariableException e) {
    						throw new DtModelException(e,
    								new IString(CLASS, 87356,
    								"Error adding to parameter group while copying parameters"));
    					}
    				}
    			}
    			// copies maps each original to its copy, and copyVisuals uses it to re-point
    			// visuals.
    			if (copies != null) {
    				copies.put(param, copy);
    			}
    		} catch (CloneNotSupportedException e) {
    			// Skip parameters that can't be cloned
    		} catch (VariableException e) {
    			throw new DtModelException(e, new IString(CLASS, 66013, "Failed when copying component parameters"));
    		}
    	}
    }

    public static void copyParameters(DtComponent source, DtComponent target) throws DtModelException {
    	copyParameters(source, target, null);
    }

    public static void copyParameters(DtComponent source, DtComponent target, HashMap<DtVariable, DtVariable> copies)
    		throws DtModelException {
    	copyParameters(source, target, copies, null, false);
    }

    /**
     * Copies the visuals of one component to another, pointing them to the copied parameters.
     * 
     * @param source the component to copy from
     * @param target the component to copy to
     * @param copies each original parameter mapped to its copy in the target
     * @throws DtModelException
     */
    public static void copyVisuals(DtComponent source, DtComponent target, HashMap<DtVariable, DtVariable> copies)
    		throws DtModelException {
    	// Missing pages are created in the target. Parameter IDs in the copied visuals are
    	// replaced by the copies only when something was copied, and in that case copies must not
    	// be null.
    	try {
    		boolean copiedAny = false;
    		DtComponentPathDescriptor descriptor = new DtComponentPathDescriptor(target);
    		for (String pageName : source.getVPageNames()) {
    			if (!target.hasVPage(pageName)) {
    				target.addVPage(pageName);
    			}
    			for (Visual visual : source.getVisualsOnVPage(pageName)) {
    				Visual copy = visual.createCopyForComponent(descriptor);
    				if (copy != null) {
    					target.addVisualToVPage(pageName, copy);
    					copiedAny = true;
    				}
    			}
    		}
    		if (copiedAny) {
    			HashMap idMap = new HashMap(copies.size());
    			for (Map.Entry<DtVariable, DtVariable> entry : copies.entrySet()) {
    				idMap.put(entry.getKey().getID(), entry.getValue());
    			}
    			((DtComponentImpl) target).replaceVisualParameterIDs(target.getModelManager(), idMap);
    		}
    	} catch (DtModelException e) {
    		throw e;
    	} catch (Exception e) {
    		throw new DtModelException(e,
    				new IString(CLASS, 66098, "Unable to copy Visuals from component \"{0}\" to component \"{1}\".",
    				source.getName(), target.getName()));
    	}
    }

    /**
     * Returns the list without surrogate components.  The passed list is returned if it has none.
     * 
     * @param list the components to filter
     * @return the components that are not surrogates
     * @throws DtModelException
     */
    public static List<DtComponent> filterSurrogates(List<DtComponent> list) throws DtModelException {
    	// This copies on the first removal. If nothing is removed, the passed list itself is
    	// returned, not a copy. Every element must be a DtComponentImpl.
    	List<DtComponent> filtered = list;
    	for (DtComponent component : list) {
    		if (!(component instanceof DtComponentImpl)) {
    			throw new DtModelException(new IString(CLASS, 38879,
    					"Cannot filter surrogate components - passed list is not a list of components."));
    		}
    		if (((DtComponentImpl) component).getSurrogateOf() != null) {
    			if (filtered == list) {
    				filtered = new ArrayList<DtComponent>(list);
    			}
    			filtered.remove(component);
    		}
    	}
    	return filtered;
    }

    public static DtComponent[] orderChildComponentsByWorkflow(DtComponent component) throws DtModelException {
    	return orderChildComponentsByWorkflow(component, true);
    }

    /**
     * Orders the children of the component by their control flow.  Without control flows
     * the children are ordered by name.
     * 
     * @param component the parent component
     * @param includeUnreached <code>true</code> to include children that the workflow doesn't reach
     * @return the ordered children
     * @throws DtModelException
     */
    public static DtComponent[] orderChildComponentsByWorkflow(DtComponent component, boolean includeUnreached)
    		throws DtModelException {
    	// With no control flows, the children are ordered by name. Otherwise a depth-first
    	// traversal from the parent over the control flows yields reverse finishing order, so a
    	// component comes before the components it leads to.
    	List controlFlowList = component.getControlFlowList();
    	List<DtComponent> componentList = component.getComponentList();
    	if (controlFlowList == null || controlFlowList.size() < 1) {
    		return orderChildComponentsByName(componentList);
    	}
    	List<DtComponent> candidates = filterSurrogates(componentList);
    	int size = candidates.size();
    	DtComponent[] ordered = new DtComponent[size];
    	HashSet<DtComponent> unreached = new HashSet<DtComponent>(candidates);
    	// Successors of each component: a single component or a list sorted by name
    	HashMap<DtComponent, Object> successors = new HashMap<DtComponent, Object>();
    	for (DtControlFlow flow : (List<DtControlFlow>) controlFlowList) {
    		DtComponent to = flow.getTo();
    		// End flows (to null) are ignored, as are flows touching components outside the
    		// candidates, such as surrogates. A flow from null starts at the parent.
    		if (to == null || !candidates.contains(to)) {
    			continue;
    		}
    		DtComponent from = flow.getFrom();
    		if (from == null) {
    			from = component;
    		} else if (!candidates.contains(from)) {
    			continue;
    		}
    		if (successors.containsKey(from)) {
    			Object existing = successors.get(from);
    			List<DtComponent> successorList;
    			if (existing instanceof List) {
    				successorList = (List<DtComponent>) existing;
    			} else {
    				successorList = new ArrayList<DtComponent>(2);
    				successorList.add((DtComponent) existing);
    				successors.remove(from);
    				successors.put(from, successorList);
    			}
    			String name = to.getName();
    			int count = successorList.size();
    			int pos;
    			// pos moves past every entry whose name is not smaller, so each successor list is
    			// in descending case-insensitive name order. Traversal visits the last name first
    			// and fills slots from the back, so parallel branches come out ascending: start
    			// flows to B and A give [A, B].
    			for (pos = 0; pos < count && name.compareToIgnoreCase(successorList.get(pos).getName()) <= 0; pos++) {}
    			successorList.add(pos, to);
    		} else {
    			successors.put(from, to);
    		}
    		unreached.remove(to);
    	}
    	// Children that no flow leads to become extra successors of the parent, placed after the
    	// existing ones. Because they are visited later, they end up ahead of the start flow's
    	// components in the result.
    	if (!unreached.isEmpty() && includeUnreached) {
    		// Treat unreached children as successors of the parent
    		Object existing = successors.get(component);
    		List<DtComponent> rootList;
    		if (existing != null) {
    			if (existing instanceof List) {
    				rootList = (List<DtComponent>) existing;
    			} else {
    				rootList = new ArrayList<DtComponent>(1 + unreached.size());
    				rootList.add((DtComponent) existing);
    				successors.remove(component);
    				successors.put(component, rootList);
    			}
    		} else {
    			rootList = new ArrayList<DtComponent>(unreached.size());
    			successors.put(component, rootList);
    		}
    		int firstUnreached = rootList.size();
    		for (DtComponent child : unreached) {
    			String name = child.getName();
    			int count = rootList.size();
    			int pos;
    			for (pos = firstUnreached; pos < count && name.compareToIgnoreCase(rootList.get(pos).getName()) <= 0; pos++) {}
    			rootList.add(pos, child);
    		}
    		// The set is emptied so it can serve as the visited set below. When includeUnreached
    		// is false it still holds the unreached children, so they count as visited and are
    		// never entered.
    		unreached.clear();
    	}
    	// Depth-first traversal; components still in the set count as visited.
    	// Components are stored in reverse finishing order.
    	DtComponent current = component;
    	Iterator iterator = null;
    	// Each visited component pushes itself and the iterator it came from. That needs two slots
    	// for each candidate plus two for the parent.
    	Object[] stack = new Object[2 * (size + 1)];
    	int top = 0;
    	do {
    		if (current != null) {
    			// This visited check also stops cycles in the control flows from looping.
    			if (!unreached.contains(current)) {
    				unreached.add(current);
    				stack[top++] = current;
    				stack[top++] = iterator;
    				Object next = successors.get(current);
    				if (next instanceof List) {
    					iterator = ((List) next).iterator();
    					current = (DtComponent) iterator.next();
    				} else {
    					iterator = null;
    					current = (DtComponent) next;
    				}
    			} else {
    				current = null;
    				if (iterator != null && iterator.hasNext()) {
    					current = (DtComponent) iterator.next();
    				}
    			}
    		} else {
    			// A pop means the component and everything below it are finished, so it takes the
    			// next free slot from the end. The parent itself is never stored.
    			top--;
    			iterator = (Iterator) stack[top];
    			top--;
    			current = (DtComponent) stack[top];
    			if (current != component) {
    				size--;
    				ordered[size] = current;
    			}
    		}
    	} while (top > 0);
    	// Slots of components never visited stay null at the front of the array; they are removed
    	// only here.
    	if (!includeUnreached) {
    		ArrayList<DtComponent> reached = new ArrayList<DtComponent>();
    		for (int i = 0; i < ordered.length; i++) {
    			if (ordered[i] != null) {
    				reached.add(ordered[i]);
    			}
    		}
    		if (reached.size() != ordered.length) {
    			DtComponent[] compacted = new DtComponent[reached.size()];
    			reached.toArray(compacted);
    			ordered = compacted;
    		}
    	}
    	return ordered;
    }

    /**
     * Surrogates are left out. Names are sorted with String.compareTo, which is case-sensitive,
     * unlike the tie-breaking in orderChildComponentsByWorkflow.
     */
    public static DtComponent[] orderChildComponentsByName(List<DtComponent> list) throws DtModelException {
    	DtComponent[] ordered;
    	if (list == null) {
    		ordered = new DtComponent[0];
    	} else {
    		List<DtComponent> candidates = filterSurrogates(list);
    		int size = candidates.size();
    		ordered = new DtComponent[size];
    		if (size < 2) {
    			for (int i = 0; i < size; i++) {
    				ordered[i] = candidates.get(i);
    			}
    		} else {
    			String[] names = new String[size];
    			Hashtable<String, DtComponent> byName = new Hashtable<String, DtComponent>();
    			for (int i = 0; i < size; i++) {
    				DtComponent child = candidates.get(i);
    				String name = child.getName();
    				names[i] = name;
    				byName.put(name, child);
    			}
    			Arrays.sort(names);
    			for (int i = 0; i < size; i++) {
    				ordered[i] = byName.get(names[i]);
    			}
    		}
    	}
    	return ordered;
    }

    /**
     * Adjusts the file options of File variables (and aggregate members) to their modes.
     * 
     * @param var the variable to correct
     * @throws VariableException
     */
    public static void correctFileSettings(Variable var) throws VariableException {
    	if (var instanceof AggregateVariable) {
    		for (Variable member : ((AggregateVariable) var).getMemberList()) {
    			correctFileSettings(member);
    		}
    	} else if (var.getType().equals("com.elranex.datatype.File")) {
    		int mode = var.getMode();
    		if (var.getStructure() == Variable.STRUCT_ARRAY) {
    			for (Object fileValue : ((ArrayVariable) var).getValueList()) {
    				correctFileValueSetting(mode, (FileValueType) fileValue);
    			}
    		} else {
    			correctFileValueSetting(mode, (FileValueType) ((ScalarVariable) var).getValueObj());
    		}
    	}
    }

    /**
     * Mode 1 keeps options 5 and 6, turns 11 and 12 into 6 if a raw file name is set and into 5
     * otherwise, and turns any other option into 5. Each mode 1 change also sets the inline data
     * handler. Mode 2 keeps 10, 11 and 12 and changes any other option to 11. Other modes are left
     * alone.
     */
    private static void correctFileValueSetting(int mode, FileValueType fileVal) throws VariableException {
    	switch (mode) {
    		case Variable.MODE_INPUT:
    			switch (fileVal.getToOption()) {
    				case FileValueType.INPUT_OPTION_AUTO:
    				case FileValueType.INPUT_OPTION_FIXED_FILENAME:
    					break;
    				case FileValueType.OUTPUT_OPTION_FILEMGR:
    				case FileValueType.OUTPUT_OPTION_LOCATION:
    					if (fileVal.getRawFileName() != null) {
    						fileVal.setToOption(FileValueType.INPUT_OPTION_FIXED_FILENAME);
    					} else {
    						fileVal.setToOption(FileValueType.INPUT_OPTION_AUTO);
    					}
    					fileVal.setHandlerType("com.elranex.plugin.DataHandlerInline");
    					break;
    				default:
    					fileVal.setToOption(FileValueType.INPUT_OPTION_AUTO);
    					fileVal.setHandlerType("com.elranex.plugin.DataHandlerInline");
    					break;
    			}
    			break;
    		case Variable.MODE_OUTPUT:
    			switch (fileVal.getToOption()) {
    				case FileValueType.OUTPUT_OPTION_AUTO:
    				case FileValueType.OUTPUT_OPTION_FILEMGR:
    				case FileValueType.OUTPUT_OPTION_LOCATION:
    					break;
    				default:
    					fileVal.setToOption(FileValueType.OUTPUT_OPTION_FILEMGR);
    					break;
    			}
    			break;
    		default:
    			break;
    	}
    }

    public static void removeGraphTemplates(DtComponent component, boolean recursive, String category, String key)
    		throws DtModelException {
    	// Unsets the given view data on the component and, if recursive, on every descendant. A
    	// null component does nothing.
    	if (component != null) {
    		component.unsetViewData(category, key);
    		if (recursive) {
    			Iterator componentIterator = component.getComponentIterator();
    			while (componentIterator.hasNext()) {
    				removeGraphTemplates((DtComponent) componentIterator.next(), recursive, category, key);
    			}
    		}
    	}
    }

    public static Variable cloneVariableAndID(Variable var) throws CloneNotSupportedException, DtModelException {
    	return SDKUtils.cloneVariableAndID(var);
    }

    public static DtVariable cloneVariableAndTag(DtVariable var) throws CloneNotSupportedException, VariableException {
    	DtVariable copy = (DtVariable) var.clone();
    	copyPropertyTags(var, copy);
    	return copy;
    }

    private static void copyPropertyTags(DtVariable source, DtVariable target) throws VariableException {
    	String id = source.getID();
    	if (id != null) {
    		// The tag is the part of the ID starting at the colon
    		int colonIndex = id.indexOf(':');
    		// An ID of p17:speed gives the copy the ID :speed. An ID without a colon leaves the
    		// copy's ID untouched.
    		if (colonIndex >= 0) {
    			((DtVariableImpl) target).setID(id.substring(colonIndex));
    		}
    	}
    	if (source instanceof DtAggregateVariable) {
    		DtAggregateVariable sourceAgg = (DtAggregateVariable) source;
    		DtAggregateVariable targetAgg = (DtAggregateVariable) target;
    		for (DtVariable member : sourceAgg.getMemberList()) {
    			// Members are matched by name, so the target must have the same member names, as a
    			// clone does.
    			copyPropertyTags(member, targetAgg.getDtMember(member.getName()));
    		}
    	}
    }

    /**
     * Turns the component into a submodel and puts a reference to it in its place.
     * 
     * @param component the component to turn into a submodel
     * @return the reference component, or <code>null</code> if no component was passed
     * @throws DtModelException
     * @throws VariableException
     */
    public static DtComponent makeSubmodel(DtComponent component) throws DtModelException, VariableException {
    	if (component == null) {
    		return null;
    	}
    	DtModelManager modelManager = component.getModelManager();
    	// A component that is already a submodel is rejected before any transaction starts.
    	if (modelManager.getSubmodelList().contains(component)) {
    		throw new DtModelException(new IString(CLASS, 30841, "The selected component is already a submodel."));
    	}
    	modelManager.startTransaction();
    	try {
    		// Surrogates are detached during the change and reattached to the reference
    		// afterwards.
    		ArrayList<DtComponent> surrogates = new ArrayList<DtComponent>(component.getSurrogateList());
    		for (DtComponent surrogate : surrogates) {
    			((DtComponentImpl) component).removeSurrogate(surrogate);
    		}
    		// The component is wrapped in a new Task of the same name and registered as a
    		// submodel; the Task is then morphed into a Reference pointing at it.
    		DtComponent reference = DtModelManager.createComponent(MetaModelManager.instance()
    				.lookupMetaModel("com.elranex.component.Task"), component.getName());
    		List<DtComponent> encapsulated = new ArrayList<DtComponent>();
    		encapsulated.add(component);
    		new Encapsulator(reference, encapsulated, modelManager.rootComponent, modelManager).encapsulate();
    		modelManager.addComponentAsSubmodel(component);
    		MetaModel referenceModel = MetaModelManager.instance().lookupMetaModel("com.elranex.component.Reference");
    		((DtComponentImpl) reference).morphInto(referenceModel, true);
    		for (DtVariable param : new ArrayList<DtVariable>(reference.getParameterList())) {
    			// Mode 4 parameters are removed from the reference.
    			if (param.getMode() == Variable.MODE_LOCAL) {
    				reference.removeParameter(param);
    			}
    		}
    		for (DtComponent surrogate : surrogates) {
    			((DtComponentImpl) reference).addSurrogate(surrogate);
    		}
    		ReferenceLocation location = new ReferenceLocation();
    		location.setSubmodelLocation(component);
    		reference.setReferenceLocation(location,
    				DtModelManager.createModelInterface("", reference.getParameterVarCollection()));
    		// The reference gets a unique default reference name built from the submodel's name.
    		setDefaultReferenceComponentName(reference);
    		return reference;
    	} finally {
    		modelManager.endTransaction();
    	}
    }

    public static boolean isInControlFlow(DtComponent component, Collection<? extends DtComponent> children)
    		throws DtModelException {
    	// True when any control flow of component starts or ends at one of the children. A null or
    	// empty collection gives false.
    	if (component != null && children != null && !children.isEmpty()) {
    		for (DtControlFlow flow : component.getControlFlowList()) {
    			if (children.contains(flow.getFrom()) || children.contains(flow.getTo())) {
    				return true;
    			}
    		}
    	}
    	return false;
    }

    public static boolean isInControlFlow(DtComponent component, DtComponent child) throws DtModelException {
    	// A null child becomes a singleton holding null, which matches any flow with a null from
    	// or to end.
    	return isInControlFlow(component, Collections.singleton(child));
    }

    public static boolean isComponentInSubmodel(DtComponent component) throws DtModelException {
    	if (component == null) {
    		return false;
    	}
    	DtModelManager modelManager = component.getModelManager();
    	if (modelManager == null) {
    		return false;
    	}
    	// Find the root of the component's hierarchy
    	for (DtComponent current = component; current != null; current = current.getParentComponent()) {
    		component = current;
    	}
    	return modelManager.getSubmodelList().contains(component);
    }

    /**
     * Creates a new Value object for the given data type from a template.
     * 
     * @param dataType the data type name
     * @param version the data type version, used for error messages
     * @return a new Value object
     * @throws VariableException
     */
    public static Value createValueObject(String dataType, Version version) throws VariableException {
    	// Templates are built once, on first use, and each call returns a clone, so callers never
    	// share a template. version is used only in error messages.
    	if (valueTemplateMap == null) {
    		initializeValueObjectTemplates();
    	}
    	Value template = (Value) valueTemplateMap.get(dataType);
    	if (template == null) {
    		throw new VariableException(new IString(CLASS, 17395,
    				"createValueObject() can not find metamodel for Value dataType {0} and version {1}", dataType, version));
    	}
    	try {
    		return (Value) template.clone();
    	} catch (CloneNotSupportedException e) {
    		throw new VariableException(e,
    				new IString(CLASS, 62124,
    				"createValueObject() can not clone template metamodel Value, for dataType {0} and version {1}", dataType,
    				version));
    	}
    }

    private static void initializeValueObjectTemplates() throws VariableException {
    	// The check is repeated under the class lock so only one thread builds the map. The map is
    	// assigned only once it is complete, and a failure leaves it null so the next call tries
    	// again.
    	synchronized (DtUtils.class) {
    		if (valueTemplateMap == null) {
    			HashMap templates = new HashMap();
    			MetaModel model = null;
    			try {
    				Collection dataTypes = MetaModelManager.instance().browseBySubtype("datatype");
    				// An empty data type list is an error, not an empty map.
    				if (dataTypes.size() == 0) {
    					throw new VariableException(new IString(CLASS, 98328,
    							"No Data type metamodels found, unable to initialize DtUtils.createValueObject() templates."));
    				}
    				Iterator iterator = dataTypes.iterator();
    				while (iterator.hasNext()) {
    					model = (MetaModel) iterator.next();
    					Value template = (Value) model.getRuntimeClassInstance(Value.class);
    					if (template == null) {
    						throw new VariableException(new IString(CLASS, 46109,
    								"Data type metamodel \"{0}\" does not contain required runtime class \"{1}\"",
    								model.getName(), Value.class.getName()));
    					}
    					templates.put(model.getName(), template);
    				}
    				valueTemplateMap = templates;
    			} catch (MetaModelException e) {
    				IString message;
    				// model is still null if listing the data types failed, and that picks the
    				// message.
    				if (model == null) {
    					message = new IString(CLASS, 49479, "Failed to get list of data types.");
    				} else {
    					message = new IString(CLASS, 96014, "Failed to create instance of data type {0}.",
    							model.getName());
    				}
    				throw new VariableException(e, message);
    			}
    		}
    	}
    }

    /**
     * Replaces the last component of the path with a new component of the given metamodel.
     * 
     * @param path the path of the component to change
     * @param model the metamodel of the new component
     * @param copyContents <code>true</code> to copy parameters, mappings and visuals
     * @param removeOriginal <code>true</code> to remove the original component
     * @return the new component
     * @throws DtModelException
     */
    public static DtComponent changeTo(DtComponentPath path, MetaModel model, boolean copyContents,
    		boolean removeOriginal) throws DtModelException {
    	DtComponent lastComponent = path.getLastPathComponent();
    	boolean isDesignPlan;
    	// For a design plan analysis, the design plan's root task is changed instead.
    	if (DtDesignPlan.isDesignPlanAnalysis(lastComponent)) {
    		// Change the design plan's root task instead of its analysis
    		isDesignPlan = true;
    		DtDesignPlan designPlan = DtDesignPlan.getDesignPlan(lastComponent);
    		path = new DtComponentPath(designPlan.getRootTask());
    	} else {
    		isDesignPlan = DtDesignPlan.isDesignPlan(lastComponent);
    	}
    	DtComponent newComp = DtModelManager.createComponent(model, null);
    	DtComponent original = path.getLastPathComponent();
    	HashMap<DtVariable, DtVariable> copiedParams = new HashMap<DtVariable, DtVariable>();
    	if (copyContents) {
    		HashSet<String> doNotCopy = new HashSet<String>();
    		// Parameters flagged with ChangeTo/doNotCopy = true, either on the metamodel or on the
    		// component, are not copied.
    		for (Variable metaParam : original.getMetaModel().getParameterList()) {
    			String viewData = ((DtVariable) metaParam).getViewData("ChangeTo", "doNotCopy");
    			if (viewData != null && viewData.equals("true")) {
    				doNotCopy.add(metaParam.getName());
    			}
    		}
    		Iterator parameterIterator = original.getParameterIterator();
    		while (parameterIterator.hasNext()) {
    			DtVariable param = (DtVariable) parameterIterator.next();
    			String viewData = param.getViewData("ChangeTo", "doNotCopy");
    			if (viewData != null && viewData.equals("true")) {
    				doNotCopy.add(param.getName());
    			}
    		}
    		// Parameters are copied before newComp gets a parent.
    		copyParameters(original, newComp, copiedParams, doNotCopy, false);
    	}
    	DtComponent parentComponent = original.getParentComponent();
    	if (parentComponent != null) {
    		parentComponent.addComponent(newComp);
    	}
    	if (copyContents) {
    		try {
    			// Flows in the parent that touch the original are recreated for newComp. The
    			// original's internal flows are recreated inside newComp, except for design plans.
    			copyMappings(parentComponent, parentComponent, original, newComp);
    			if (!isDesignPlan) {
    				copyMappings(original, newComp, original, newComp);
    			}
    		} catch (VariableException e) {
    			throw new DtModelException(e,
    					new IString(CLASS, 33448, "Failed to copy mappings to/from original component."));
    		}
    	}
    	// newComp already has its parent here, so the default name is unique among its siblings.
    	String defaultName = getDefaultName(newComp, model);
    	if (parentComponent == null) {
    		// A new root must not clash with the root or its surrogates
    		DtComponent rootComponent = original.getModelManager().getRootComponent();
    		ArrayList<String> usedNames = new ArrayList<String>();
    		usedNames.add(rootComponent.getName());
    		for (DtComponent surrogate : rootComponent.getSurrogateList()) {
    			usedNames.add(surrogate.getName());
    		}
    		int suffix = 1;
    		// At root level, the name must differ from the root and its surrogates. The prefix
    		// drops one trailing character, which assumes a one-digit suffix: Task1 gives Task2,
    		// then Task3.
    		String prefix = defaultName.substring(0, defaultName.length() - 1);
    		while (usedNames.contains(defaultName)) {
    			suffix++;
    			defaultName = prefix + suffix;
    		}
    	}
    	newComp.setName(defaultName);
    	// changeComponent removes the original only for design plans. Otherwise the original
    	// becomes a surrogate and is removed below when removeOriginal is set.
    	changeComponent(path, newComp, true, removeOriginal && isDesignPlan);
    	// A design plan's contents came over through changeComponent, so the copied parameters are
    	// mapped to the new children here.
    	if (copyContents && isDesignPlan) {
    		try {
    			Iterator componentIterator = newComp.getComponentIterator();
    			while (componentIterator.hasNext()) {
    				mapParentChildVariables(newComp, (DtComponent) componentIterator.next());
    			}
    		} catch (VariableException e) {
    			throw new DtModelException(e,
    					new IString(CLASS, 51763, "Failed to map copied variables from \"{0}\" to Analysis.",
    					defaultName));
    		}
    	}
    	if (!copiedParams.isEmpty()) {
    		copyVisuals(original, newComp, copiedParams);
    	}
    	if (removeOriginal) {
    		if (parentComponent != null) {
    			parentComponent.removeComponent(original);
    		} else {
    			((DtComponentImpl) newComp).removeSurrogate(original);
    		}
    	}
    	return newComp;
    }

    /**
     * Flows of flowOwner that touch a parameter of original are recreated in newFlowOwner, against
     * the replacement's parameter at the same path and with the same indexes. A parameter that
     * wasn't copied drops its flow. New flows are collected and added after the loop rather than
     * during iteration.
     */
    private static void copyMappings(DtComponent flowOwner, DtComponent newFlowOwner, DtComponent original,
    		DtComponent replacement) throws DtModelException, VariableException {
    	if (flowOwner == null) {
    		return;
    	}
    	Iterator dataFlowIterator = flowOwner.getDataFlowIterator();
    	ArrayList<DtDataFlow> newFlows = new ArrayList<DtDataFlow>();
    	while (dataFlowIterator.hasNext()) {
    		DtDataFlow flow = (DtDataFlow) dataFlowIterator.next();
    		DtVariable to = flow.getTo();
    		// The target end is checked first, so a flow with both ends on original is redirected
    		// on its target end only.
    		if (to.getParentComponent() == original) {
    			String[] segments = VariableUtil.getVariablePathAsStringArray(to);
    			DtVariable replacementVar = null;
    			try {
    				replacementVar = (DtVariable) VariableUtil.resolveMemberPath(replacement.getParameter(segments[0]),
    						segments);
    			} catch (DtElementNotFoundException e) {
    				// Parameter wasn't copied
    			}
    			if (replacementVar != null) {
    				newFlows.add(DtModelManager.createDataFlow(flow.getFrom(), replacementVar,
    						flow.getFromReference().getIndexes(), flow.getToReference().getIndexes()));
    			}
    			continue;
    		}
    		DtVariable from = flow.getFrom();
    		if (from.getParentComponent() == original) {
    			String[] segments = VariableUtil.getVariablePathAsStringArray(from);
    			DtVariable replacementVar = null;
    			try {
    				replacementVar = (DtVariable) VariableUtil.resolveMemberPath(replacement.getParameter(segments[0]),
    						segments);
    			} catch (DtElementNotFoundException e) {
    				// Parameter wasn't copied
    			}
    			if (replacementVar != null) {
    				newFlows.add(DtModelManager.createDataFlow(replacementVar, flow.getTo(),
    						flow.getFromReference().getIndexes(), flow.getToReference().getIndexes()));
    			}
    		}
    	}
    	for (DtDataFlow flow : newFlows) {
    		newFlowOwner.addDataFlow(flow);
    	}
    }

    /**
     * Returns the license features used by the model.
     * 
     * @param manager the model manager
     * @return the feature names, always including the base feature
     * @throws DtLicenseException
     */
    public static Collection<String> getUniqueFeatureList(DtModelManager manager) throws DtLicenseException {
    	// The base feature is always included, even for a null manager or an empty model. Any
    	// failure other than a DtLicenseException is wrapped in one.
    	HashSet<String> features = new HashSet<String>();
    	try {
    		if (manager != null) {
    			DtComponent rootComponent = manager.getRootComponent();
    			if (rootComponent != null) {
    				addComponentFeature(rootComponent, features);
    			}
    		}
    	} catch (DtLicenseException e) {
    		throw e;
    	} catch (Throwable e) {
    		throw new DtLicenseException(e,
    				new IString(CLASS, 41718, "Error getting license information for the model."));
    	}
    	features.add(BASE_FEATURE_NAME);
    	return features;
    }

    private static void addComponentFeature(DtComponent component, Collection<String> features)
    		throws DtLicenseException, DtModelException {
    	if (component == null) {
    		return;
    	}
    	try {
    		String feature = component.getMetaModel().getFeature();
    		if (feature != null) {
    			features.add(feature);
    		}
    		for (DtPlugin plugin : component.getPluginList()) {
    			addPluginFeature(plugin, features);
    		}
    		DtApproximation activeApproximation = component.getActiveApproximation();
    		if (activeApproximation != null) {
    			addPluginFeature(activeApproximation.getTechniquePlugin(), features);
    		}
    		// Only workflow-reached children of a process contribute, together with the subflow
    		// approximation's plug-ins. Processes return before the reference check below.
    		if (component.isInstanceOf("com.elranex.system.component.Process")) {
    			DtComponent[] children = orderChildComponentsByWorkflow(component, false);
    			if (children != null) {
    				for (DtComponent child : children) {
    					addComponentFeature(child, features);
    				}
    			}
    			DtApproximation activeSubflowApproximation = component.getActiveSubflowApproximation();
    			if (activeSubflowApproximation != null) {
    				addPluginFeature(activeSubflowApproximation.getTechniquePlugin(), features);
    			}
    			return;
    		}
    		if (component.isReference()) {
    			try {
    				ReferenceLocation referenceLocation = component.getReferenceLocation();
    				if (referenceLocation != null) {
    					// Reference type 1 with a nonzero library fetch mode, and reference type
    					// 3, contribute nothing beyond the reference's own features.
    					int type = referenceLocation.getType();
    					if (type == 1) {
    						if (referenceLocation.getLibraryFetchMode() != 0) {
    							return;
    						}
    					} else if (type == 3) {
    						return;
    					}
    				}
    				// Other references contribute the features of the model they point to; a
    				// reference that can't be resolved adds nothing.
    				addComponentFeature(component.getReferenceRoot(), features);
    			} catch (DtModelException e) {
    				// Unresolvable references contribute no features
    			}
    		}
    	} catch (DtLicenseException e) {
    		throw e;
    	} catch (Throwable e) {
    		throw new DtLicenseException(e,
    				new IString(CLASS, 71971,
    				"Failed to get license information for component \"{0}\" of type \"{1}\" version {2}.",
    				component.getName(), component.getMetaModel().getName(),
    				component.getMetaModel().getVersion().toString()));
    	}
    }

    private static void addPluginFeature(DtPlugin plugin, Collection<String> features) throws DtModelException {
    	if (plugin != null) {
    		String feature = plugin.getMetaModel().getFeature();
    		if (feature != null) {
    			features.add(feature);
    		}
    		for (DtPlugin child : plugin.getPluginList()) {
    			addPluginFeature(child, features);
    		}
    	}
    }

    /**
     * Returns the component and all of its descendants.
     * 
     * @param component the top component
     * @return the components, parents before children
     * @throws DtModelException
     */
    public static ArrayList<DtComponent> getComponentList(DtComponent component) throws DtModelException {
    	// The list is in pre-order: each component comes before its children, depth first.
    	ArrayList<DtComponent> components = new ArrayList<DtComponent>();
    	traverseComponents(component, components);
    	return components;
    }

    private static void traverseComponents(DtComponent component, ArrayList<DtComponent> components)
    		throws DtModelException {
    	components.add(component);
    	for (DtComponent child : component.getComponentList()) {
    		traverseComponents(child, components);
    	}
    }

    /**
     * Replaces the properties of an approximation's technique plug-in with the updated data.
     * 
     * @param manager the model manager holding the approximation
     * @param info the approximation update data
     * @throws DtModelException
     */
    public static void updateApproximation(DtModelManager manager, ApproxUpdateInfo info) throws DtModelException {
    	if (info.getApproxId() == null) {
    		throw new DtModelException(new IString(CLASS, 44632, "No approximation ID in approximation update data."));
    	}
    	DtApproximation approximation;
    	try {
    		// An element of the wrong type is reported as a model exception.
    		approximation = (DtApproximation) manager.getModelElement(info.getApproxId());
    	} catch (ClassCastException e) {
    		throw new DtModelException(new IString(CLASS, 95457, "Model element is not an approximation as expected."));
    	}
    	DtPlugin techniquePlugin = approximation.getTechniquePlugin();
    	if (techniquePlugin == null) {
    		throw new DtModelException(new IString(CLASS, 67198,
    				"Failed to update approximation, no approximation plug-in was found for approximation \"{0}\".",
    				approximation.getDisplayName()));
    	}
    	ArrayList propertyList = new ArrayList();
    	try {
    		Iterator iterator = info.getApproxData().getIterator();
    		while (iterator.hasNext()) {
    			Variable variable = (Variable) iterator.next();
    			Variable runtimeVariable;
    			// DtVariables are replaced by their runtime form, and other variables are cloned
    			// with their IDs. The plug-in's whole property list is then replaced at once.
    			if (variable instanceof DtVariable) {
    				runtimeVariable = ((DtVariable) variable).getRuntimeVariable();
    			} else {
    				runtimeVariable = cloneVariableAndID(variable);
    			}
    			propertyList.add(DtModelManager.createVariable(runtimeVariable));
    		}
    	} catch (CloneNotSupportedException e) {
    		throw new DtModelVariableException(e);
    	} catch (VariableException e) {
    		throw new DtModelVariableException(e);
    	}
    	((DtExecutableImpl) techniquePlugin).replacePropertyList(propertyList);
    }

    /**
     * Creates a copy of the plug-in with its properties (including tags) and sub plug-ins.
     * 
     * @param plugin the plug-in to copy
     * @return the copy
     * @throws IException
     */
    public static DtPlugin copyPlugin(DtPlugin plugin) throws IException {
    	// Properties are copied with their tags, and sub plug-ins are copied recursively.
    	DtPlugin copy = DtModelManager.createBarePlugin(plugin.getMetaModel(), plugin.getName());
    	for (DtVariable property : plugin.getPropertyList()) {
    		try {
    			copy.addProperty(cloneVariableAndTag(property));
    		} catch (CloneNotSupportedException e) {
    			throw new IException(e,
    					new IString(CLASS, 15142, "Unable to copy property \"{0}\" while copying plug-in \"{1}\".",
    					property.getName(), plugin.getName()));
    		}
    	}
    	Iterator pluginIterator = plugin.getPluginIterator();
    	while (pluginIterator.hasNext()) {
    		copy.addPlugin(copyPlugin((DtPlugin) pluginIterator.next()));
    	}
    	return copy;
    }

    /**
     * Estimates the total number of component runs for the component and its workflow.
     * 
     * @param component the top component
     * @param excludeComponents components whose own runs are not counted, may be <code>null</code>
     * @return the estimated number of runs, at most {@link #MAX_RUNS_DISPLAY}
     * @throws DtModelException
     */
    public static int getEstimatedTotalRuns(DtComponent component, Collection<DtComponent> excludeComponents)
    		throws DtModelException {
    	try {
    		EstimateTotalRuns estimate = new EstimateTotalRuns(excludeComponents);
    		estimate.traverse(component);
    		return estimate.getTotalRuns();
    	} catch (DtModelException e) {
    		throw e;
    	} catch (Throwable e) {
    		throw new DtModelException(e, new IString(CLASS, 49428, "Failed to estimate number of runs."));
    	}
    }

    /**
     * The stack holds how often the current subflow runs, and each visited component adds the top
     * value to the total. For example, a top component with an estimated subflow run count of 10
     * adds 1 itself and makes each child add 10. A child with its own count of 5 then makes each
     * grandchild add 50.
     */
    private static class EstimateTotalRuns extends ApplyToModelHierarchy {
    	private Collection<DtComponent> excludeComponents = null;
    	private int totalRuns = 0;
    	// Number of times the current subflow is expected to run
    	private Stack<Integer> subflowMultiplier = new Stack<Integer>();

    	public EstimateTotalRuns(Collection<DtComponent> excludeComponents) {
    		// Library models, every path to a submodel root, and only workflow children are
    		// visited.
    		doTraverseLibraryModels();
    		doVisitEveryPathToSubModelRoot();
    		doVisitOnlyWorkflowChildren();
    		this.excludeComponents = excludeComponents;
    		subflowMultiplier.push(IntegerFactory.create(1));
    	}

    	public int getTotalRuns() {
    		return totalRuns;
    	}

    	protected boolean preRecursionAction(DtComponent component) throws DtModelException, VariableException {
    		// A component whose isExecutable property is false adds nothing, and its whole subtree
    		// is skipped.
    		if (component.hasProperty("isExecutable")
    				&& !((DtScalarVariable) component.getProperty("isExecutable")).getValueObj().getAsBoolean()) {
    			return false;
    		}
    		int multiplier = subflowMultiplier.peek().intValue();
    		if (excludeComponents == null || !excludeComponents.contains(component)) {
    			totalRuns += multiplier;
    			// The sum is capped at MAX_RUNS_DISPLAY, and a negative value from int overflow is
    			// capped to the same limit.
    			if (totalRuns < 0 || totalRuns > MAX_RUNS_DISPLAY) {
    				totalRuns = MAX_RUNS_DISPLAY;
    			}
    		}
    		DtApproximation activeSubflowApproximation = component.getActiveSubflowApproximation();
    		// An Exploration whose strategy is ApproxLoop or PointerStrategy ignores its subflow
    		// approximation.
    		if (component.getMetaModel().isOfType("com.elranex.component.Exploration")
    				&& component.hasPlugin("Exploration Strategy")) {
    			if (component.getPlugin("Exploration Strategy").getMetaModel()
    					.isOfType("com.elranex.plugin.exploration.ApproxLoop")) {
    				activeSubflowApproximation = null;
    			} else if (component.getPlugin("Exploration Strategy").getMetaModel()
    					.isOfType("com.elranex.plugin.exploration.PointerStrategy")) {
    				activeSubflowApproximation = null;
    			}
    		}
    		int childRuns;
    		// An initialized approximation means the subtree is not counted. An uninitialized
    		// subflow approximation runs the children its initialization count of times, without
    		// multiplying by the outer count.
    		if (activeSubflowApproximation != null) {
    			if (activeSubflowApproximation.isInitialized()) {
    				return false;
    			}
    			childRuns = activeSubflowApproximation.getNumberOfInitializeRuns();
    		} else {
    			DtApproximation activeApproximation = component.getActiveApproximation();
    			if (activeApproximation != null) {
    				if (activeApproximation.isInitialized()) {
    					return false;
    				}
    				// An uninitialized own approximation adds its initialization runs to the total
    				// and replaces the multiplier passed to the children.
    				int initializeRuns = activeApproximation.getNumberOfInitializeRuns();
    				multiplier = initializeRuns;
    				totalRuns += initializeRuns;
    				if (totalRuns < 0 || totalRuns > MAX_RUNS_DISPLAY) {
    					totalRuns = MAX_RUNS_DISPLAY;
    				}
    			}
    			childRuns = multiplier * component.getEstimatedSubflowRuns();
    		}
    		// The product can overflow to a negative value, which is capped like a value that is
    		// too large.
    		if (childRuns < 0 || childRuns > MAX_RUNS_DISPLAY) {
    			childRuns = MAX_RUNS_DISPLAY;
    		}
    		subflowMultiplier.push(IntegerFactory.create(childRuns));
    		return true;
    	}

    	protected void postRecursionAction(DtComponent component) throws DtModelException, VariableException {
    		subflowMultiplier.pop();
    	}
    }

    /**
     * Checks whether the model or any component in its workflow has an enabled customization script.
     * 
     * @param manager the model manager
     * @return <code>true</code> if the model must be customized
     * @throws DtModelException
     * @throws VariableException
     */
    public static boolean mustCustomizeModel(DtModelManager manager) throws DtModelException, VariableException {
    	TestMustCustomize test = new TestMustCustomize();
    	test.traverse(manager);
    	return test.mustCustomize;
    }

    private static class TestMustCustomize extends ApplyToModelHierarchy {
    	public boolean mustCustomize = false;

    	public TestMustCustomize() {
    		doVisitOnlyWorkflowChildren();
    	}

    	@Override
    	public void traverse(DtModelManager manager) throws DtModelException, VariableException {
    		// The model's own script is checked first; an enabled one ends the search before any
    		// component is visited.
    		ModelScript customizationScript = manager.getCustomizationScript();
    		if (customizationScript != null) {
    			mustCustomize = customizationScript.isEnabled();
    		}
    		if (!mustCustomize) {
    			super.traverse(manager);
    		}
    	}

    	protected boolean preRecursionAction(DtComponent component) throws DtModelException, VariableException {
    		if (!mustCustomize) {
    			ModelScript customizationScript = component.getCustomizationScript();
    			if (customizationScript != null) {
    				mustCustomize = customizationScript.isEnabled();
    			}
    		}
    		// Returning false stops the descent once an enabled script is found.
    		return !mustCustomize;
    	}

    	protected void postRecursionAction(DtComponent component) {}
    }
    
	/**
	 * Returns <code>true</code> if the two variables have the same path and structure, and
	 * matching members, type or dimensionality.
	 *
	 * @param leftSib the first variable to be tested
	 * @param rightSib the second variable to be tested
	 * @return <code>true</code> if the two variables match.
	 * 
	 * @iexSDK
	 */
    public static boolean variablesMatch(Variable leftSib,
			Variable rightSib) throws DtModelException, VariableException {
		// Paths and structures must be equal. Then aggregates compare members, arrays compare only
		// type and number of dimensions, and scalars compare only type. Arrays of [3][4] and
		// [10][2] match, while [3] and [3][4] don't.
		boolean matchesParent = false;	
		if (leftSib == null || rightSib == null) {
			return false;
		}
		if (VariableUtil.getVariablePathAsString(leftSib).equals(VariableUtil.getVariablePathAsString(rightSib))
			&& leftSib.getStructure() == rightSib.getStructure())
		{
			if (leftSib.getStructure() == Variable.STRUCT_AGGREGATE)
			{
				// Check members
				matchesParent = aggregatesMatch(
					(AggregateVariable) leftSib, 
					(AggregateVariable) rightSib);
	    	}
			else // Not an aggregate variable
			{
		    	if (leftSib.getType().equals(rightSib.getType())) 
		    	{
	    			if (leftSib.getStructure() == Variable.STRUCT_ARRAY)
	    			{
	    				matchesParent = arraysMatch((ArrayVariable) leftSib, (ArrayVariable) rightSib);	    				
	    			} else { // Scalar value
	    				matchesParent = true;
	    			}
	    		}
			}
		}
	
		return matchesParent;
	}
	
	/**
	 * Method to compare two aggregate variables.  They match if they have the same member
	 * names and all members match.
	 * 
	 * @param a the first aggregate variable to check
	 * @param b the second aggregate variable to check
	 * @return returns <code>true</code> if the two aggregates match.
	 * @throws DtModelException 
	 * @throws VariableException 
	 * 
	 * @iexSDK
	 */
	public static boolean aggregatesMatch (AggregateVariable a, AggregateVariable b)
	throws DtModelException, VariableException {
		boolean matches = true;

		// Members are compared through variablesMatch, which requires equal paths as well. Equal
		// counts, plus every name of a being found in b, mean both have the same names.
		Collection names1 = a.getNameList();
		Collection names2 = b.getNameList();
		
		if (names1.size() != names2.size()) {
			matches = false;
		} else {
			Iterator names1Iterator = names1.iterator();
			while (names1Iterator.hasNext() && matches == true)
			{
				String var = (String)names1Iterator.next();
				if (var == null) {
					continue;
				}
				if (!b.hasMember(var)) {
					return false;
				}
				Variable left = a.getMember(var);
				Variable right = b.getMember(var);
				
				if (left != null && right != null) {
		        	if (!variablesMatch(left, right)) {
			    		matches = false;
			    	}
				} else {
					matches = false;
				}
			}							
		}
		
		return matches;
	}


	/**
	 * Method to compare two array variables.  They match if they have the same number of
	 * dimensions; the dimension sizes may differ.
	 * 
	 * @param a the first array variable to check
	 * @param b the second array variable to check
	 * @return returns <code>true</code> if the two arrays have the same dimensionality.
	 * 
	 * @iexSDK
	 */
	public static boolean arraysMatch (ArrayVariable a, ArrayVariable b)
	throws DtModelException, VariableException {
		boolean matches = true;
		
		int[] aDims = a.getDimSize();
		int[] bDims = b.getDimSize();
		
		// Two null dimension arrays match, but a null one against a non-null one doesn't. Sizes
		// are ignored; only the number of dimensions counts.
		if (aDims != null) {
			if (bDims != null) {
				if (aDims.length != bDims.length) {
					matches = false;
				}				
			} else {
				matches = false;
			}
		} else {
			if (bDims != null) {
				matches = false;				
			}
		}
	
		return matches;
	}
    
    /**
     * This method will copy the parameter to the parent of its component and map it there.
     * 
     * @param selected the DtVariable to copy. 
     * @return the matching or newly created parameter of the parent, or <code>null</code>
	 * @throws DtModelException 
	 * @throws VariableException 
	 * @throws CloneNotSupportedException
	 * 
	 * @iexSDK
     */
    public static DtVariable copyParameterToParent(DtVariable selected)
	    throws DtModelException, VariableException, CloneNotSupportedException
	{
    	return copyParameterToParent(selected, false);
	}
    
    
    public static DtVariable copyParameterToParent(DtVariable selected, boolean forceChildOfParent)
	    throws DtModelException, VariableException, CloneNotSupportedException
	{
    	return copyParameterToParent(selected, forceChildOfParent, false);
	}

    
    public static DtVariable copyParameterToParent(DtVariable selected, boolean forceChildOfParent, boolean forceFile)
	    throws DtModelException, VariableException, CloneNotSupportedException
	{
    	DtVariable var = selected;
    	DtVariable copyAsNewParamVar = null;
        // Aggregate members are skipped with null unless forceChildOfParent is set.
        if ( !forceChildOfParent && var.getParentVariable() != null) {
            /**
             * If the parent is an aggregate, a new parameter
             * will not be created.  Exit...
             */
        	return copyAsNewParamVar;
        }
        
    	DtComponent child = var.getParentComponent();
    	DtComponent parent = null;
    	
    	if (child != null) {
    		parent = child.getParentComponent();
    		if (parent == null) {
    			return copyAsNewParamVar;
    		}
    	} else {
    		return copyAsNewParamVar;
    	}
    	
    	String varDatatype = var.getType();
		if (varDatatype == null) {
			varDatatype = "";
		}
		// File variables are copied only with forceFile, and a null type is treated as empty.
		if (varDatatype.equals("com.elranex.datatype.File") && !forceFile) {
			return copyAsNewParamVar;
		}

		/**
		 * Get the string pathname of the selected variable and test
		 * if it exists in the parent.  If it does and matches, then use that object
		 * instead of creating a new one.
		 */
		String pathname = VariableUtil.getVariablePathAsString(selected);
    	
    	try {
    		// findVariable throws VarElementNotFoundException when the path is absent in the
    		// parent, which leads to a plain copy below.
    		copyAsNewParamVar = (DtVariable) VariableUtil.findVariable(parent, pathname);
    		boolean sametype = false;
    		// An existing parameter is reused if it has the same structure and either matching
    		// members (for aggregates) or the same type. Array sizes are not compared.
    		if (copyAsNewParamVar.getStructure() == var.getStructure())
    		{
    			if (copyAsNewParamVar.getStructure() == Variable.STRUCT_AGGREGATE)
    			{
    				sametype = aggregatesMatch((DtAggregateVariable) copyAsNewParamVar, (DtAggregateVariable) var);
    			} else {
    				String ntype = copyAsNewParamVar.getType();
    				sametype = ntype != null && ntype.equals(varDatatype);
    			}
    		}
    		
    		if (sametype) {
    			// Parameter with identical values has been found - so use it
                if (!DtUtils.mappingExists(var, copyAsNewParamVar, parent, false)) {
                	DtUtils.createDataMapping(copyAsNewParamVar, var, parent);
                }
    			return copyAsNewParamVar;
    		}
    		// A different parameter already sits at that path, so a copy is made with nameConflict
    		// set, under a unique name.
    		return cloneAndMapVariableToParent(var, true, parent);
    	} catch (VarElementNotFoundException e) {
    		// Element was not found, which is to be expected
    		return cloneAndMapVariableToParent(var, false, parent);
    	}
	} 
    
    /**
     * This method will propagate a parameter of a child component up to the given ancestor,
     * copying it to each component on the path (including through submodel references).
     * 
     * @param componentAncestor the ancestor which the parameter will be copied to
     * @param subflowParameter the DT variable to propagate.
     * @param includeDirectParents whether members of aggregates may be propagated
     * @param forceFile force FILE variable propagation 
     * @return the propagated parameter of the ancestor, or <code>null</code>
	 * @throws DtModelException 
	 * @throws VariableException 
	 * @throws CloneNotSupportedException
	 * 
	 * @iexSDK
     */
	public static DtVariable propagateChildParameterToParent(
			DtComponent componentAncestor,
			DtVariable subflowParameter,
			boolean includeDirectParents,
			boolean forceFile
	) throws DtModelException, VariableException, CloneNotSupportedException {
		if (!includeDirectParents && subflowParameter.getParentVariable() != null) {
			// Don't create new parameter for children
			return null;
		}
		
		DtComponent child = subflowParameter.getParentComponent();
		if (child == null) {
			return null;
		}

		ArrayList<DtComponent> crumbs = new ArrayList<DtComponent>();
		// crumbs runs from the owner's parent up to the ancestor, crossing from each submodel root
		// to a reference to it.
		constructComponentPathBetweenComponents(subflowParameter.getParentComponent(), componentAncestor, crumbs);
		if (crumbs.size() == 0) {
			return null; // No component path available
		}
		
		DtVariable referencedVariable = subflowParameter;
		DtComponent referencedComponent = child;
		
		Iterator crumbIterator = crumbs.iterator();
		while (crumbIterator.hasNext()) {
			DtComponent targetComponent = (DtComponent) crumbIterator.next();
			// The reference is sent a model event so it picks up the submodel's new parameter,
			// which is then looked up at the same path.
			if (targetComponent.isReference()) {
				// Let the reference component pick up the new submodel parameter
	            DtModelEvent dme = new DtModelEvent(referencedVariable, 1);
	            dme.setParentCompForEvent(referencedComponent);
				((DtModelEventListener) targetComponent).modelChanged(dme);
				String referencedPath = VariableUtil.getVariablePathAsString(referencedVariable);
				try {
					referencedVariable = (DtVariable) VariableUtil.findVariable(targetComponent, referencedPath);
				} catch (VariableException e1) {
					referencedVariable = null;
				}
			} else {
				// Copy using the traditional method
				referencedVariable = copyParameterToParent(referencedVariable, includeDirectParents, forceFile);
			}
			// Each step must leave the parameter on that step's component; otherwise propagation
			// stops with null.
			if (referencedVariable == null || referencedVariable.getParentComponent() != targetComponent) {
				// Missing referenced variable in the propagation
				return null;
			}
			referencedComponent = targetComponent;
		}
		
		return referencedVariable;
	}
    
    /**
     * This method will construct the component path between the components, following
     * references to submodels.
     * 
     * @param sourceComponent the source component
     * @param targetComponent the target component
     * @param crumbs the list which will be populated with the components in the path; cleared if there is none
	 * @throws DtModelException 
	 * @throws VariableException 
     * 
     * @iexSDK
     */    
    private static void constructComponentPathBetweenComponents(
    		DtComponent sourceComponent,
    		DtComponent targetComponent,
    		List<DtComponent> crumbs
    )  throws DtModelException, VariableException {
    	
		// Example: for a variable in C, inside submodel root S, referenced by R inside P, the path
		// from C to P is [S, R, P]. The source component itself is not included.
		DtComponent currentComponent = sourceComponent.getParentComponent();
		DtComponent previousComponent = sourceComponent;
		while (currentComponent != null) {
			crumbs.add(currentComponent);
			// Exit the routine if we have found the target
			if (currentComponent == targetComponent) {
				return;
			}
			// Go to the next parent
			previousComponent = currentComponent;
			currentComponent = currentComponent.getParentComponent();
		}
		// The top was reached without finding the target. If that top is a submodel, each
		// reference to it is tried in turn, and the first one that leads to the target is used.
		if (previousComponent.getModelManager().getSubmodelList().contains(previousComponent))
		{
			// Continue the search from each reference to the submodel
			Iterator refItr = previousComponent.getModelManager().getReferencesToSubmodel(previousComponent).iterator();
			while (refItr.hasNext()) {
				DtComponent theRef = (DtComponent) refItr.next();
				ArrayList<DtComponent> interiorCrumbList = new ArrayList<DtComponent>();
				interiorCrumbList.add(theRef);
				constructComponentPathBetweenComponents(theRef, targetComponent, interiorCrumbList);

				if (interiorCrumbList.size() > 0) {
					crumbs.addAll(interiorCrumbList);
					return;
				} 
			}
		}
		// The list is emptied when no path exists, and callers read an empty list as failure.
		crumbs.clear(); // No path found
    }
    
	/**
	 * Returns the variables of the sibling components (children of the given component
	 * other than the variable's own component) that match the given variable.
	 * 
	 * @param subflowVar the variable to match
	 * @param parentCompVar the component whose children are searched
	 * @return the matching sibling variables, or <code>null</code> if none were found
	 * @throws DtModelException 
	 * @throws VariableException 
	 */
	private static Vector<DtVariable> getMatchingSiblingVariables(DtVariable subflowVar, 
			DtComponent parentCompVar) throws DtModelException, VariableException {
		
	    // Returns null, not an empty list, when nothing matches, when the variable's component is
	    // a surrogate, or when the parent has fewer than two children.
	    if (parentCompVar == null) {
	    	return null;
	    }

		String subflowVarPath = VariableUtil.getVariablePathAsString(subflowVar);
		DtComponent classSource = subflowVar.getParentComponent();
		if (classSource == null || classSource.getSurrogateOf() != null) {
			return null;
		}
		
	    List componentList = parentCompVar.getComponentList();
	    Vector<DtVariable> maybeVars = null;
	    if (componentList != null && componentList.size() > 1)
	    {
	        Iterator siblingIter;
        	for (siblingIter = componentList.iterator(); siblingIter.hasNext();)
            {
        		DtComponent potentialSiblingClass = (DtComponent)siblingIter.next();
        		if (potentialSiblingClass != null
        				&& potentialSiblingClass != classSource
        				&& potentialSiblingClass.getSurrogateOf() == null) {
        			try {
	        			// Siblings are matched by the variable's full path; variablesMatch then
	        			// checks the structure and the type or members.
	        			DtVariable siblingVar = (DtVariable) VariableUtil.findVariable(potentialSiblingClass, subflowVarPath);
	        			if (variablesMatch(subflowVar, siblingVar)) {
	        				if(maybeVars == null) {
	        					maybeVars = new Vector<DtVariable>();
	        				}
	    					maybeVars.addElement(siblingVar);
	        			}
        			} catch (Exception e) {
                        // Sibling has no such variable
                    }
        		}
            }
	    }
	    return maybeVars;
	}
}
