/*
 * Propagates a change of a variable's mode across data flows, working out for each flow the mode
 * that the variable at the other end needs, or whether the flow must be removed instead. testFlow
 * derives that mode from the other variable's current mode, and the aggregate form folds further
 * flows into one pending change. fixit then sets the mode and calls breakFlows for the flows
 * gathered with addFlow. filterResults drops changes whose variable already has the target mode. A
 * new mode of 0 marks a change that only removes flows, so it does not propagate further.
 */
package com.elranex.sdk.validation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class PropagateChangeMode extends PropagateChanges
{
  private static final Class<PropagateChangeMode> CLASS = PropagateChangeMode.class;

  /**
   * Target mode for theVar(); 0 means there is no mode to set, so the change only removes mappings
   * and propagateFrom reports false.
   */
  private int theNewMode;

  public PropagateChangeMode(DtVariable theVar, int newMode, DtVariable otherVar) throws Throwable
  {
    // A zero mode picks the message about removing the mapping between both variables instead of
    // the mode-change message.
    super(theVar, newMode != 0 ? 
            new IString(CLASS, 85815, "Change the mode of variable \"{0}\" to \"{1}\"",
                        fullNameOf(theVar), VariableUtil.getModeDesc(newMode)) :
            new IString(CLASS, 56538, "Remove the data mapping between variables \"{0}\" and \"{1}\"",
                        fullNameOf(theVar), fullNameOf(otherVar)));

    theNewMode = newMode;
  }

  @Override
  public PropagateChanges testFlow(PropagateFlow flow) throws Throwable
  {
    PropagateChangeMode ret = null;
    
    if(propagateFrom())
    {
      unpackFlow(flow);
      
      int mode = otherVar.getMode();
      // Only a differing result creates a change; a result of 0 also records the flow, so fixit
      // breaks it instead of setting a mode.
      int testMode = testMode(flow, mode);
      if(testMode != mode)
      {
        ret = new PropagateChangeMode(otherVar, testMode, thisVar);
        if(testMode == 0)
          ret.addFlow(flow);
      }
    }
    
    return ret;
  }
  
  @Override
  public void testFlow(PropagateFlow flow, PropagateChanges aggregate) throws Throwable
  {
    if(propagateFrom())
    {
      PropagateChangeMode that = (PropagateChangeMode)aggregate;
      // Starts from the aggregate's pending mode, or from its variable's current mode when none is
      // pending, so successive flows refine the same result.
      int mode = that.theNewMode;
      
      if(mode == 0)
        mode = that.theVar().getMode();
      mode = testMode(flow, mode);

      if(mode != 0)
        that.theNewMode = mode;
      else
        that.addFlow(flow);
    }
  }
  
  @Override
  public boolean propagateFrom()
  {
    return theNewMode != 0;
  }
  
  @Override
  public void fixit() throws Throwable
  {
    if(theNewMode != 0)
      theVar().setMode(theNewMode);

    breakFlows();
  }
  
  // Returns the mode the other end of the flow needs; 0 means the flow must be removed
  private int testMode(PropagateFlow flow, int mode) throws Throwable
  {
    int ret = mode;
    
    DtDataFlow dFlow = flow.getDataFlow();
    if(dFlow != null)
    {
      DtComponent pComp = dFlow.getParentComponent();
      // Classifies the flow by whether this change's variable is the root at the source end, and
      // whether each end's root belongs directly to the component that owns the data flow; the
      // combination picks one of six rules below.
      boolean fromIsRoot = (theVar() == rootOf(flow.getFrom()));

      DtVariable varRoot = rootOf(flow.getFrom());
      boolean fromIsPC = (varRoot.getParentComponent() == pComp);

      varRoot = rootOf(flow.getTo());
      boolean toIsPC = (varRoot.getParentComponent() == pComp);

      if(fromIsRoot)
      {
        if(fromIsPC)
          ret = testFromPC(mode);
        else if(toIsPC)
          ret = testFromCP(mode);
        else
          ret = testFromCC(mode);
      }
      else
      {
        if(fromIsPC)
          ret = testToPC(mode);
        else if(toIsPC)
          ret = testToCP(mode);
        else
          ret = testToCC(mode);
      }
    }
    else
      ret = theNewMode;

    return ret;
  }
  
  private int testFromPC(int mode)
  {
    int ret = mode;
    
    // Example: an incoming mode of 2 becomes 3 and 4 becomes 1; any other mode is kept.
    if(mode == 2)
      ret = 3;
    else if(mode == 4)
      ret = 1;
    
    return ret;
  }
  
  private int testFromCP(int mode)
  {
    int ret = 0;
    
    // Any new mode other than 2 or 3 yields 0, so the flow is dropped; with theNewMode 1, for
    // instance, the result is 0 whatever mode is passed.
    if(theNewMode == 2 || theNewMode == 3)
      ret = mode;
    
    return ret;
  }
  
  private int testFromCC(int mode)
  {
    int ret = 0;
    
    if(theNewMode == 2 || theNewMode == 3)
    {
      ret = mode;
      if(mode == 2)
        ret = 3;
      else if(mode == 4)
        ret = 1;
    }
    
    return ret;
  }

  private int testToPC(int mode)
  {
    int ret = 0;
    
    // Keeps the incoming mode only when the new mode is 1 or 3.
    if(theNewMode == 1 || theNewMode == 3)
      ret = mode;
    
    return ret;
  }
  
  private int testToCP(int mode)
  {
    int ret = mode;
    
    if(mode == 1)
      ret = 3;
    else if(mode == 4)
      ret = 2;
    
    return ret;
  }
  
  private int testToCC(int mode)
  {
    int ret = 0;
    
    // Joins the testToPC guard with the testToCP mapping: with theNewMode 3, an incoming 1 becomes
    // 3 and 4 becomes 2, while theNewMode 2 yields 0.
    if(theNewMode == 1 || theNewMode == 3)
    {
      ret = mode;
      if(mode == 1)
        ret = 3;
      else if(mode == 4)
        ret = 2;
    }
    
    return ret;
  }
  
  @Override
  protected Collection<PropagateChanges> filterResults(Collection<PropagateChanges> results)
    throws Throwable
  {
    if(results != null && !results.isEmpty())
    {
      List<PropagateChangeMode> noop = new ArrayList<PropagateChangeMode>();
      for(PropagateChangeMode result : (Collection<PropagateChangeMode>)(Collection<?>)results)
      {
        // A change whose variable already has the target mode would do nothing, so it is removed
        // from the results.
        if(result.theVar().getMode() == result.theNewMode)
          noop.add(result);
      }
      results.removeAll(noop);
    }

    return results;
  }
}
