/*
 * Propagates a datatype change across data flows to connected variables whose type differs,
 * following members of aggregate variables by their paths. A change either applies to the single
 * variable returned by theVar(), or, when created for a different variable, tracks a set of
 * members with their paths. testFlowCore matches those members inside the aggregate at the other
 * end of a flow and gathers flows whose counterpart member is missing. fixit sets the new type and
 * breaks the gathered flows, and filterResults discards members, and then whole changes, already
 * of the new type.
 */
package com.elranex.sdk.validation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

final class PropagateChangeType extends PropagateChanges
{
  private static final Class<PropagateChangeType> CLASS = PropagateChangeType.class;

  private String theNewType;
  private HashMap<DtVariable, String[]> memToPath = null;  // key=member var, val=mem path
  

  public PropagateChangeType(DtVariable theVar, String newType) throws Throwable
  {
    super(theVar,
          new IString(CLASS, 87707, "Change the datatype of variable \"{0}\" to \"{1}\"",
                      fullNameOf(theVar),  getDisplayableDatatype(newType)));


    theNewType = newType;
    // Member tracking is set up only when theVar() is not the passed variable; otherwise memToPath
    // stays null and fixit sets the type on theVar() directly.
    if(theVar() != theVar)
    {
      memToPath =  new HashMap<DtVariable, String[]>();

      // Add the given var as first member of agg.
      addMember(theVar);
    }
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
        testFlowCore(flow, (PropagateChangeType)aggregate);
      else
        aggregate.addFlow(flow);
    }
  }

  @Override
  public boolean propagateFrom()
  {
    return theNewType != null;
  }

  @Override
  public void fixit() throws Throwable
  {
    if(propagateFrom())
    {
      if(memToPath != null)
      {
        for(DtVariable var : memToPath.keySet())
          var.setType(theNewType);
      }
      else
        theVar().setType(theNewType);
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
  
  protected PropagateChanges testFlowCore(PropagateFlow flow, PropagateChangeType aggregate) 
    throws Throwable
  {
    unpackFlow(flow);

    // Member matching needs tracked members; an aggregate variable with a null memToPath falls
    // through to the single-variable comparison.
    if((thisVar instanceof DtAggregateVariable) && (memToPath != null)) // aggregate var
    {
      for(DtVariable member : memToPath.keySet())
      {
        int depth = depthOf(member, thisVar);
        if(depth > 0)
        {
          String[] copyFrom = memToPath.get(member);
          DtVariable copyTo = memberOf(otherVar, copyFrom, depth);
          if (copyTo == null)
          {
            // In the case of empty/non-existent agg member, we must break the flow
            addFlow(flow);  
          }
          else if( (!theNewType.equals(copyTo.getType())) && 
              (!isSuppressed(flow, member, copyTo)) )
          {
            // The first qualifying counterpart creates the aggregate, and later ones join it, so
            // one change covers every member reached through this flow.
            if(aggregate != null)
              aggregate.addMember(copyTo);
            else
              aggregate = new PropagateChangeType(copyTo, theNewType);  
          }
        } 
      }
    }
    else // against individual var
    {
      // When members are tracked, a variable outside that set contributes nothing.
      if( (memToPath != null) && (!memToPath.containsKey(thisVar)) )
        return aggregate;

      // Nothing is propagated when otherVar already has the new type or the flow is suppressed,
      // and in that case the flow is not gathered either.
      if( (!theNewType.equals(otherVar.getType())) && (!isSuppressed(flow, thisVar, otherVar)) )
      {
        if(aggregate != null)
          aggregate.addMember(otherVar);
        else
          aggregate = new PropagateChangeType(otherVar, theNewType);
      } 
    }

    return aggregate;
  }

  @Override
  protected Collection<PropagateChanges> filterResults(Collection<PropagateChanges> results)
    throws Throwable
  {
    if(results != null && !results.isEmpty())
    {
      List<PropagateChangeType> matching = new ArrayList<PropagateChangeType>();
      for(PropagateChangeType result : (Collection<PropagateChangeType>)(Collection<?>)results)
      {
        // Member changes lose members already of the new type and are dropped once none remain; a
        // single-variable change is dropped when theVar() already has the type.
        if(result.memToPath != null) 
        {
          ArrayList<DtVariable> vars = new ArrayList<DtVariable>();
          vars.addAll(result.memToPath.keySet());
          for (DtVariable var : vars)
          {
             if (var.getType().equals(result.theNewType))
             {
               result.memToPath.remove(var);
             }
          }        
          if (result.memToPath.isEmpty())
          {
            matching.add(result);
          }
        } else {
          if(result.theVar().getType().equals(result.theNewType))
            matching.add(result);
        }
      }
      results.removeAll(matching);
    }

    return results;
  }
}
