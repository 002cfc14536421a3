package com.elranex.sdk.vars;

import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.runtime.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Static lookup helpers for design-time and run-time parameters. Lookups swallow their own
 * failures and report them as null, false or a shorter result.
 */
public class ComponentParameterUtil {

    /**
     * Gets the specified data model variable within the search path of a particular component, variable collection, 
     * iteration component or parent component of the iteration component.  Useful for retrieving 
     * data model variables from input field strings.
     *
     * @param varName  desired variable name
     *
     * @param component component in which to look for variable
     *
     * @param varColl variable collection in which to look for variable
     *
     * @param iterComponent iteration component in which to look for variable
     *
     */

    public static DtVariable getDtParameter (String varName, DtComponent component, Collection varColl, 
        DtComponent iterComponent) {

        DtVariable dtVariable = null;

        // Search order is component, then collection, then iteration component. The first non-null
        // match wins and later sources are not consulted; null sources are skipped.
        if (dtVariable == null && component != null) {
            dtVariable = getDtParameter(varName, component);
        }
        if (dtVariable == null && varColl != null) {
            dtVariable = getDtParameter(varName, varColl);
        }
        if (dtVariable == null && iterComponent != null) {
            dtVariable = getDtParameter(varName, iterComponent);
        }
        
        return dtVariable;
    }
    
    /**
     * Gets the specified data model parameter within the search path of a particular component.  
     * Useful for retrieving data model parameter from input field strings.
     *
     * @param varName  desired variable name
     *
     * @param component component in which to look for variable
     *
     */

    public static DtVariable getDtParameter (String varName, DtComponent component) {

        DtVariable dtVariable = null;

        // Every failure, whether from building the reference or resolving it, yields null rather
        // than an exception. This includes a result that is not a DtVariable.
        try {
            VariableReference varRef = null;

            try {
                varRef = new VariableReference(component, varName);
            } catch (Exception e) {
                varRef = null;
            }
            if (varRef != null) {
                dtVariable = (DtVariable)varRef.getVariable();
            }
        } catch (Exception ignorable) {
        }
        
        return dtVariable;
    }
    
    /**
     * Gets the specified data model parameter within the search path of a particular variable collection.  
     * Useful for retrieving data model parameter from input field strings.
     *
     * @param varName  desired variable name
     *
     * @param coll     variable collection in which to look for variable
     *
     */

    public static DtVariable getDtParameter (String varName, Collection coll) {

        DtVariable dtVar = null;

        // coll must not be null. Elements that are not DtVariables, or whose path cannot be built,
        // are skipped by the catch below.
        Object[] array = coll.toArray();
        
        // Array indexes are trimmed from the requested name first, so an indexed reference is
        // compared against the whole variable's path.
        String trimName = VariableUtil.trimArrayIndexesFromName(varName);

        for (int i = 0; i < array.length; i++) {
               
            try {
                DtVariable currDtVar = (DtVariable)array[i];
                String currVarName = VariableUtil.getVariablePathAsString (currDtVar);
                             
                // Exact, case-sensitive comparison against each variable's full path; the first
                // match is returned.
                if (currVarName.equals(trimName)) {
                    dtVar = currDtVar;
                    return dtVar;
                }
            } catch (Exception e) {
            }
        }
        return dtVar;
       
    }  
    
    /**
     * Gets the specified data model parameter within the combined search path of a particular component and an
     * iteration component.  Useful for retrieving data model parameter from input field strings.
     *
     * @param varName  desired variable name
     *
     * @param component  component in which to look for variable
     *
     * @param iterComponent  iteration component in which to look for variable
     *
     */

    public static DtVariable getDtParameter (String varName, DtComponent component, DtComponent iterComponent) {
        // Passing null skips the collection step, leaving component then iteration component.
        return getDtParameter(varName, component, null, iterComponent);
    } 

    /**
     * Gets the specified data model parameter within the combined search path of a particular component and a
     * variable collection
     *
     * @param varName  desired variable name
     *
     * @param component  component in which to look for variable
     *
     * @param coll  variable collection in which to look for variable
     *
     */

    public static DtVariable getDtParameter (String varName, DtComponent component, Collection coll) {
        // Passing null skips the iteration component step.
        return getDtParameter(varName, component, coll, null);
    } 
    
    /**
     * Tells whether the specified 'varName' is a valid variable available in a component, variable collection, 
     * iteration component or a parent component of the iteration component.
     *
     * @param varName  desired variable name
     *
     * @param component component in which to look for variable
     *
     * @param varColl variable collection in which to look for variable
     *
     * @param iterComponent iteration component in which to look for variable
     *
     */
    public static boolean isDtParameter(String varName, DtComponent component, Collection varColl, DtComponent iterComponent) {
        Variable var = null;

        // A found variable is valid unless it is an array referenced with an index outside its
        // dimensions.
        var = getDtParameter(varName, component, varColl, iterComponent);
        return isParameterValid(varName, var);

    }   

    /**
     * Tells whether the specified 'paramName' is a valid parameter for a specified component.
     *
     * @param paramName  name of the parameter
     *
     * @param component  component in which to look for the parameter
     *
     */
    public static boolean isDtParameter (String paramName, DtComponent component) {
        return isDtParameter(paramName, component, null, null);
    }

    
    /**
     * Tells whether the specified 'paramName' is a valid parameter for a given variable collection
     *
     * @param paramName  name of the parameter
     *
     * @param coll  variable collection containing parameters
     *
     */
    public static boolean isDtParameter (String paramName, Collection coll) {
        return isDtParameter(paramName, null, coll, null);
    }
    
    

    /**
     * Tells whether the specified 'paramName' is a valid parameter for a specified iteration component or a parent component of the iteration component
     * Currently searches two levels for parameters: iteration component and any component containing the iteration component.
     *
     * @param paramName  name of the parameter
     *
     * @param iterComponent iteration component
     *
     * @param component component containing iteration component
     *
     */
    public static boolean isDtParameter (String paramName, DtComponent iterComponent, DtComponent component) {
        // The iteration component goes in the component slot and the containing component in the
        // iteration slot, so the iteration component is searched first.
        return isDtParameter(paramName, iterComponent, null, component);
    }   
    
    /**
     * Tells whether the specified 'paramName' is a valid parameter for a specified iteration component or a variable collection
     * Searches the iteration component first, then the variable collection.
     *
     * @param paramName  name of the parameter
     *
     * @param iterComponent iteration component
     *
     * @param coll variable collection containing parameters
     *
     */
    public static boolean isDtParameter (String paramName, DtComponent iterComponent, Collection coll) {
        // The iteration component occupies the component slot, so it is searched before the
        // collection.
        return isDtParameter(paramName, iterComponent, coll, null);
    }   
    
    
    /**
     * Gets parameter list of specified iteration component, a variable collection and a parent component
     * of the iteration component
     *
     * @param iterComponent iteration component
     *
     * @param varColl  Variable collection
     *
     * @param component component containing iteration component
     */                                                              
    public static List getDtParameterList (DtComponent iterComponent, Collection varColl, DtComponent component) {
        // Order is iteration component parameters, then the collection, then the containing
        // component, with duplicates kept. A failing getParameterList contributes nothing and does
        // not stop the other sources.
        ArrayList list = new ArrayList();
        if (iterComponent != null) {
            try {
                list.addAll( iterComponent.getParameterList() );
            } catch (Exception e) {
            }
        }
        if (varColl != null) {
            list.addAll(varColl);
        }
        if (component != null) {
            try {
                list.addAll( component.getParameterList() );
            } catch (Exception e) {
            }
        }
        
        return list;
    }

    /**
     * Gets parameter list of specified iteration component.
     *
     * @param iterComponent iteration component
     *
     */                                                              
    public static List getDtParameterList (DtComponent iterComponent) {
        return getDtParameterList(iterComponent, null, null);
    }
    

    /**
     * Gets parameter list of specified variable collection.
     *
     * @param varColl  Variable collection
     *
     */                                                              
    public static List getDtParameterList (Collection varColl) {
        return getDtParameterList(null, varColl, null);
    }

    
    /**
     * Gets parameter list of specified iteration component and a variable collection.
     *
     * @param iterComponent iteration component
     *
     * @param varColl  Variable collection
     *
     */                                                              
    public static List getDtParameterList (DtComponent iterComponent, Collection varColl) {
        return getDtParameterList(iterComponent, varColl, null);
    }
    

    /**
     * Take the specified variables and add them into the specified component.  Takes care of 
     * hierarchical variables and also takes care of the child of an aggregate as well.
     * Does not add variables if a variable with that name already exists at the first level.
     *
     * @param va --collection of DtVariables to add
     *
     * @param component -- add the variables to this comp
     *
     */
    public static void addDtParametersToComponent (Collection va, DtComponent component) {
        
        // va must not be null; the exception from toArray is not caught.
        Object[] varArray = va.toArray();

        // get the array of things to add to the component
        for (int i = 0; i < varArray.length; i++) {

            // Each element is handled on its own: a failure skips only that element. Aggregates
            // already created for it before the failure remain in the component.
            try {
                // get the variable to add
                DtVariable varToAdd = (DtVariable)(varArray[i]); 
                
                // The clone, not the caller's object, goes into the component, so the input
                // collection stays detached. The path is still read from the original.
                DtVariable clonedVarToAdd = (DtVariable)varToAdd.clone();

                
                // trim the variable path up into a name pieces array
                String varPath = VariableUtil.getVariablePathAsString(varToAdd);
                // For pieces {"a","b","c"}, the loop reuses or creates aggregate a, then member
                // aggregate b, and adds the clone inside b. An empty pieces array adds nothing.
                String[] pieces = VariableUtil.splitVariablePath (varPath);


                // get the variable mode (as an integer)
                int mode = clonedVarToAdd.getMode();



                // means this is a first level parameter
                if (pieces.length == 1) {

                    // An existing top-level parameter of the same name is kept and never replaced.
                    if (!component.hasParameter(pieces[0])) {
                        component.addParameter(clonedVarToAdd); 
                    }
                } else if (pieces.length > 1) {
                    // this is a aggregate variable
                    if (!component.hasParameter(pieces[0])) {
                        // Missing intermediate aggregates take the mode of the variable being
                        // added.
                        component.addParameter(DtModelManager.createAggregateVariable(pieces[0], Variable.ROLE_PARAMETER, mode));
                    }
                    // set the aggregate variable to this variable
                    DtAggregateVariable aggVar = 
                            (DtAggregateVariable) component.getParameter(pieces[0]);

          
                    // loop over hierarchical variables
                    // create an aggregate variable, add it to this aggVar, set
                    // this aggVar to the added aggregate
                    for (int j = 1; j < pieces.length-1; j++) {

                    
                        if (!aggVar.hasMember(pieces[j])) {
                            aggVar.addMember(DtModelManager.createAggregateVariable(pieces[j], Variable.ROLE_PARAMETER, mode));
                        }
                        aggVar = (DtAggregateVariable)aggVar.getMember(pieces[j]);
                    }
                    
                    // The leaf is attached under the clone's own name, not under the last path
                    // piece. An existing member with that name is left in place and the new one is
                    // dropped.
                    if (!aggVar.hasMember(clonedVarToAdd.getName())) {
                        aggVar.addMember(clonedVarToAdd);
                        
                    }
                }
            } catch (Exception ignorable) {
            }
        }
    }


    /** 
     * Gets specified run-time variable.
     *
     * @param varName  name of variable
     *
     * @param context  run-time context in which to look for variable
     *
     */
    public static Variable getRtParameter (String varName, Context context) { 

        Variable var = null; 
       
        try { 
           // Returns null for any failure to resolve the name in the context.
           var = (new VariableReference (context, varName)).getVariable(); 
        } catch (Exception e) { 
            var = null; 
        } 

        return var; 
    } 



    /**
     * Retrieves the names of all parameters within a component, including the full paths of aggregate members.
     *
     * @param comp   component instance to retrieve parameters from
     *
     */
    public static String[] getFullPathParameterNames (DtComponent comp) {             
        // Order is each top-level name; after an aggregate's own name come its members,
        // depth-first, e.g. "a", "a.b", "a.b.c". Structures other than scalar, array and aggregate
        // are left out. A failing entry is printed and skipped, and a failing comp yields an empty
        // array.
        ArrayList returnList = new ArrayList();
        try {            
            List parameterList = comp.getParameterList();
            for( int ii=0; ii<parameterList.size(); ii++ ) {
                try {
                    Variable var = (Variable)parameterList.get(ii);
                    if (var.getStructure() == VariableStructure.SCALAR) {
                        returnList.add( var.getName() );
                    } else if (var.getStructure() == VariableStructure.ARRAY) {
                        returnList.add( var.getName() );
                    } else if (var.getStructure() == VariableStructure.AGGREGATE) {
                        // The prefix carries the trailing dot, so members come back as "a.b"
                        // rather than "ab".
                        Vector aggregateParametersVector = getAggregateFullPathParameterNames((DtAggregateVariable) var, var.getName()+".");
                        returnList.add( var.getName() );
                        for ( int j=0; j < aggregateParametersVector.size(); j++ ) {
                            returnList.add( (aggregateParametersVector.elementAt(j)).toString() );
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (String[]) returnList.toArray( new String[returnList.size()] );
    }
    
    
    /**
     * Helper method to retrieve parameter names within aggregate variables.
     * 
     */
    private static Vector getAggregateFullPathParameterNames (DtAggregateVariable aggVar, String varName) {
        
        // Initial capacity 0, growing by one element at a time.
        Vector aggregateParameterNames = new Vector(0,1);
        
        try {
            List aggregateMemberList = aggVar.getMemberList();
            for (int i=0; i<aggregateMemberList.size(); i++) {
                try {
                    Variable aggMemberVar = (Variable)aggregateMemberList.get(i);
                    
                    if (aggMemberVar.getStructure() == VariableStructure.SCALAR) {
                        aggregateParameterNames.addElement( varName+aggMemberVar.getName() );
                    } else if (aggMemberVar.getStructure() == VariableStructure.ARRAY) {
                        aggregateParameterNames.addElement (varName+aggMemberVar.getName() );
                    } else if (aggMemberVar.getStructure() == VariableStructure.AGGREGATE) {
                        Vector subAggregateParametersVector = getAggregateFullPathParameterNames((DtAggregateVariable)aggMemberVar, varName+aggMemberVar.getName()+".");         
                        // The nested aggregate's own name is added before its members, even though
                        // the members were collected first.
                        aggregateParameterNames.addElement( varName+aggMemberVar.getName() );  // to include the aggregate itself.
                        
                        for ( int j=0; j < subAggregateParametersVector.size(); j++ ) {
                            aggregateParameterNames.addElement( (subAggregateParametersVector.elementAt(j)).toString() );
                        }
                    } 
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return aggregateParameterNames;
    }
    
    
    /**
     * Helper method for isDtParameter.
     * 
     */
    private static boolean isParameterValid (String varName, Variable testVar) {
        
        boolean valid = false;
                    
        try {
                        
            // A name that was not found is invalid. Arrays named with '[' get a bound check. Any
            // other found variable counts as valid, including an array named without indexes or an
            // aggregate.
            if (testVar == null) {
                valid = false;

            } else if (testVar.getStructure() == VariableStructure.ARRAY && varName.indexOf("[") != -1) {
                String[] varNamePieces = VariableUtil.splitVariablePath(varName);
                
                int[] indexes = VariableUtil.extractArrayIndexes(varNamePieces);
                ArrayVariable subVar = (ArrayVariable)testVar;

                valid = (isArrayElementValid(indexes, subVar));

            } else {
                valid = true;
            }
        } catch (Exception e) {
            // Any failure while extracting or checking indexes counts as invalid.
            e.printStackTrace();
            valid = false;
        }
                               
        return valid;
       
    }  
    
    /**
     * Helper method for isParameterValid.
     * 
     */
    private static boolean isArrayElementValid (int[] indexes, ArrayVariable arrayVar) { 

        boolean isValid = false;

        try {
            int[] dims = arrayVar.getDimList();
            try {
                isValid = true;
                // Each given index must be below the matching dimension size: dims {3,4} accept
                // [2][3] and reject [3][0]. More indexes than dimensions run past dims and end in
                // the catch as invalid. Fewer indexes check only the leading dimensions.
                for(int i=0; i<indexes.length;i++) {
                    //Check if the index is beyond   Array Range
                    if (dims[i] <= indexes[i]) {

                        isValid = false;
                        break;
                    }
                }
            } catch (Exception e) {
                isValid = false;
            } 
        } catch (Exception e) {
            isValid = false;
        }
        return isValid;
    }
    
}
