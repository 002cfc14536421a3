/*
 * Describes one component in a results tree and the variables to fetch for it: a component id, a
 * path, a sorted copy of the variable list, an optional eval type filter and a per-path single-run
 * array. The path-based constructor resolves these values from a component path and then, like the
 * explicit constructor, passes them to init. init checks for nulls and duplicates, copies and
 * sorts the list, and precomputes a hash. Equality and ordering both go through compareTo.
 * readObject rebuilds the hash after deserialization. Request variables can be grouped by id into
 * a lazily built map.
 */
package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.model.path.PathDescriptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ComponentDescriptor provides a unique identifier into a model Results Tree.
 * It provides a description of variables, index locations.
 *
 */
@SuppressWarnings( {"RawUseOfParameterizedType",
        "SerializableHasSerializationMethods", "JavaDoc"} )
public class ComponentDescriptor implements Serializable, Comparable<ComponentDescriptor> {
    /**
     * Reference to this class.
     */
    @SuppressWarnings({"StaticVariableOfConcreteClass",
            "StaticVariableMayNotBeInitialized"})
    private static final transient Class<ComponentDescriptor> CLASS = ComponentDescriptor.class;
    // The explicit serialVersionUID keeps serialized forms compatible, and readObject below
    // depends on this field layout when it rebuilds the transient hash.
    static final long serialVersionUID = 1l;
    
    private PathDescriptor pathDescriptor;
    private List<? extends VariableDescriptor> variableDescriptorList;
    private boolean[] singleRunArray;
    private int[] evalTypeFilter;
    private String componentId;
    private boolean isProcessComp;
    // Not serialized. init computes it, and readObject recomputes it with the same formula so that
    // a deserialized descriptor hashes the same as the original.
    private transient int hashCode;


    // Built lazily by getVariableDescriptorMap; null until the first call.
    private HashMap<String, Set<RequestVariableDescriptor>> requestVarDescMap;


    // Passes a null eval type filter, so the filter adds nothing to the hash, and in compareTo
    // this descriptor sorts after any descriptor that has a filter.
    public ComponentDescriptor(DtComponentPathDescriptor pathDesc, List<? extends VariableDescriptor> varList)
            throws ResultException {
        this( pathDesc, varList, null );
    }

    /**
     * Main constructor for a basic ComponentDescriptor. A
     * ComponentDescriptor pertains to one and only one component,
     * identified by the ID of the last component in the path. Note:
     * set of variables to be retrieved can differ on various components being
     * monitored.
     * @param pathDesc
     * @param varlist
     * @param evalTypeFilter
     * @exception ResultException
     */
    public ComponentDescriptor(DtComponentPathDescriptor pathDesc, List<? extends VariableDescriptor> varlist,
                               int[] evalTypeFilter ) throws ResultException
    {
        try
        {
            // Computed from the full path before the last component is null-checked, so any
            // failure here is wrapped as a ResultException by the catch below.
            boolean[] singleRunArray = FRAPIUtils.getSingleRunArray( pathDesc );
            DtComponent dtComp = pathDesc.getLastPathComponent();
            if( dtComp == null )
                throw new ResultException( new IString( CLASS, 8140,
                        "dt component path descriptor may not be empty" ));
            // The same type test as the static isProcessComponent helper further down.
            boolean isProcessComp = dtComp.isInstanceOf( "com.elranex.system.component.Process" );
            // Only the path's names are kept, stored as a plain PathDescriptor, which is the type
            // that compareTo and hashCode use.
            PathDescriptor path = new PathDescriptor( pathDesc.getNameArray() );
            init( isProcessComp, dtComp.getID(), path, varlist, evalTypeFilter, singleRunArray );
        }
        catch( ResultException t )
        {
            // Rethrown unchanged so it is not wrapped twice; any other Throwable is wrapped once
            // below.
            throw t;
        }
        catch( Throwable t )
        {
            throw new ResultException( t );
        }
    }

    /**
     * Constructor taking already resolved component information.
     * @param isProcessComp
     * @param compId
     * @param path
     * @param varlist
     * @param evalTypeFilter
     * @param singleRunArray
     * @throws ResultException
     */
    public ComponentDescriptor(boolean isProcessComp, String compId, PathDescriptor path,
                               List<? extends VariableDescriptor> varlist, int[] evalTypeFilter, boolean[] singleRunArray)
            throws ResultException {
        init( isProcessComp, compId, path, varlist, evalTypeFilter, singleRunArray );
    }


    private void init(boolean isProcessComp, String compId, PathDescriptor path,
                      List<? extends VariableDescriptor> varList, int[] evalTypeFilter, boolean[] singleRunArray)
            throws ResultException {
        try {
            if(compId == null)
                throw new ResultException( new IString( CLASS, 62726, "component ID cannot be null" ));

            // Stored as given without copying, so getSingleRunArray hands back the caller's own
            // array.
            this.singleRunArray = singleRunArray;
            pathDescriptor = path;
            componentId = compId;
            this.isProcessComp = isProcessComp;

            if (varList == null) {
                throw new ResultException(new IString(CLASS, 95970,
                        "variable descriptor list cannot be null" ));
            }
            // Copies the list so that later changes to the caller's list do not reach this
            // descriptor. The getter still returns this internal copy, which the caller could then
            // change.
            variableDescriptorList = new ArrayList<VariableDescriptor>( varList ); // we don't want
            // clients
            // to be able to change our stored values!!!
            this.evalTypeFilter = evalTypeFilter;
            //Now we know nothing is null, we can create the hash
            hashCode = path.hashCode() + compId.hashCode();
            // Arrays.hashCode works element by element, which agrees with the element-wise filter
            // comparison in compareTo.
            if (evalTypeFilter != null)
	            hashCode += Arrays.hashCode(evalTypeFilter);

            // Duplicates are found through the descriptors' own equals and hashCode. For example,
            // the list [a, b, a] passes a and b and then throws on the third element.
            HashSet uniqueVars = new HashSet();
            for (int i = 0, end = varList.size(); i < end; i++) {
                VariableDescriptor currentVariable = varList.get(i);
                if(uniqueVars.contains( currentVariable ))
                {
                    throw new ResultException(new IString(CLASS, 19222,
                            "duplicate variable descriptor in request: {0}",
                            currentVariable.toString()));
                }
                uniqueVars.add( currentVariable );
                // The hash is a sum, so it does not depend on element order. It therefore stays
                // valid after the sort below and equals the value readObject recomputes from the
                // sorted list.
                hashCode += varList.get(i).hashCode();
            }
            // Sorting gives compareTo a stable order for its position-by-position comparison.
            FRAPIUtils.sortUsingMetaData(variableDescriptorList);
        }
		catch(Throwable e)
		{
			// The ResultExceptions thrown above for a null id, a null list or a duplicate are
			// caught here as well. Callers therefore get a ResultException whose cause is the
			// original one.
			throw new ResultException(e);
		}

	}

    /**
     * Returns a String that represents the value of this object.
     * @return a string representation of the receiver
     */
    public String toString()
    {
        StringBuffer rb = new StringBuffer();
        rb.append("ComponentDescriptor\n");
        rb.append("\t");
        rb.append("\tPath = " + pathDescriptor).append( "\n" );
        rb.append("\tCompId = " + componentId).append( "\n" );
        rb.append("\tisProcess = " + isProcessComp).append( "\n" );
        rb.append("\t");
        if (variableDescriptorList != null)
        {
            if( variableDescriptorList.size() == 0 )
                rb.append("Empty VarList\n");
            else
            {
                rb.append("The VarList contains [" +variableDescriptorList.size() + "] vars\n");
                VariableDescriptor varDesc;

                for (int i = 0;i < variableDescriptorList.size();i++)
                {
                    varDesc = variableDescriptorList.get(i);
                    rb.append("\t\t").append( varDesc.toString() ).append( "\n" );
                }
            }
        }
        else
            rb.append("Null VarList\n");

        return(rb.toString());
    }





    // Returns the internal sorted list itself, not a copy.
    public List<? extends VariableDescriptor> getVariableDescriptorList()  throws ResultException {
        return variableDescriptorList;
    }

    public PathDescriptor getPathDescriptor() throws ResultException {
        return pathDescriptor;
    }

    // Returns the same stored array as getEvalTypeFilter.
    public int[] getRunTypeFilter() throws ResultException {
        return evalTypeFilter;
    }

    public int[] getEvalTypeFilter()  throws ResultException {
        return evalTypeFilter;
    }

    public boolean isProcessComponent()  throws ResultException {
        return this.isProcessComp;
    }


    public String getComponentId() throws ResultException {
        return componentId;
    }

    // The map is built on the first call and then cached, because the variable list does not
    // change after construction. Descriptors that are not RequestVariableDescriptor are skipped,
    // and several descriptors that share an id go into the same set.
    public HashMap<String, Set<RequestVariableDescriptor>> getVariableDescriptorMap() throws ResultException {
        if( requestVarDescMap == null )
        {
            // create the variable descriptor map
            requestVarDescMap = new HashMap<String, Set<RequestVariableDescriptor>>( variableDescriptorList.size() );

            for( VariableDescriptor variableDescriptor : variableDescriptorList ) {
                // only handle request variables
                if( variableDescriptor instanceof RequestVariableDescriptor ) {
                    RequestVariableDescriptor requestVariableDescriptor = (RequestVariableDescriptor) variableDescriptor;
                    // get the id for this variable descriptor
                    String id = requestVariableDescriptor.getId();
                    // get the set of variables for this id
                    Set<RequestVariableDescriptor> variablesSet = requestVarDescMap.get(id);
                    // if no set has been constructed yet create and add it
                    if( variablesSet == null ) {
                        variablesSet = new HashSet<RequestVariableDescriptor>();
                        requestVarDescMap.put( id, variablesSet );
                    }
                    // add the variable descriptor
                    variablesSet.add( requestVariableDescriptor );
                }
            }
        }
        return( requestVarDescMap );
    }

    /**
     * Returns the variable descriptor for a particular id.
     * @param id id of the variable to retrieve
     * @return variable descriptor that has the given id or null if not in this ComponentDescriptor
     * @throws ResultException
     */
    public ModelVariableDescriptor getVariableDescriptor(String id) throws ResultException {
        // A linear scan that returns the first descriptor whose id matches, or null. Each element
        // visited is cast to ModelVariableDescriptor before its id is checked, so an element of
        // another type before the match throws ClassCastException.
        int size = variableDescriptorList.size();
        ModelVariableDescriptor varDesc = null;
        for(int i = 0; i < size; i++) {
            ModelVariableDescriptor tempDesc = (ModelVariableDescriptor) variableDescriptorList.get(i);
            if( tempDesc.getId().equals(id) ) {
                varDesc = tempDesc;
                break;
            }
        }
        return(varDesc);
    }


    /**
     * Returns the hash code computed at construction.
     */
    public int hashCode() {
        return(hashCode);
    }

    /**
     * Two descriptors are equal when compareTo returns 0.
     */
    public boolean equals(Object obj) {
        // Matches hashCode: descriptors that compare equal have the same id, path, variables and
        // filter, so their summed hashes are the same.
        return(obj instanceof ComponentDescriptor && compareTo( (ComponentDescriptor)obj ) == 0);
    }

    /**
     * Compares component id, path, variable descriptors and eval type filter.
     */
    @SuppressWarnings( {"FieldAccessNotGuarded"} )
    public int compareTo(ComponentDescriptor target) {
     // make the collator only compare base letters
        Collator collator = Collator.getInstance();
        // The collator is set up here but never used in the comparison below.
        collator.setStrength( Collator.PRIMARY );
        int returnValue = 0;
        if (! (target instanceof ComponentDescriptor)) {
            throw new RuntimeException("Cannot compare ComponentRetrievalDescriptor with class " + target.getClass().getName());
        } else {
            ComponentDescriptor t = target;
            // Components are ordered first by id, then by path, then by variable count, then by
            // variables in sorted order, and last by filter. The first difference decides the
            // result.
            returnValue = this.componentId.compareTo(t.componentId);
            if (returnValue == 0) {
                returnValue = this.pathDescriptor.compareTo(t.pathDescriptor);
                if (returnValue == 0) {
                    int size = this.variableDescriptorList.size();
                    int targetSize = t.variableDescriptorList.size();
                    if (size < targetSize) {
                        // The shorter variable list sorts after the longer one. For example, 2
                        // variables against 3 gives 1.
                        returnValue = 1; // Is this correct?!
                    } else if (size > targetSize) {
                        returnValue = -1; // Is this correct?!
                    } else {
                        for (int i=0; i<size; i++) {
                            // Compares the two sorted lists position by position, which is valid
                            // here because both lists are the same size.
                            returnValue = variableDescriptorList.get(i).compareTo(t.variableDescriptorList.get(i));
                            if (returnValue != 0)
                                break;
                        }

                        if( returnValue == 0 )
                        {
                            // A descriptor with a filter sorts before one without. If both filters
                            // are null, the result stays 0.
                            if( this.evalTypeFilter != null && t.evalTypeFilter == null )
                                return -1;

                            if( this.evalTypeFilter == null && t.evalTypeFilter != null )
                                return 1;

                            if( this.evalTypeFilter != null && t.evalTypeFilter != null )
                            {
                                int len1 = this.evalTypeFilter.length;
                                int len2 = t.evalTypeFilter.length;

                                // Unlike the variable lists, the shorter filter sorts first. The
                                // filters {1,2} and {1,3} have the same length, so the first
                                // differing element decides: 2 < 3 gives -1.
                                if( len1 < len2 )
                                    return -1;

                                if( len1 > len2 )
                                    return 1;

                                for( int i = 0; i < len1; i++ )
                                {
                                    if( this.evalTypeFilter[ i ] != t.evalTypeFilter[ i ] )
                                    {
                                        if( this.evalTypeFilter[ i ] > t.evalTypeFilter[ i ] )
                                            return 1;
                                        else if( this.evalTypeFilter[ i ] < t.evalTypeFilter[ i ] )
                                            return -1;
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        return returnValue;
    }


    // Any failure during the type test, including a null component, comes back as a
    // ResultException.
    public static boolean isProcessComponent(DtComponent comp) throws ResultException {
        try {
            return(comp.isInstanceOf("com.elranex.system.component.Process"));
        } catch(Throwable e) {
            throw new ResultException(e);
        }
    }


	public boolean[] getSingleRunArray()
	{
		return singleRunArray;
	}

    // defaultReadObject skips the transient hash, so it is rebuilt here with the same formula as
    // init. Without this step the hash would be 0 and hashed collections would treat equal
    // descriptors inconsistently.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        hashCode = pathDescriptor.hashCode() + componentId.hashCode();
        if (evalTypeFilter != null)
            hashCode += Arrays.hashCode(evalTypeFilter);
        for (VariableDescriptor v : variableDescriptorList)
            hashCode += v.hashCode();
    }

}
