/*
 * Propagates a variable rename across data flows. Each affected variable is tracked with the path
 * it is reached by, so renamed members of an aggregate can be matched inside the aggregate at the
 * other end of a flow. testFlow starts a new change for a connected variable, and the aggregate
 * form adds members to an existing one. Flows whose counterpart member is missing or already uses
 * the name are gathered for breaking. fixit renames every tracked variable, adding a numeric
 * suffix on a clash, and filterResults drops variables, and then whole changes, that already carry
 * the new name.
 */
package com.elranex.sdk.validation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

final class PropagateChangeName extends PropagateChanges
{
  private static final Class<PropagateChangeName> CLASS = PropagateChangeName.class;

  private String theNewName;
  /**
   * Variables to rename, each mapped to its path; the key set is both the membership test in
   * testFlowCore and the set that fixit renames.
   */
  private HashMap<DtVariable, String[]> memToPath = null;  // key=member var, val=mem path

  private PropagateChangeName(DtVariable theVar, String newName) throws Throwable
  {
    super(theVar,
          new IString(CLASS, 87707, "Change the datatype of variable \"{0}\" to \"{1}\"",
                      theVar.getName(),  newName));

    theNewName = newName;
    memToPath =  new HashMap<DtVariable, String[]>();
    // Add the given var as first member of agg.
    addMember(theVar);
  }
  
  public PropagateChangeName(DtVariable theVar, String newName, String oldName) throws Throwable
  {
    super(theVar,
          new IString(CLASS, 87707, "Change the datatype of variable \"{0}\" to \"{1}\"",
                      oldName,  newName));
    
    theNewName = newName;
    memToPath =  new HashMap<DtVariable, String[]>();
    
    // The path records the var under its old name
    String[] path = pathOf(theVar);
    path[path.length - 1] = oldName;
    
    // Add the given var as first member of agg.
    memToPath.put(theVar, path);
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
      // An aggregate that does not propagate only gathers the flow for breaking.
      if(aggregate.propagateFrom())
        testFlowCore(flow, (PropagateChangeName)aggregate);
      else
        aggregate.addFlow(flow);
    }
  }

  @Override
  public boolean propagateFrom()
  {
    return theNewName != null;
  }

  @Override
  public void fixit() throws Throwable
  {
    if(propagateFrom())
    {
      for(DtVariable var : memToPath.keySet())
      {
        String newName = theNewName;
        int counter = 0;
        // Append a counter until the name is free in the parent
        while (!allowNameChange(var, newName))
        {
          newName = theNewName + ++counter;  
        }
        var.setName(newName);
      }
    }

    breakFlows();
  }
  
  protected void addMember(DtVariable member) throws Throwable
  {
    if(memToPath != null)
    {
      memToPath.put(member, pathOf(member));
    }    
  }
  
  protected PropagateChanges testFlowCore(PropagateFlow flow, PropagateChangeName aggregate) 
    throws Throwable
  {
    unpackFlow(flow);

    // A directly tracked variable renames its counterpart only when the name is free there and the
    // flow is not suppressed; a name clash neither renames the counterpart nor gathers the flow.
    if(memToPath.containsKey(thisVar))
    {
      if( allowNameChange(otherVar, theNewName) && (!isSuppressed(flow, thisVar, otherVar)) )  
      {
        if(aggregate != null)
          aggregate.addMember(otherVar);
        else
          aggregate = new PropagateChangeName(otherVar, theNewName);
      } 
    }
    else if(thisVar instanceof DtAggregateVariable) // agg + member chain
    {
      for(DtVariable member : memToPath.keySet())
      {
        // Only members with a positive depthOf result are followed; that depth and the member's
        // path go to memberOf to find the counterpart inside otherVar.
        int depth = depthOf(member, thisVar);
        if(depth > 0)
        {
          String[] copyFrom = memToPath.get(member);
          DtVariable copyTo = memberOf(otherVar, copyFrom, depth);
          // A missing counterpart, or one whose parent already uses the new name, adds the flow to
          // this change so that it is broken instead of renamed.
          if (copyTo == null)
          {
            addFlow(flow);
          }
          else if( allowNameChange(copyTo, theNewName) )
          {
            if (!isSuppressed(flow, member, copyTo))
            {
              if(aggregate != null)
                aggregate.addMember(copyTo);
              else
                aggregate = new PropagateChangeName(copyTo, theNewName);  
            }
          }
          else
          {
            addFlow(flow);
          }
        } 
      }
    }
    
    // Returns the passed aggregate, a newly created change when none was passed and a counterpart
    // qualified, or otherwise null.
    return aggregate;
  }

  // True if no sibling member or parameter in the parent already uses newName
  private boolean allowNameChange(DtVariable var, String newName) throws Throwable
  {
    DtModelElement parent = var.getParent();
    if (parent != null)
    {
      if (parent instanceof DtAggregateVariable)
      {
        // An aggregate parent is checked for a member with that name and a component parent for a
        // parameter; any other parent, or none, allows the name.
        return !((DtAggregateVariable)parent).hasMember(newName);
      }
      else if (parent instanceof DtComponent)
      {
        return !((DtComponent)parent).hasParameter(newName);
      }
    }
    return true;
  }

  @Override
  protected Collection<PropagateChanges> filterResults(Collection<PropagateChanges> results)
    throws Throwable
  {
    if(results != null && !results.isEmpty())
    {
      List<PropagateChangeName> matching = new ArrayList<PropagateChangeName>();
      for(PropagateChangeName result : (Collection<PropagateChangeName>)(Collection<?>)results)
      {
        ArrayList<DtVariable> vars = new ArrayList<DtVariable>();
        vars.addAll(result.memToPath.keySet());
        for (DtVariable var : vars)
        {
           // Prunes variables that already have the name from the result's map in place, iterating
           // over a copy of the keys so the map is not changed while it is read; a result with
           // nothing left is dropped.
           if (var.getName().equals(result.theNewName))
           {
             result.memToPath.remove(var);
           }
        }        
        if (result.memToPath.isEmpty())
        {
          matching.add(result);
        }
      }
      results.removeAll(matching);
    }

    return results;
  }
}
