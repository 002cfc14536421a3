/*
 * Proposes a new display name for variables and carries it across flows. Each instance keeps the
 * new name and a map from target variables to their paths, starting with the variable it was built
 * for. testFlowCore looks at one flow: when thisVar is itself a target, otherVar becomes a target
 * on the far side; when thisVar is an aggregate holding a target, the stored path leads to the
 * matching member across the flow. filterResults drops targets that already bear the new name, and
 * fixit renames the remaining targets before calling breakFlows.
 */
package com.elranex.sdk.validation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Whenever a new object is involved during propagation, the new case is
 * added to the map of targets that must be checked for
 * a != theNewDisplayName.
 */
final class
PropagateChangeDisplayName
extends
    PropagateChanges
{
    private static final transient Class<PropagateChangeDisplayName>    CLASS =
        PropagateChangeDisplayName.class;

    /**
     * A null name turns propagation off: propagateFrom returns false, so testFlow returns null and
     * fixit renames nothing.
     */
    private String                                      theNewDisplayName;
    /**
     * Both constructors create this map before calling addMember, so it always holds at least the
     * constructing variable.
     */
    private HashMap<DtVariable, String[]>               memToPath = null;
    
    /**
     * Used by testFlowCore for far-side changes, whose description has no old name.
     */
    private
    PropagateChangeDisplayName
    (
        DtVariable  theVariable,
        String      newDisplayName
    )
        throws Throwable
    {
        super
        (
            theVariable,
            new IString(CLASS, 96144,
                "Change the display name of variable \"{0}\" to \"{1}\"",
                theVariable.getName(),
                newDisplayName
            )
        );
        theNewDisplayName = newDisplayName;
        memToPath = new HashMap<DtVariable, String[]>();
        addMember(theVariable);
    }
    
    public
    PropagateChangeDisplayName
    (
        DtVariable  theVariable,
        String      newDisplayName,
        String      oldDisplayName
    )
        throws Throwable
    {
        super
        (
            theVariable,
            new IString(CLASS, 3704,
                "Change the display name of variable \"{0}\" from \"{1}\" to " +
                "\"{2}\"",
                theVariable.getName(),
                oldDisplayName,
                newDisplayName
            )
        );
        theNewDisplayName = newDisplayName;
        memToPath = new HashMap<DtVariable, String[]>();
        addMember(theVariable);
    }
    
    /**
     * For the display name case, compare display names of aFlow and
     * each member of memToPath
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
        // if this change should propagate, test the flow
        if (propagateFrom()) {
            if (aChange.propagateFrom()) { // if they should, then do join
                // The cast assumes aChange is of this class; targets are added to it in place, so
                // the return value is ignored.
                testFlowCore(aFlow, (PropagateChangeDisplayName)aChange);
            } else { // if they shouldn't then collect up the flows for reporting
                aChange.addFlow(aFlow);
            }
        }
    }
    
    public boolean
    propagateFrom()
    {
        return theNewDisplayName != null;
    }        

    public void
    fixit()
        throws Throwable
    {
        if (propagateFrom()) {
            DtVariable member;
            Collection<DtVariable> c = memToPath.keySet();
            for (Iterator it = c.iterator(); it.hasNext(); ) {
                member = (DtVariable)it.next();
                member.setDisplayName(theNewDisplayName);
            }
        }
        breakFlows();
    }

    protected void
    addMember(DtVariable newVar)
        throws Throwable
    {
        if (memToPath != null)
            memToPath.put(newVar, pathOf(newVar));
    }    
    
    protected PropagateChanges
    testFlowCore(PropagateFlow aFlow,
                 PropagateChangeDisplayName otherChange)
        throws Throwable
    {
        unpackFlow(aFlow);
        
        // If "thisVar" is directly found in the map (as opposed to being a
        // member iff theVar() is an aggregate) then I am the unique Name
        if (memToPath.containsKey(thisVar)) {
            // A direct match makes otherVar itself a target unless this pair is suppressed.
            if (!isSuppressed(aFlow, thisVar, otherVar)) {
               if (otherChange != null) {
                   otherChange.addMember(otherVar);
               } else {
                   // The first match creates the far-side change and later matches add to it, so
                   // one call returns at most one change.
                   otherChange =
                       new PropagateChangeDisplayName(otherVar,
                                                      theNewDisplayName);
               }
            }
        } else if (thisVar instanceof DtAggregateVariable) {
            int depth;
            DtVariable key;
            DtVariable targetVar;
            Collection<DtVariable> c = memToPath.keySet();
            for (Iterator it = c.iterator(); it.hasNext(); ) {
                key = (DtVariable)it.next();
                // "key" represents a known target variable.
                // If "key" lies inside "thisVar", then need to burrow down
                // to that point in "otherVar" and validate the display name
                if ((depth = depthOf(key, thisVar)) > 0) {
                    String[] path = memToPath.get(key);
                    // memberOf follows the stored path from otherVar, using depth to find the
                    // matching member.
                    targetVar = memberOf(otherVar, path, depth);
                    if (targetVar == null) {
                        // No counterpart exists on the far side, so the flow is recorded as
                        // failing.
                        addFlow(aFlow); // fail
                    } else if (!isSuppressed(aFlow, key, targetVar)) {
                        if (otherChange != null) {
                            otherChange.addMember(targetVar);
                        } else {
                            otherChange =
                                new PropagateChangeDisplayName(targetVar, theNewDisplayName);
                        }
                    }
                }
            }
        }
        // else fail silently
        
        return(otherChange);
    }

   protected Collection<PropagateChanges> 
    filterResults(Collection<PropagateChanges> changes)
        throws Throwable
    {
        if ((changes != null) && !changes.isEmpty()) {
            PropagateChangeDisplayName pN;
            List<PropagateChangeDisplayName> deleteThese = new ArrayList<PropagateChangeDisplayName>();
            for (Iterator it = changes.iterator(); it.hasNext(); ) {
                pN = (PropagateChangeDisplayName)it.next();
                // The keys are copied so entries can be removed from memToPath while looping.
                ArrayList<DtVariable> keyList = new ArrayList<DtVariable>();
                keyList.addAll(pN.memToPath.keySet());
                DtVariable key;
                for (Iterator it2 = keyList.iterator(); it2.hasNext(); ) {
                    key = (DtVariable)it2.next();
                    // A target whose display name already equals the new one needs no change and
                    // is dropped.
                    if (key.getDisplayName().equals(pN.theNewDisplayName)) {
                        pN.memToPath.remove(key);
                    }
                }
                if (pN.memToPath.isEmpty()) {
                    // A change whose targets all already carry the new name is removed from the
                    // results.
                    deleteThese.add(pN);
                }
            }
            changes.removeAll(deleteThese);
        }
        
        return changes;
    }
}
