package com.elranex.sdk.validation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Whenever a new object is involved during propagation, the new case is
 * added to the list of array members that must be checked for
 * a != theNewIsSizable
 */
final class
PropagateChangeArrayIsSizable
extends
    PropagateChanges
{
    private static final transient Class<PropagateChangeArrayIsSizable>  CLASS =
        PropagateChangeArrayIsSizable.class;

    private boolean     theNewIsSizable;
    /**
     * Null when theVar() is itself the array to change. Otherwise it holds the array members of
     * the aggregate theVar(), each with its path.
     */
    private HashMap<DtArrayVariable, String[]> memToPath = null;

    public
    PropagateChangeArrayIsSizable(DtVariable aVar, boolean isSizable)
        throws Throwable
    {
        super
        (
            aVar,
            new IString(CLASS, 47572,
                        "Change the sizability of array \"{0}\" to \"{1}\"",
                        fullNameOf(aVar),
                        Boolean.toString(isSizable)
            )
        );

        theNewIsSizable = isSizable;
        // if the change needs to be propagated to members, then theVar
        // is the Aggregate and thus is != aVar
        if (theVar() != aVar) {
            memToPath = new HashMap<DtArrayVariable, String[]>();
            addMember(aVar);
        }
    }
    
    /**
     * By default, validate the changes against all array members.
     */
    public PropagateChanges
    testFlow(PropagateFlow aFlow)
         throws Throwable
    {
        if (propagateFrom()) {
            return testFlowCore(aFlow, null);
        } 
        return null;
    }
    
    public void
    testFlow(PropagateFlow aFlow,
             PropagateChanges aChange)
         throws Throwable
    {
        if (propagateFrom() && aChange.propagateFrom()) {
            testFlowCore(aFlow, (PropagateChangeArrayIsSizable)aChange);
        }
    }

    public boolean
    propagateFrom()
    {
        // Always true, so whether the paired testFlow joins depends only on aChange.
        return true;
    }
    
    public void
    fixit()
        throws Throwable
    {
        if (propagateFrom()) {
            if (memToPath != null) {
                Collection<DtArrayVariable> c = memToPath.keySet();
                // Applies the value to every tracked member. When memToPath is null, theVar()
                // itself must be a DtArrayVariable or the cast fails.
                for (Iterator it = c.iterator(); it.hasNext(); ) {
                    ((DtArrayVariable)it.next()).setSizeable(theNewIsSizable);
                }
            } else {
                ((DtArrayVariable)theVar()).setSizeable(theNewIsSizable);
            }
        }
                                                
        breakFlows();
    }
    
    protected void
    addMember(DtVariable newVar)
        throws Throwable
    {
        // Ignored when memToPath is null, so a change on a plain array keeps only theVar().
        if (memToPath != null)
            memToPath.put((DtArrayVariable)newVar, pathOf(newVar));
    }    
    // if "thisVar" in the passed-in flow is an aggregate containing one of
    // our arrays, then find the matching member in "otherVar". If it is an
    // array, add it to the list of array members. Otherwise, flow to otherVar.
    // Also, the object itself may be an array, in which case just check that
    // "other" is an array.
    protected PropagateChanges
    testFlowCore(PropagateFlow aFlow,
                 PropagateChangeArrayIsSizable otherChange)
        throws Throwable
    {
        unpackFlow(aFlow);
        
        if (thisVar instanceof DtAggregateVariable) {
            DtArrayVariable aVar;
            DtVariable      target;
            int depth;
            Collection<DtArrayVariable> c = memToPath.keySet();
            for (Iterator it = c.iterator(); it.hasNext(); ) {
                // "aVar" represents a known array on this object, if an "aVar"
                // appears as thisVar in the flow, then need to burrow down
                // to that point in "otherVar" and validate the "isSizeable"
                // property
                aVar = (DtArrayVariable)it.next();
                  // if zero, then theVar() has to be the Aggregate and
                  // thisVar appears inside of one of its members: thus aVar
                  // cannot be "==" to thisVar
                if ((depth = depthOf(aVar, thisVar)) > 0) {
                    String[] path = memToPath.get(aVar);
                    // Follows aVar's path on the other side, depth levels down, to reach the
                    // corresponding member.
                    target = memberOf(otherVar, path, depth);
                    // A missing counterpart reports the flow. A counterpart that is not an array,
                    // or is suppressed, is skipped without reporting.
                    if (target == null) {
                        addFlow(aFlow); // fail
                    } else if (target instanceof DtArrayVariable &&
                               !isSuppressed(aFlow, aVar, target)) {
                        if (otherChange != null) {
                            // All targets gather into one change: either the partner passed in, or
                            // the change created for the first target.
                            otherChange.addMember(target);
                        } else {
                            otherChange = 
                                new PropagateChangeArrayIsSizable(target, 
                                                                  theNewIsSizable);
                        }
                    }
                }
            }
        } else if ((otherVar instanceof DtArrayVariable) &&
                   !isSuppressed(aFlow, thisVar, otherVar)) {
            // thisVar is not an aggregate, so the flow links arrays directly and otherVar itself
            // is the target.
            if (otherChange != null) {
                otherChange.addMember(otherVar);
            } else {
                otherChange =
                    new PropagateChangeArrayIsSizable(otherVar, theNewIsSizable);
            }
        }
        // else fail silently

        return(otherChange);
    }
    
    // Drop the targets that already have the new sizability, and drop the
    // changes that have no targets left.
    protected Collection<PropagateChanges> 
    filterResults(Collection<PropagateChanges> changes)
        throws Throwable
    {
        // Targets that already have theNewIsSizable need no change and are removed. A change left
        // with no targets is dropped.
        if ((changes != null) && !changes.isEmpty()) {
            PropagateChangeArrayIsSizable pA;
            List<PropagateChanges> deleteThese = new ArrayList<PropagateChanges>();
            for (Iterator it = changes.iterator(); it.hasNext(); ) {
                pA = (PropagateChangeArrayIsSizable)it.next();
                if (pA.memToPath != null) {
                    // Keys are copied first so entries can be removed from memToPath during the
                    // loop.
                    ArrayList<DtArrayVariable> keyList = new ArrayList<DtArrayVariable>();
                    keyList.addAll(pA.memToPath.keySet());
                    DtArrayVariable key;
                    for (Iterator it2 = keyList.iterator(); it2.hasNext(); ) {
                        key = (DtArrayVariable)it2.next();
                        if (key.isSizeable() == pA.theNewIsSizable) {
                            pA.memToPath.remove(key);
                        }
                    }
                    if (pA.memToPath.isEmpty()) {
                        deleteThese.add(pA);
                    }
                } else {
                    // A plain-array change is dropped when its array already has the new value.
                    if (((DtArrayVariable)pA.theVar()).isSizeable() ==
                        pA.theNewIsSizable) {
                        deleteThese.add(pA);
                    }
                }
            }
            // Removal waits until after the loop so the collection is not modified while it is
            // being iterated.
            changes.removeAll(deleteThese);
        }
        
        return changes;
    }
}
