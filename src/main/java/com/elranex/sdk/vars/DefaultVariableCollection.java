package com.elranex.sdk.vars;

import com.elranex.common.i18n.IString;
import com.elranex.system.sdk.model.ArrayVariableImpl;
import com.elranex.system.sdk.model.DeepVarIterator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** 
 * <code>VariableCollection</code> reference implementation.
 */
public class DefaultVariableCollection implements VariableCollection,Serializable {
    /** Serial version ID */
    static final long serialVersionUID = 1;

    /** class */
    private static final transient Class CLASS = DefaultVariableCollection.class;

    /** Map from ID string to variable. */
    private transient HashMap idVarMap = null;

    /** The common prefix of all variable IDs in this list. */
    private transient String tagExecID = null;

    /** The list of variables. */
    private ArrayList list = null;

    /**
     * Instantiates an empty <code>DefaultVariableCollection</code> with the
     * specified initial capacity.
     * @param capacity initial capacity of collection.
     */
    public DefaultVariableCollection(int capacity) {
        // A negative capacity throws IllegalArgumentException from ArrayList.
        list = new ArrayList(capacity);
    }

    /**
     * Instantiates an empty <code>DefaultVariableCollection</code> with default
     * initial capacity.
     */
    public DefaultVariableCollection() {
        list = new ArrayList();
    }

    /**
     * Instantiate a <code>DefaultVariableCollection</code> containing the
     * elements of the specified collection.
     * @param col collection of elements to populate the list.
     */
    public DefaultVariableCollection(Collection<? extends Variable> col) {
        // The list is copied. The single-prefix check is deferred until the first ID or tag lookup
        // builds the map.
        list = new ArrayList(col);
    }

    /**
     * Retrieves the specified variable from the collection based on the specified ID string.
     * @param id -- ID string to retrieve
     * @throws VariableException if error occurred, e.g. if requested ID not found
     * @return referenced variable
     */
    public Variable getVariableById(String id) throws VariableException {
        // The ID map is built lazily and dropped by every removal or replacement, so it is rebuilt
        // here from the whole list, including members nested in aggregates. tagExecID is reset
        // because it is derived from the same IDs. Transient fields are also null after
        // deserialization, which leads here.
        if (idVarMap == null) {
            idVarMap = new HashMap();
            tagExecID = null;
            addCollectionToMap(list);
        }
        Variable myVar = (Variable)idVarMap.get(id);
        if (myVar == null) {
            throw new VarElementNotFoundException( new IString(CLASS, 38013,
                "Variable with id \"{0}\" not found.", id));
        }
        return myVar;
    }

    
    /**
     * Retrieves the specified variable from the collection based on the specified VariableReference
     * @param ref VariableReference to retrieve
     * @throws VariableException if error occurred, e.g. if requested ID not found
     * @return referenced variable
     */
    public VariableReference getVariableByRef(VariableReference ref) throws VariableException {
        // The returned reference points at this collection's variable with the same ID and keeps
        // the original indexes.
        Variable var = getVariableById(ref.getVariable().getID());
        return new VariableReference(var, ref.getIndexes());
    }

    
    /**
     * Get an Element reference by tag value (also know as Name).
     * @param tagValue tag value
     * @throws VariableException if error occurred, e.g. if tag value not found
     * @return variable
     */
    public Variable getVariableByTag(String tagValue) throws VariableException {
        if (tagValue != null) {
            if (idVarMap == null) {
                idVarMap = new HashMap();
                tagExecID = null;
                addCollectionToMap(list);
            }
            Variable var = null;
            // The tag key is the shared ID prefix plus ':' plus the tag: prefix "c1" and tag "x"
            // give "c1:x". If no ID has a colon after its first character, tagExecID stays null
            // and every tag lookup fails. This lookup is case-sensitive, unlike get(String).
            if (tagExecID != null) {
                var = (Variable)idVarMap.get(tagExecID + ":" + tagValue);
            }
            if (var == null) {
                throw new VarElementNotFoundException( new IString(CLASS, 58666,
                    "Variable tagged \"{0}\" not found.", tagValue));
            }
            return var;
        } else {
            throw new VarIllegalArgumentException( new IString(CLASS, 3605,
                "Tag value specified is null."));
        }
   }

    /**
     * Retrieves a variable by name.  If there are multiple variables with the specified name, the
     * first one is returned.  Only top-level variables are searched.
     * The search for the name is not case-sensitive.
     * @param name name of the Variable to retrieve
     * @throws VariableException if error occurred, e.g. if variable name not found
     * @return referenced variable
     */

    public Variable get(String name) throws VariableException {
        ///VariableCollection collections and variables contained within 
        // Aggregates should NOT be searched.

        String upperName = name.toUpperCase();
        Variable var = null;
        
        // Linear, case-insensitive scan of top-level variables only; the first match wins. A null
        // name throws NullPointerException rather than a not-found exception.
        for (int i = 0; i < list.size(); i++) {
            var = (Variable)list.get(i);
            if (var.getName().toUpperCase().equals(upperName)) {
                return var;
            }
        }

        throw new VarElementNotFoundException( new IString(CLASS, 7280,
            "Variable named \"{0}\" not found.", name));        
    }

    
    /**
     * Determines if the specified variable name exists in the collection
     * @param name name of Variable
     * @throws VariableException if error
     * @return true if exists
     */
    public boolean has(String name) throws VariableException {
        // Only a not-found result maps to false; other VariableExceptions propagate.
        boolean rval = true;
        try {
            get(name);
        } catch (VarElementNotFoundException e) {
            rval = false;
        }
        return rval;
    }
    
    /**
     * Determines if the specified variable ID exists in this collection
     * @param id id name of Variable
     * @throws VariableException if error
     * @return true if exists
     */
    public boolean hasId(String id) throws VariableException {
        boolean rval = true;
        try {
            getVariableById(id);
        } catch (VarElementNotFoundException e) {
            rval = false;
        }
        return rval;
    }
    
    /**
     * Determines if the specified tag (name) of Variable exists in the collection
     * @param tag tag of Variable
     * @throws VariableException if error
     * @return true if exists
     */
    public boolean hasTag(String tag) throws VariableException {
        boolean rval = true;
        try {
            getVariableByTag(tag);
        } catch (VarElementNotFoundException e) {
            rval = false;
        }
        return rval;
    }
    
    /**
     * Get a scalar variable
     * @param name name of the Variable to retrieve
     * @throws VariableException if error occurred, e.g. if variable name not found or is not
     * a scalar.
     * @return referenced variable
     */

    public ScalarVariable getScalar(String name) throws VariableException {
        Variable var = get(name);
        // A wrong structure is reported as not-found, so callers catching that exception treat it
        // as absence.
        if (var.getStructure() != VariableStructure.SCALAR) {
            throw new VarElementNotFoundException( new IString(CLASS, 61833,
                "Variable named \"{0}\" found, but is not scalar.", name));
        }
        return (ScalarVariable)var;
    }

    /**
     * Get an array variable
     * @param name name of the Variable to retrieve
     * @throws VariableException if error occurred, e.g. if variable name not found or is not
     * an array.
     * @return referenced variable
     */
    public ArrayVariable getArray(String name) throws VariableException {
        Variable var = get(name);
        if (var.getStructure() != VariableStructure.ARRAY) {
            throw new VarElementNotFoundException( new IString(CLASS, 63235,
                "Variable named \"{0}\" found, but is not array.", name));
        }
        return (ArrayVariable)var;
    }

    
    /**
     * Get an aggregate variable
     * @param name name of Variable to get
     * @throws VariableException if error
     * @return AggregateVariable
     */
    public AggregateVariable getAggregate(String name) throws VariableException {
        Variable var = get(name);
        if (var.getStructure() != VariableStructure.AGGREGATE) {
            throw new VarElementNotFoundException( new IString(CLASS, 25131,
                "Variable named \"{0}\" found, but is not aggregate.", name));
                 
        }
        return (AggregateVariable)var;
    }

    
    /**
     * Get an array-aggregate variable
     * @param name name of the Variable to retrieve
     * @throws VariableException if error occurred, e.g. if variable name not found or is not
     * an array-aggregate.
     * @return referenced array-aggregate variable
     */
    public ArrayAggregateVariable getArrayAggregate(String name) throws VariableException {
        Variable var = get(name);
        if (var.getStructure() != VariableStructure.ARRAY_AGGREGATE) {
            throw new VarElementNotFoundException( new IString(CLASS, 55236,
                "Variable named \"{0}\" found, but is not array-aggregate.", name));
        }
        return (ArrayAggregateVariable)var;
    }

    
    /**
     * Retrieves a list of all the elements. Elements contained in Aggregates will not be returned 
     * from this method.
     * @throws VariableException if error
     * @return collection of Element objects
     */
    public List<Variable> getList() throws VariableException {
        // return a copy of the list itself.
        return new ArrayList(list);
    }

    
    /**
     * Add all variables in a collection to the tag-variable map
     * @param coll (Collection)
     * @throws VariableException if error
     */
    private void addCollectionToMap(Collection coll) throws VariableException {
        // While the map is not built there is nothing to keep in sync; the next lookup rebuilds it
        // from the full list.
        if (idVarMap == null) {
            return;
        }
        for (Iterator i = coll.iterator(); i.hasNext();) {
            Variable var = (Variable)i.next();
            addVarToMap(var);
        }
    }

    
    /**
     * Add component variable to the tag-variable map
     * @param var Element
     * @throws VariableException if error
     */
    private void addVarToMap(Variable var) throws VariableException {
        if (idVarMap == null) {
            return;
        }
        String id = var.getID();
        if (id != null) {
            idVarMap.put(id, var);
            // extract the tag execution ID
            int cIdx = id.lastIndexOf(':');
            // Only IDs with a colon after the first character carry a prefix: "c1:x" gives "c1"
            // and "a:b:c" gives "a:b". All such prefixes in one collection must match.
            if (cIdx > 0) {
                String execID = id.substring(0, cIdx);
                if (tagExecID == null) {
                    tagExecID = execID;
                } else if (!tagExecID.equals(execID)) {
                    // The map is dropped, so it is rebuilt from the list by the next lookup, which
                    // reports the conflict again, and holds no variable the list refused.
                    idVarMap = null;
                    throw new VarIllegalArgumentException( new IString(CLASS, 94272,
                        "Cannot add variables to list from more than one component or "
                        + "plug-in.  Variable collections must all come from a single "
                        + "component or plug-in."));
                }
            }
        }
        // recursively add also any tags that might be buried inside aggregates.
        if (var instanceof ScalarVariable) {
            // NOP
        } else if (var instanceof ArrayVariable) {
            // NOP
        } else if (var instanceof AggregateVariable) {
            // Aggregate members are mapped recursively so that nested IDs and tags can be found;
            // array-aggregate contents are not mapped.
            AggregateVariable av = (AggregateVariable)var;
            addCollectionToMap(av.getValueList());
        } else if (var instanceof ArrayAggregateVariable) {
            // NOP
        } else {
            // NOP
        }
    }

    
    /**
     * Inserts the specified element at the specified position in this list.
     * @param index index location to add element into.
     * @param var element to add
     * @throws VariableException if error
     */
    public void add(int index, Variable var) throws VariableException {
        // The map is updated first, so a prefix conflict throws before the list changes.
        addVarToMap(var);
        list.add(index, var);
    }

    
    /**
     * Appends the specified element to the end of this list.
     * @param var element to add
     * @throws VariableException if error
     * @return boolean true if added
     */
    public boolean add(Variable var) throws VariableException {
        addVarToMap(var);
        return list.add(var);
    }

    
    /**
     * Appends the specified collection of elements to the end of this list.
     * @param col collection of elements to add
     * @throws VariableException if error
     * @return boolean true if added
     */
    public boolean addAll(Collection<? extends Variable> col) throws VariableException {
        addCollectionToMap(col);
        return list.addAll(col);
    }

    
    /**
     * Inserts all elements in the specified Collection into this List at the
     * specified position.  Shifts the element currently at that position (if
     * any) and any subsequent elements to the right (increases their indices).
     * @param index index at which to insert the first element from the specified collection
     * @param col elements to be inserted into this list
     * @throws VariableException if error
     * @return boolean true if added
     */
    public boolean addAll(int index, Collection<? extends Variable> col) throws VariableException {
        addCollectionToMap(col);
        return list.addAll(index, col);
    }

    
    /**
     * Removes all of the elements from this list.
     */
    public void clear() {
        // A removal cannot be applied to the map piece by piece, so the map is dropped and rebuilt
        // on the next ID or tag lookup.
        idVarMap = null;
        list.clear();
    }

    
    /**
     * Removes the element at the specified position in this list.  Returns the
     * element that was removed from the list.
     * @param index -- index of the variable to remove
     * @return removed variable
     */
    public Variable remove(int index) {
        idVarMap = null;
        return (Variable)list.remove(index);
    }

    
    /**
     * Replaces the element at the specified position in this list with the specified element.
     * @param index index of element to replace.
     * @param var element to be stored at the specified position.
     * @return replaced variable
     */
    public Object set(int index, Variable var) {
        idVarMap = null;
        return list.set(index, var);
    }

    
    /**
     * Removes the specified element.
     * @param var variable to remove
     * @return boolean indicating whether variable was removed
     */
    public boolean remove(Variable var) {
        idVarMap = null;
        return list.remove(var);
    }

    
    /**
     * Removes from this list all of its elements that are contained in the
     * specified collection. Returns <tt>true</tt> if this list changed as a
     * result of the call.
     * @param col Collection of elements to be removed from this list.
     * @return boolean whether elements in collection were removed
     */
    public boolean removeAll(Collection col) {
        idVarMap = null;
        return list.removeAll(col);
    }

    
    /**
     * Returns the number of elements in this list.
     * @return number of elements in this collection
     */
    public int size() {
        return list.size();
    }

    
    /**
     * Debug Display of variable collection
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        Variable thisVar = null;
        Iterator iter = null;

        // The header counts every variable, but the four sections list only INPUT, OUTPUT, LOCAL
        // and INOUT. Variables with any other mode, or whose mode cannot be read, are left out.
        buf.append("Variable collection contains " + this.size() + " variables:\n");

        for (iter = list.iterator(), buf.append("INPUTS:\n"); iter.hasNext();) {
             thisVar = (Variable)iter.next();
             try {
                 if (thisVar.getMode() == VariableMode.INPUT) 
                    buf.append(thisVar.toString()).append('\n');
             } catch (VariableException e) { }
        }
    
        for (iter = list.iterator(), buf.append("OUTPUTS:\n"); iter.hasNext();) {
             thisVar = (Variable)iter.next();
             try {
                 if (thisVar.getMode() == VariableMode.OUTPUT) 
                    buf.append(thisVar.toString()).append('\n');
             } catch (VariableException e) { }
        }

        for (iter = list.iterator(), buf.append("LOCAL:\n"); iter.hasNext();) {
             thisVar = (Variable)iter.next();
             try {
                 if (thisVar.getMode() == VariableMode.LOCAL)
                    buf.append(thisVar.toString()).append('\n');
             } catch (VariableException e) { }
        }

        for (iter = list.iterator(), buf.append("IN-OUT:\n"); iter.hasNext();) {
             thisVar = (Variable)iter.next();
             try {
                 if (thisVar.getMode() == VariableMode.INOUT)
                    buf.append(thisVar.toString()).append('\n');
             } catch (VariableException e) { }
        }
        return buf.toString();
    }

    /**
     * Gets an iterator object from the collection.
     * @throws VariableException if error
     * @return iterator
     */
    public Iterator<Variable> getIterator() throws VariableException {
        return iterator();
    }
    
    /**
     * Gets an iterator object from the collection.
     * @return iterator
     */
    public Iterator<Variable> iterator() {
        // The iterator is read-only, so a removal cannot bypass the map invalidation done by the
        // remove methods.
        return Collections.unmodifiableList(list).iterator();
    }
    
    /**
     * Gets the variable of structure AGGREGATE with the specified tag.
     * @param tagValue variable tag
     * @throws VariableException if error occurred, e.g. if variable not found or if variable not aggregate
     * @return matching aggregate variable
     */
    public AggregateVariable getAggregateByTag(String tagValue) throws VariableException {
        Variable var = getVariableByTag(tagValue);
        if (var.getStructure() != VariableStructure.AGGREGATE) {
             throw new VarElementNotFoundException( new IString(CLASS, 87432,
                "Variable tagged \"{0}\" found, but is not aggregate.", tagValue));
        }
        return (AggregateVariable)var;
    }
    
    /**
     * The array-aggregate variable by tag.
     * @param name name of Variable to get
     * @throws VariableException if error
     * @return VariableCollection.ArrayAggregate
     */
    public ArrayAggregateVariable getArrayAggregateByTag(String name) throws VariableException {
        Variable var = getVariableByTag(name);
        if (var.getStructure() != VariableStructure.ARRAY_AGGREGATE) {
            throw new VarElementNotFoundException( new IString(CLASS, 80958,
                "Variable tagged \"{0}\" found, but is not array-aggregate.", name));
        }
        return (ArrayAggregateVariable)var;
    }

    /**
     * Get the variable of structure ARRAY with the specified tag.
     * @param tagValue variable tag
     * @throws VariableException if error occurred, e.g. if variable not found
     * @return array variable
     */
    public ArrayVariable getArrayByTag(String tagValue) throws VariableException {
        Variable var = getVariableByTag(tagValue);
        if (var.getStructure() != VariableStructure.ARRAY) {
             throw new VarElementNotFoundException( new IString(CLASS, 543,
                "Variable tagged \"{0}\" found, but is not array.", tagValue));
        }
        return (ArrayVariable)var;
    }
    
    
    /**
     * Gets the variable of structure SCALAR with the specified tag.
     * @param tagValue of the variable
     * @throws VariableException if error
     * @return the variable matching the tag
     */
    public ScalarVariable getScalarByTag(String tagValue) throws VariableException {
        Variable var = getVariableByTag(tagValue);
        if (var.getStructure() != VariableStructure.SCALAR) {
             throw new VarElementNotFoundException( new IString(CLASS, 49074,
                "Variable tagged \"{0}\" found, but is not scalar.", tagValue));
        }
        return (ScalarVariable)var;
    }

    /**
     * Checks the limits of all Variables contained in this VariableCollection
     * that match the specified mode.
     * 
     * @param mode value to check the limits for
     * @throws VarLimitsViolatedException contains the Variable instance that violated the limit
     */
    public void checkLimits(int mode) throws VarLimitsViolatedException {
        checkLimits(this, mode);
    }
    
    /**
     * Checks the limits of all Variables contained in a VariableCollection.
     * 
     * @param var <code>VariableCollection</code> instance
     * @param mode value to check the limits for
     * @throws VarLimitsViolatedException contains the Variable instance that violated the limit
     */
    public static void checkLimits(VariableCollection var, int mode) throws VarLimitsViolatedException {
        try {
            Collection varCol = var.getList();
            
            // Mode 0 checks every variable; any other mode checks that mode plus in-out variables.
            if (mode != 0) {
                // restrict to the requested mode plus in-out variables
                final int[] modes = {
                    mode, VariableMode.INOUT };
                varCol = VariableUtil.filterMode(var.getList(), modes);
            }
            
            // Flattening brings aggregate members into the check.
            Iterator iterVar = VariableUtil.flattenVariableCollection(varCol).iterator();
            AggregateVariable agg = null;
            
            while(iterVar.hasNext()) {
                Variable nextVar = (Variable) iterVar.next();                
                // Only scalars with a limit type and arrays reporting element limits are verified.
                if (nextVar.getStructure() == VariableStructure.SCALAR && nextVar.getLimitType() != null ) {
                    Value val = ((ScalarVariable)nextVar).getValueObj();
                    Limit limit = ((ScalarVariable)nextVar).getLimit();
                    try {
                        // The first violation stops the check and is tagged with the offending
                        // variable.
                        limit.verify(val);
                    } catch (VarLimitsViolatedException e) {
                        e.setVariable(nextVar);
                        throw e;
                    }
                } else if (nextVar.getStructure() == VariableStructure.ARRAY
                        && (!(nextVar instanceof ArrayVariableImpl) || ((ArrayVariableImpl)nextVar).hasElementLimits())) {
                    nextVar.verifyLimit();
                }
             }
        } catch (VarLimitsViolatedException vlve) {
            // A limit violation passes through unwrapped; any other VariableException is wrapped
            // as a limit violation.
            throw vlve;
        } catch (VariableException e) {
            throw new VarLimitsViolatedException(e, 
                    new IString(CLASS, 67506, "Error encountered while checking limits"));
        }
    }
    
    /**
     * Gets an iterator object from the collection that will traverse all (deep)
     * nested variables (member variables contained in aggregates) as well as
     * top-level variables from the collection.
     * @return iterator over all nested variables
     * @throws VariableException if error
     */
    public Iterator<Variable> getIteratorDeep() throws VariableException {
        return new DeepVarIterator(this);
    }
}
