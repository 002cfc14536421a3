/*
 * Proposes a new set of dimension sizes for arrays and carries that change across flows. When the
 * base class's theVar() is not the array that was passed in, the targets are kept in memToPath
 * with their paths; otherwise theVar() itself is the only target. testFlowCore looks at one flow,
 * finds the matching array on the far side, and either adds it to a change for that side or
 * records the flow as failing through addFlow. filterResults drops targets that already have the
 * new sizes, mustPromptForFix reports any target that is not sizable, and fixit applies the sizes
 * and then calls breakFlows.
 */
package com.elranex.sdk.validation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Whenever a new object is involved during propagation, the new case is
 * added to the list of array members that must be checked for
 * a != theNewDimSizes
 */
final class
PropagateChangeArraySizes
extends
    PropagateChanges
{
    private static final transient Class<PropagateChangeArraySizes>  CLASS =
        PropagateChangeArraySizes.class;

    /**
     * One entry per dimension; its length is the dimension count a far-side array must already
     * have, checked in testFlowCore.
     */
    private int[]   theNewDimSizes;
    /**
     * Stays null when theVar() is the array itself; otherwise maps each target array to its pathOf
     * path, which memberOf follows to reach the matching member across a flow.
     */
    private HashMap<DtArrayVariable, String[]> memToPath = null;

    public
    PropagateChangeArraySizes(DtVariable aVar, int[] newSizes)
        throws Throwable
    {
        // For new sizes {2,3} the description shows "[2,3]" through indicesToString.
        super
        (
            aVar,
            new IString(CLASS, 19541,
                        "Change the dimensions of array \"{0}\" to \"{1}\"",
                        fullNameOf(aVar),
                        indicesToString(newSizes)
            )
        );

        theNewDimSizes = newSizes;
        // if the change needs to be propagated to members, then theVar
        // is the Aggregate and thus is != aVar
        if (theVar() != aVar) {
            memToPath = new HashMap<DtArrayVariable, String[]>();
            // The map must exist before this call, because addMember does nothing while memToPath
            // is null.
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
            // Passing null makes testFlowCore create a new far-side change at the first match and
            // return it.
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
            // aChange is cast to this class and gets the new targets through addMember, so the
            // return value is not needed here.
            testFlowCore(aFlow, (PropagateChangeArraySizes)aChange);
        }
    }

    public boolean
    propagateFrom()
    {
        return true;
    }
    
    public void
    fixit()
        throws Throwable
    {
        if (propagateFrom()) {
            if (memToPath != null) {
                Collection<DtArrayVariable> c = memToPath.keySet();
                for (Iterator it = c.iterator(); it.hasNext(); ) {
                    fixitAction((DtArrayVariable)it.next());
                }
            } else {
                fixitAction((DtArrayVariable)theVar());
            }
        }
                                                
        breakFlows();
    }

    private void
    fixitAction(DtArrayVariable v)
        throws Throwable
    {
        // Sizability is forced to true only while setDimSize runs and then restored, so an array
        // marked not sizable is still resized and keeps its flag.
        boolean isSiz = v.isSizeable();
        v.setSizeable(true);
        v.setDimSize(theNewDimSizes);
        v.setSizeable(isSiz);
    }

    protected void
    addMember(DtVariable newVar)
        throws Throwable
    {
        if (memToPath != null) {
            // Adding the same array again replaces its entry with a freshly computed path.
            memToPath.put((DtArrayVariable)newVar, pathOf(newVar));
        }
    }    

    protected PropagateChanges
    testFlowCore(PropagateFlow aFlow,
                 PropagateChangeArraySizes otherChange)
        throws Throwable
    {
        // If either the FROM side or the TO side is not fully mapped,
        // then simply return null (no need to validate)
        if (!aFlow.isFromFullyMapped() || !aFlow.isToFullyMapped()) {
            // The flow is not recorded through addFlow here, so a partly mapped flow neither fails
            // nor propagates.
            return null;
        }
        
        // unpackFlow fills thisVar, otherVar and related fields that the rest of this method
        // reads.
        unpackFlow(aFlow);
        
        if (thisVar instanceof DtAggregateVariable) {
            DtVariable aVar;
            DtVariable      target;
            int depth;
            Collection<DtArrayVariable> c = memToPath.keySet();
            for (Iterator it = c.iterator(); it.hasNext(); ) {
                // "aVar" represents a known array on this object, if an "aVar"
                // appears as thisVar in the flow, then need to burrow down
                // to that point in "otherVar" and validate the "dimSize"
                // property
                aVar = (DtVariable)it.next();
                // Only a strictly positive depth is handled; zero or a negative depth skips this
                // target.
                if ((depth = depthOf(aVar, thisVar)) > 0) {
                    String[] path = memToPath.get(aVar);
                    target = memberOf(otherVar, path, depth);
                    if (target == null) {
                        // No counterpart exists at that path on the far side, so the flow is
                        // recorded as failing.
                        addFlow(aFlow); // fail
                    } else if (target instanceof DtArrayVariable) {
                        // Only the dimension count is compared: new sizes {2,3} against a
                        // three-dimensional target fail because 3 != 2, while differing sizes with
                        // equal counts go on.
                        if (((DtArrayVariable)target).getNumDims() !=
                            theNewDimSizes.length) {
                            addFlow(aFlow);
                        } else if (!isSuppressed(aFlow, aVar, target)) {
                            if (otherChange != null) {
                                otherChange.addMember(target);
                            } else {
                                // The first match creates the far-side change and later matches
                                // add to it, so one call returns at most one change object.
                                otherChange = 
                                    new PropagateChangeArraySizes(target, 
                                                                  theNewDimSizes);
                            }
                        }
                    }
                }
            }
        } else if (otherVar instanceof DtArrayVariable) {
            // thisVar is not an aggregate, so otherVar itself is checked with the same count rule
            // as above.
            if (((DtArrayVariable)otherVar).getNumDims() !=
                theNewDimSizes.length) {
                addFlow(aFlow);
            } else if (!isSuppressed(aFlow, thisVar, otherVar)) {
                if (otherChange != null) {
                    otherChange.addMember(otherVar);
                } else {
                    otherChange =
                        new PropagateChangeArraySizes(otherVar, theNewDimSizes);
                }
            }
        }
        // else fail silently

        return(otherChange);
    }
    
    /**
     * [ 1, 2, 3, 4 ] becomes: "[1,2,3,4]"
     */
    protected static String
    indicesToString(int[] dims)
    {
        StringBuffer buf = new StringBuffer();
        // The first element is preceded by '[' and each later one by ','; {4,5} gives "[4,5]", and
        // an empty array gives only "]".
        char conn = '[';
        
        for (int i = 0; i < dims.length; ++i) {
            buf.append(conn);
            conn = ',';
            buf.append(dims[i]);
        }
        buf.append(']');
        
        return buf.toString();
    }

    protected boolean
    mustPromptForFix()
        throws Throwable
    {
        // &= leaves this true only when every target is sizable; with an empty map it stays true
        // and the method returns false.
        boolean isFixable = true;

        if (memToPath != null) {
            Collection<DtArrayVariable> c = memToPath.keySet();
            for (Iterator it = c.iterator(); it.hasNext(); ) {
                isFixable &= ((DtArrayVariable)it.next()).isSizeable();
            }
        } else {
            isFixable = ((DtArrayVariable)theVar()).isSizeable();
        }

        return !isFixable;
    }

    /**
     * A carbon copy of PropagateChangeArrayIsSizable.
     */
    protected Collection<PropagateChanges> 
    filterResults(Collection<PropagateChanges> changes)
        throws Throwable
    {
        if ((changes != null) && !changes.isEmpty()) {
            PropagateChangeArraySizes pA;
            List<PropagateChanges> deleteThese = new ArrayList<PropagateChanges>();
            for (Iterator it = changes.iterator(); it.hasNext(); ) {
                pA = (PropagateChangeArraySizes)it.next();
                if (pA.memToPath != null) {
                    // The keys are copied first so entries can be removed from memToPath during
                    // the loop.
                    ArrayList<DtArrayVariable> keyList = new ArrayList<DtArrayVariable>();
                    keyList.addAll(pA.memToPath.keySet());
                    DtArrayVariable key;
                    for (Iterator it2 = keyList.iterator(); it2.hasNext(); ) {
                        key = (DtArrayVariable)it2.next();
                        // Arrays.equals compares element by element, so a target already sized
                        // {2,3} is dropped when the new sizes are {2,3}.
                        if (Arrays.equals(key.getDimSize(),
                                          pA.theNewDimSizes)) {
                            pA.memToPath.remove(key);
                        }
                    }
                    if (pA.memToPath.isEmpty()) {
                        // A change whose targets all already match has nothing left to fix.
                        deleteThese.add(pA);
                    }
                } else {
                    if (Arrays.equals(((DtArrayVariable)pA.theVar()).getDimSize(),
                                      pA.theNewDimSizes)) {
                        deleteThese.add(pA);
                    }
                }
            }
            changes.removeAll(deleteThese);
        }
        
        return changes;
    }
}
