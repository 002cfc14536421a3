package com.elranex.sdk.validation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.unit.UnitMgr;
import com.elranex.sdk.vars.UnitProper;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Propagates value changes across flows, element by element for arrays. The int[] map keys compare
 * by array identity, so an element's value is looked up with valueAt, which compares contents.
 */
final class PropagateChangeValue extends PropagateChanges
{
  private static final Class<PropagateChangeValue> CLASS = PropagateChangeValue.class;

  /**
   * HashMap keyed by var, value is another hashmap.  Other HashMap is keyed by indexes and points
   * to new Value object.  For scalar case, keyed by null and points to scalar value.
   */
  private HashMap<DtVariable, HashMap<int[], Value>> varsToChange = null;
  private HashMap<DtVariable, String[]> memToPath = null; // key = member, val = mem path
  /**
   * Slice indexes of each flow end, set by unpackFlow. Null means the whole variable.
   */
  private int[] thisVarSliceIndexes;
  private int[] otherVarSliceIndexes;
 
 
  public PropagateChangeValue(DtVariable theVar, int[] elements, Value newValue) throws Throwable
  {
    super(theVar,
          new IString(CLASS, 33646, "Changing value of variable \"{0}\" to \"{1}\"",
                      fullNameOf(theVar, elements),  newValue.getAsString()));

    varsToChange =  new HashMap<DtVariable, HashMap<int[], Value>>();
    // memToPath is created lazily in addVarToChange and only for members of an aggregate variable.
    // It stays null otherwise.
    addVarToChange(theVar, elements, newValue);
  }
  

  @Override
  public PropagateChanges testFlow(PropagateFlow flow) throws Throwable
  {
    PropagateChanges ret = null;
    
    if(propagateFrom())
      ret = testFlowCore(flow, null);
    
    return ret;
  }
  
  @Override
  public void testFlow(PropagateFlow flow, PropagateChanges aggregate) throws Throwable
  {
    if(propagateFrom())
    {
      if(aggregate.propagateFrom())
	testFlowCore(flow, (PropagateChangeValue)aggregate);
      else
	aggregate.addFlow(flow);
    }
  }
  
  protected PropagateChanges testFlowCore(PropagateFlow flow, PropagateChangeValue aggregate) 
    throws Throwable
  {
    unpackFlow(flow);

    // This branch reads memToPath, so it requires a change that holds an aggregate member.
    if(thisVar instanceof DtAggregateVariable) // aggregate var
    {
      for(DtVariable member : memToPath.keySet())
      {
        int depth = depthOf(member, thisVar);
        if(depth > 0)
        {
          String[] copyFrom = memToPath.get(member);
          DtVariable copyTo = memberOf(otherVar, copyFrom, depth);
          if(copyTo == null)
          {
            // In the case of empty/non-existent agg member, we must break the flow
            addFlow(flow);
          }
          else if(!isSuppressed(flow, member, copyTo))
            aggregate = testPropagateValueChange(member, null, copyTo, null, aggregate);
        } 
      }
    }
    else 
    {
      // non-aggregate vars, whole or sliced
      if(!isSuppressed(flow, thisVar, otherVar))
      {
       aggregate = testPropagateValueChange(thisVar, thisVarSliceIndexes, otherVar, otherVarSliceIndexes, aggregate);
      }  
    }

    return aggregate;
  }
  

  
  /**
   * Caller has ensured propagation is not suppressed before calling. If var types do not match, no
   * propagation will be done.
   * 
   * @param thisVar var being changed
   * @param thisIndexes members to receive new value
   * @param otherVar destination var 
   * @param otherIndexes members to be changed 
   * @param aggregate totalizing aggregate to be changed
   * @return the aggregate holding the propagated changes, or null if none
   * @throws Throwable
   */
  private PropagateChangeValue testPropagateValueChange(DtVariable thisVar, int [] thisIndexes, 
                                                        DtVariable otherVar, int[] otherIndexes, 
                                                        PropagateChangeValue aggregate)
  throws Throwable
  {
    
    // Only variables recorded in varsToChange carry values to propagate.
    if(!varsToChange.containsKey(thisVar))
      return aggregate;
    
    // Types are compared case-insensitively, and a mismatch stops propagation for this pair.
    if(!thisVar.getType().equalsIgnoreCase(otherVar.getType()))
      return aggregate;

    // both variables are same type but possibly different units
    UnitProper thisUP = null;
    UnitProper otherUP = null;
    // Unit propers are looked up only when unit types differ. If both stay null, the value is
    // copied without conversion.
    if(!thisVar.getUnitType().equalsIgnoreCase(otherVar.getUnitType()))
    {
      thisUP = UnitMgr.instance().getUnitProper(thisVar.getUnitType());
      otherUP = UnitMgr.instance().getUnitProper(otherVar.getUnitType());
    }

    int[] key;
    Value val;

    HashMap<int[], Value> map = varsToChange.get(thisVar);
 
    // Handle this: the case where we have a grid to grid, or 1-D array to 1-D array
    if( (thisVar instanceof DtArrayVariable) && (otherVar instanceof DtArrayVariable)
        && !((thisIndexes != null) && (otherIndexes != null)) )
    {
      // deal with 1-1 grid and 1-1 arrays
      if((thisIndexes == null) && (otherIndexes == null) ) 
      {
        for(Map.Entry<int[], Value> entry : map.entrySet())
        {
          key = entry.getKey();
          val = (Value)entry.getValue().clone();
          if(thisUP != null && otherUP != null)
            val = otherUP.convertFrom(val, thisUP);
          
          if(aggregate != null)
            aggregate.addVarToChange(otherVar, key, val);
          else
          {
            aggregate = new PropagateChangeValue(otherVar, key, val);
          }
        }
      }
    }
    else if( (thisVar instanceof DtArrayVariable) != (thisIndexes != null) )
    {
      // non-matching array-scalar indexes check
      return aggregate;
    }
    else if( (otherVar instanceof DtArrayVariable) != (otherIndexes != null) )
    {
      // non-matching array-scalar indexes check
      return aggregate;
    }
    else 
    {
      // only 1 element is changed to 1 element
      Value found = valueAt(map, thisIndexes);
      if(found != null)
      {
        
        val = (Value)found.clone();
        if(thisUP != null && otherUP != null)
          val = otherUP.convertFrom(val, thisUP);
        if(aggregate != null)
          aggregate.addVarToChange(otherVar, otherIndexes, val);
        else
        {
          aggregate = new PropagateChangeValue(otherVar, otherIndexes, val);
        }
      }
    }

    return aggregate;
  }

  
  private static Value valueAt(HashMap<int[], Value> map, int[] indexes)
  {
    for(Map.Entry<int[], Value> entry : map.entrySet())
    {
      if(Arrays.equals(entry.getKey(), indexes))
        return entry.getValue();
    }
    return null;
  }

  @Override
  public boolean propagateFrom()
  {
    // Value changes always propagate.
    return true;
  }

  @Override
  public void fixit() throws Throwable
  {
    if(propagateFrom())
    {
      for(DtVariable var : varsToChange.keySet())
      {
        HashMap<int[], Value> map = varsToChange.get(var);
        if(var instanceof DtArrayVariable)
        {
          DtArrayVariable array = (DtArrayVariable)var;
          for(int[] key : map.keySet())
          {
            // Stored indexes that the array does not have are skipped.
            if(hasIndex(array, key))
              array.getValueObj(key).assignFrom(map.get(key));
          }
        }
        else
          ((DtScalarVariable)var).getValueObj().assignFrom(map.get(null));
      }
    }

    breakFlows();
  }

  protected void addVarToChange(DtVariable var, int[] elements, Value value) throws Throwable
  {
    // Check to see if var already added to hashMap of vars, if not add new
    // HashMap to hold elements and Value objects
    if(!varsToChange.containsKey(var))
      varsToChange.put(var, new HashMap<int[], Value>());

    HashMap<int[], Value> map = varsToChange.get(var);
    // if map already contains elements, keep the value stored first.  Otherwise store
    // the new value for elements
    if(!map.containsKey(elements))
      map.put(elements, value);

    // If this var is member of aggregate, store path to var in memToPath.  Also store
    // var as member
    if(var.getParentVariable() instanceof DtAggregateVariable)
    {
      if(memToPath == null)
      {
        memToPath = new HashMap<DtVariable, String[]>();
      }
      
      if(!memToPath.containsKey(var))
        memToPath.put(var, pathOf(var));
    }
  }
  
  @Override
  protected void unpackFlow(PropagateFlow flow) throws Throwable
  {
    // Also captures slice indexes. The "this" side is the end whose root is theVar(), and the ends
    // are swapped when the source root is not.
    thisVar = flow.getFrom();
    thisVarSliceIndexes = flow.getFromIndexes();
    thisVarRoot = rootOf(thisVar);
    if(thisVarRoot != theVar())
    {
      otherVar = thisVar;
      otherVarSliceIndexes = thisVarSliceIndexes;
      otherVarRoot = thisVarRoot;

      thisVar = flow.getTo();
      thisVarSliceIndexes = flow.getToIndexes();
      thisVarRoot = rootOf(thisVar);
    }
    else
    {
      otherVar = flow.getTo();
      otherVarSliceIndexes = flow.getToIndexes();
      otherVarRoot = rootOf(otherVar);
    }
  }

  @Override
  protected Collection<PropagateChanges> filterResults(Collection<PropagateChanges> results)
    throws Throwable
  {
    if(results != null && !results.isEmpty())
    {
      List<PropagateChangeValue> noop = new ArrayList<PropagateChangeValue>();
      for(PropagateChangeValue result : (Collection<PropagateChangeValue>)(Collection<?>)results)
      {
        // Keys are copied first because the loops remove entries from the maps.
        ArrayList<DtVariable> vars = new ArrayList<DtVariable>();
        vars.addAll(result.varsToChange.keySet());
        for(DtVariable var : vars)
        {
          HashMap<int[], Value> map = result.varsToChange.get(var);
          if(var instanceof DtArrayVariable)
          {
            DtArrayVariable array = (DtArrayVariable)var;
            ArrayList<int[]> keys = new ArrayList<int[]>();
            keys.addAll(map.keySet());
            for(int[] key : keys)
            {
              if(hasIndex(array, key))
              {
                // Elements already equal to the new value are removed, while indexes the array
                // lacks stay. A variable with no elements left is removed, and a change with no
                // variables left is dropped.
                if(array.getValueObj(key).compareTo(map.get(key)) == 0)
                  map.remove(key);
              }
            }
            keys.clear();
            if(map.isEmpty())
            {
              result.varsToChange.remove(var);
            }
          }
          else if(((DtScalarVariable)var).getValueObj().compareTo(map.get(null)) == 0)
            result.varsToChange.remove(var);
        }
        
        if(result.varsToChange.isEmpty())
          noop.add(result);
      }
      results.removeAll(noop);
    }

    return results;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(super.toString()).append("\n");
    for(DtVariable var : varsToChange.keySet())
    { 
      sb.append("Var=").append(var).append("\n");
      
      if(memToPath != null && memToPath.containsKey(var))
      {
        String[] ret = memToPath.get(var);
        sb.append("Change Mem Path ").append("\n");
        for (String s: ret)
        { 
          sb.append("\t").append(s).append("\n");
        }
        sb.append("END Change Mem Path ").append("\n");
      }
      
      if(var instanceof DtArrayVariable)
      {
        HashMap<int[], Value> map = varsToChange.get(var);
        for(int[] key : map.keySet())
        {
          sb.append("Change Indexes =").append(VariableUtil.indexesToString(key)).append("\n");
          Value val = map.get(key);
          // getAsString can throw VariableException, in which case the Value itself is appended
          // instead.
          try
          { 
          sb.append("New Value=").append(val.getAsString()).append("\n");
          }
          catch (VariableException ve)
          {
	  	sb.append("New Value=").append(val).append("\n");	  	
	  }
        }
      }
      else {
        Value val = (varsToChange.get(var)).get(null);
          try
          { 
          sb.append("New Value=").append(val.getAsString()).append("\n");
          }
          catch (VariableException ve)
          {
	  	sb.append("New Value=").append(val).append("\n");	  	
	  }
      }        
    }
    return sb.toString();  
  }
}
