package com.elranex.sdk.validation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.vars.VarElementNotFoundException;
import com.elranex.sdk.vars.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents changes necessary to fix concrete aggregate-member
 * data types. The class depends on aggregate member management routines
 * in PropagateChanges. Its main job is to keep track of such things as
 * what its target aggregate variables are and what those variables should
 * contain once new members are added.
 */
final class
PropagateAddMember
extends
    PropagateChanges
{
    private static final transient Class<PropagateAddMember>    CLASS =
                                                                PropagateAddMember.class;

    /**
     * When this is null, the change only collects flows for reporting. propagateFrom() is then
     * false, and fixit() only breaks flows.
     */
    private DtVariable                          theNewMember;
    /**
     * Keys are the aggregates that should receive theNewMember, each mapped to its path. A parent
     * added twice is stored once, keeping the latest path.
     */
    private HashMap<DtVariable, String[]>       parentToPath;
    
    public
    PropagateAddMember(DtVariable theVar, DtVariable newMember, String[] path)
        throws Throwable
    {
        super
        (
            theVar,
            new IString(CLASS, 43624,
                "Add \"{0}\" as a member to the aggregate variable \"{1}\"",
                fullNameOf(newMember), fullNameOf(theVar)
            )
        );
        theNewMember = newMember;
        parentToPath = new HashMap<DtVariable, String[]>();
        // A null path, or one that memberOf cannot resolve, registers no parent and leaves
        // parentToPath empty.
        addMemberPath(path);
    }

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
        if (propagateFrom()) {
            PropagateAddMember addChange = (PropagateAddMember)aChange;
            // A partner with no member to add does not join targets; it only records the flow.
            if (addChange.theNewMember == null) {
                addChange.addFlow(aFlow);
            } else {
                testFlowCore(aFlow, addChange);
            }
        }
    }
    
    public boolean
    propagateFrom()
    {
        return theNewMember != null;
    }        

    public void
    fixit()
        throws Throwable
    {
        if (theNewMember != null) {
            DtAggregateVariable aggVar;
            for (Iterator it = parentToPath.keySet().iterator(); it.hasNext(); ) {
                aggVar = (DtAggregateVariable)it.next();
                // Each target gets the result of its own clone() call, not the theNewMember object
                // itself.
                aggVar.addMember((DtVariable)theNewMember.clone());
            }
        }
        // Flows are broken even when there was no member to add.
        breakFlows();
    }
    
    protected void
    addMemberPath(String[] path)
        throws Throwable
    {
        if (path != null) {
            DtVariable parent = memberOf(theVar(), path, 1);
            if (parent != null)
                parentToPath.put(parent, path);
        }
    }

    // "unpacks" the passed flow and compares "THIS.THAT" to each entry
    // in "parentToPath" (getting depth of each in the process). If both
    // "parentToPath" and "THAT" are valid, then constructs "THAT.path"
    // and checks if that is a suppressed condition. If not, then
    // looks up the member named like "theNewMember" in it and tests
    // "variablesMatch" against "theNewMember".
    protected PropagateAddMember
    testFlowCore(PropagateFlow aFlow,
                 PropagateAddMember addChange)
        throws Throwable
    {
        unpackFlow(aFlow);

        if (thisVar instanceof DtAggregateVariable) {
            DtVariable parent;
            DtVariable newThat;
            String[] theVarsPath;
            int depth;
            Collection<DtVariable> targets = parentToPath.keySet();
            for (Iterator it = targets.iterator(); it.hasNext(); ) {
                parent = (DtVariable)it.next();
                // A negative depth means this parent does not relate to thisVar, so this target is
                // skipped for the flow.
                if ((depth = depthOf(parent, thisVar)) >= 0) {
                    if (depth > 0) {
                        theVarsPath = parentToPath.get(parent);
                        // Reach for the matching parent on the other side
                        // of the flow via the path array.
                        newThat = memberOf(otherVar, theVarsPath, depth);
                    } else { // depth == 0 (so "THIS" found at "parent")
                        newThat = otherVar;
                    }
                    
                    // The other side has no matching aggregate, so the flow is recorded as a
                    // failure.
                    if (newThat == null) {
                        addFlow(aFlow);
                    } else if (!isSuppressed(aFlow, parent, newThat)) {
                        try {
                            DtVariable member = 
                                ((DtAggregateVariable)newThat).getDtMember(theNewMember.getName());
                            // A member with the same name already exists but does not match, so
                            // adding cannot resolve it and the flow is reported.
                            if (!DtUtils.variablesMatch(member, theNewMember)) {
                                addFlow(aFlow);
                            }
                        } catch (VarElementNotFoundException ex) {
                            // The member is absent on the other side, so that aggregate becomes a
                            // new target. The change is created on the first miss and extended on
                            // later ones.
                            theVarsPath = pathOf(newThat);
                            if (addChange != null)
                                addChange.addMemberPath(theVarsPath);
                            else
                                addChange = 
                                    new PropagateAddMember(otherVarRoot, theNewMember, 
                                                           theVarsPath);
                        }
                    }
                }
            }
        }

        return(addChange);
    }

    protected Collection<PropagateChanges>
    filterResults(Collection<PropagateChanges> changes)
        throws Throwable
    {
        // Drops from each change the target that is the new member's own parent, since it already
        // holds the member. A change left with no targets is removed.
        if ((changes != null) && !changes.isEmpty()) {
            PropagateAddMember pAM;
            List<PropagateAddMember> deleteThese = new ArrayList<PropagateAddMember>();
            for (Iterator it = changes.iterator(); it.hasNext(); ) {
                pAM = (PropagateAddMember)it.next();
                if (pAM.theNewMember != null) {
                    Variable parent = pAM.theNewMember.getParentVariable();
                    if (pAM.parentToPath.containsKey(parent)) {
                        pAM.parentToPath.remove(parent);
                        if (pAM.parentToPath.isEmpty()) {
                            deleteThese.add(pAM);
                        }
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
