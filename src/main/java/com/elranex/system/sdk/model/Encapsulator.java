/*
 * Groups sibling components into a new component and rewires the model around it. encapsulate
 * checks the selection, opens a model-manager transaction when a manager is given, and runs
 * encapsulateTop for a parentless selection or encapsulateChildren otherwise. For children,
 * moveControlFlows rebuilds the control flows while the components still sit in the parent and
 * leaves the inner ones in innerFlows; the components then move, and moveDataFlows adds those
 * inner flows to the new component before splitting each crossing data flow through a boundary
 * parameter. innerFlows is shared state written by the first step and read by the last, so that
 * order is required.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtEncapsulateException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves components of one process into a new component that takes their place in the workflow.
 * Control flows between the moved components move with them; flows from or to the rest of the
 * workflow end at the new component, and inside it start or end the inner workflow. Data flows
 * between the moved components move with them; a data flow that crosses the new boundary is split
 * in two through a new parameter of the new component. When the moved component is the root of the
 * model, the new component becomes the root.
 */
public class Encapsulator
{
    private static final transient Class CLASS = Encapsulator.class;

    /**
     * Receives the selection; it may already be a child of the parent, in which case it is not
     * added again.
     */
    private final DtComponent newComp;
    /**
     * Components to move; the constructor copies the list, so later changes to the caller's list
     * do not alter the selection.
     */
    private final List<DtComponent> comps;
    /**
     * A root named by the caller; in encapsulateTop a top equal to it makes newComp the manager's
     * root.
     */
    private final DtComponent root;
    /**
     * May be null; then no transaction is opened and no root or submodel bookkeeping is done.
     */
    private final DtModelManager manager;

    public Encapsulator(DtComponent newComp, List<DtComponent> comps, DtComponent root, DtModelManager manager)
    {
        this.newComp = newComp;
        this.comps = new ArrayList<DtComponent>(comps);
        this.root = root;
        this.manager = manager;
    }

    public void encapsulate() throws DtModelException
    {
        if (comps.isEmpty())
            throw new DtEncapsulateException(new IString(CLASS, -1, "No components to encapsulate."));
        if (comps.contains(newComp))
            throw new DtEncapsulateException(new IString(CLASS, -1,
                "Component \"{0}\" cannot be encapsulated into itself.", newComp.getName()));
        // The first component's parent defines the group; every other one must share it, otherwise
        // the call fails before anything changes.
        DtComponent parent = comps.get(0).getParentComponent();
        for (DtComponent c : comps)
        {
            if (c.getParentComponent() != parent)
                throw new DtEncapsulateException(new IString(CLASS, -1,
                    "Only components of the same parent can be encapsulated together; \"{0}\" is elsewhere.", c.getName()));
        }
        // All changes go into one transaction, and the finally block ends it even when
        // encapsulation throws.
        if (manager != null)
            manager.startTransaction();
        try
        {
            if (parent == null)
                encapsulateTop();
            else
                encapsulateChildren(parent);
        }
        catch (VariableException e)
        {
            // VariableException from cloning or naming boundary parameters is rethrown as
            // DtEncapsulateException naming the new component.
            throw new DtEncapsulateException(e, new IString(CLASS, -1, "Encapsulation into \"{0}\" failed.",
                newComp.getName()));
        }
        finally
        {
            if (manager != null)
                manager.endTransaction();
        }
    }

    /**
     * The root of the model (or of a submodel) goes into the new component, which takes its place.
     */
    private void encapsulateTop() throws DtModelException
    {
        DtComponent top = comps.get(0);
        // A parentless selection must be a single component; it becomes newComp's child with a
        // start flow (null to top) and an end flow (top to null), so the inner workflow runs just
        // that component.
        if (comps.size() != 1)
            throw new DtEncapsulateException(new IString(CLASS, -1, "Only one root component can be encapsulated."));
        newComp.addComponent(top);
        newComp.addControlFlow(DtModelFactory.createControlFlow(null, top));
        newComp.addControlFlow(DtModelFactory.createControlFlow(top, null));
        if (manager == null)
            return;
        // If top was the model's root or the given root, newComp becomes the root; if it was a
        // registered submodel, newComp takes its submodel slot; otherwise only containment
        // changes.
        if (top == manager.getRootComponent() || top == root)
            manager.setRootComponent(newComp, true);
        else if (manager.getSubmodelList().contains(top))
        {
            manager.removeComponentAsSubmodel(top);
            manager.addComponentAsSubmodel(newComp);
        }
    }

    private void encapsulateChildren(DtComponent parent) throws DtModelException, VariableException
    {
        // When newComp is not yet a child of parent, a sibling with the same name makes
        // DtUtils.getNewChildComponentName pick a fresh name before newComp is added.
        if (newComp.getParentComponent() != parent)
        {
            if (parent.hasComponent(newComp.getName()))
                newComp.setName(DtUtils.getNewChildComponentName(parent, newComp.getName()));
            parent.addComponent(newComp);
        }
        // Control flows are rebuilt before the moves, because moveControlFlows classifies each
        // flow by whether its ends are in comps while they are still parent's children.
        moveControlFlows(parent);
        // The data flow list is copied before the components move, so moveDataFlows works from the
        // flows as they stood before the move.
        List<DtDataFlow> flows = new ArrayList<DtDataFlow>(parent.getDataFlowList());
        for (DtComponent c : comps)
        {
            ((DtComponentImpl) parent).removeComponent(c, false, false);
            newComp.addComponent(c);
        }
        moveDataFlows(parent, flows);
    }

    private void moveControlFlows(DtComponent parent) throws DtModelException
    {
        List<DtControlFlow> outer = new ArrayList<DtControlFlow>();
        List<DtControlFlow> inner = new ArrayList<DtControlFlow>();
        // Iterates over a copy because matching flows are removed from parent inside the loop.
        for (DtControlFlow cf : new ArrayList<DtControlFlow>(parent.getControlFlowList()))
        {
            // A null end means the start or end of parent's workflow, which is never in comps, so
            // that end counts as outside.
            boolean fromIn = cf.getFrom() != null && comps.contains(cf.getFrom());
            boolean toIn = cf.getTo() != null && comps.contains(cf.getTo());
            if (!fromIn && !toIn)
                continue;
            parent.removeControlFlow(cf);
            DtControlFlowImpl moved;
            // A flow with both ends in the selection is recreated with the same condition and
            // label and later goes inside newComp.
            if (fromIn && toIn)
            {
                moved = (DtControlFlowImpl) DtModelFactory.createControlFlow(cf.getFrom(), cf.getTo());
                moved.setCondition(cf.getCondition());
                moved.setLabel(cf.getLabel());
                inner.add(moved);
                continue;
            }
            // An entering flow becomes from to newComp outside plus an inner start flow null to
            // the target; a leaving flow becomes newComp to the target outside plus an inner end
            // flow from the source to null. Example: A to B with only B selected gives A to
            // newComp in parent and null to B in newComp.
            if (toIn)
            {
                // into the group: the outer flow ends at the new component, the inner one starts the group
                moved = (DtControlFlowImpl) DtModelFactory.createControlFlow(cf.getFrom(), newComp);
                inner.add(DtModelFactory.createControlFlow(null, cf.getTo()));
            }
            else
            {
                moved = (DtControlFlowImpl) DtModelFactory.createControlFlow(newComp, cf.getTo());
                inner.add(DtModelFactory.createControlFlow(cf.getFrom(), null));
            }
            // The outer replacement keeps the original condition and label; the inner start and
            // end flows carry neither.
            moved.setCondition(cf.getCondition());
            moved.setLabel(cf.getLabel());
            outer.add(moved);
        }
        // Kept for moveDataFlows, which adds them to newComp only after the components have moved
        // into it.
        this.innerFlows = inner;
        // addUnique collapses duplicates, e.g. flows from A into two selected components both
        // become A to newComp, but only one is added.
        for (DtControlFlow cf : outer)
            addUnique(parent, cf);
    }

    /**
     * Inner control flows computed by moveControlFlows and consumed by moveDataFlows; empty until
     * moveControlFlows runs.
     */
    private List<DtControlFlow> innerFlows = new ArrayList<DtControlFlow>();

    /**
     * Ends are compared by identity only, so a flow with the same ends but a different condition
     * or label also counts as present.
     */
    private static void addUnique(DtComponent owner, DtControlFlow cf) throws DtModelException
    {
        for (DtControlFlow existing : owner.getControlFlowList())
        {
            if (existing.getFrom() == cf.getFrom() && existing.getTo() == cf.getTo())
                return;
        }
        owner.addControlFlow(cf);
    }

    private void moveDataFlows(DtComponent parent, List<DtDataFlow> flows) throws DtModelException, VariableException
    {
        // Added here, after the components joined newComp, so their ends are children of newComp;
        // duplicate start or end flows such as two null to B collapse into one.
        for (DtControlFlow cf : innerFlows)
            addUnique(newComp, cf);
        // Each map goes from a variable on the inside end of a crossing flow to the parameter made
        // for it, so several flows through one variable share one parameter.
        Map<DtVariable, DtVariable> inputs = new HashMap<DtVariable, DtVariable>();
        Map<DtVariable, DtVariable> outputs = new HashMap<DtVariable, DtVariable>();
        for (DtDataFlow df : flows)
        {
            // isInside checks ancestors, so a variable of a component nested anywhere below a
            // selected component counts as inside.
            boolean fromIn = isInside(df.getFrom());
            boolean toIn = isInside(df.getTo());
            if (!fromIn && !toIn)
                continue;
            parent.removeDataFlow(df);
            if (fromIn && toIn)
            {
                // A flow wholly inside keeps its ends and indexes and moves into newComp.
                newComp.addDataFlow(copy(df, df.getFrom(), df.getFromReference().getIndexes(), df.getTo(),
                    df.getToReference().getIndexes()));
                continue;
            }
            if (toIn)
            {
                // data enters the group through an input parameter of the new component
                DtVariable boundary = boundary(df.getTo(), inputs, Variable.MODE_INPUT, outputs);
                // An entering flow becomes source to boundary in parent and boundary to target in
                // newComp; the boundary is a copy of the target variable, so the target's indexes
                // are used on both sides of it.
                addFlow(parent, copy(df, df.getFrom(), df.getFromReference().getIndexes(), boundary,
                    df.getToReference().getIndexes()));
                addFlow(newComp, copy(df, boundary, df.getToReference().getIndexes(), df.getTo(),
                    df.getToReference().getIndexes()));
            }
            else
            {
                // A leaving flow is split the other way: source to boundary inside and boundary to
                // target outside, with the source's indexes on the boundary.
                DtVariable boundary = boundary(df.getFrom(), outputs, Variable.MODE_OUTPUT, inputs);
                addFlow(newComp, copy(df, df.getFrom(), df.getFromReference().getIndexes(), boundary,
                    df.getFromReference().getIndexes()));
                addFlow(parent, copy(df, boundary, df.getFromReference().getIndexes(), df.getTo(),
                    df.getToReference().getIndexes()));
            }
        }
    }

    /**
     * A flow that isSame reports as already in owner is skipped, so flows that collapse onto the
     * same boundary are added once.
     */
    private static void addFlow(DtComponent owner, DtDataFlow df) throws DtModelException
    {
        for (DtDataFlow existing : owner.getDataFlowList())
        {
            if (existing.isSame(df))
                return;
        }
        owner.addDataFlow(df);
    }

    private boolean isInside(DtVariable var) throws DtModelException
    {
        // Walks from the variable's component up through its ancestors; a variable without a
        // component is outside.
        for (DtComponent c = var.getParentComponent(); c != null; c = c.getParentComponent())
        {
            if (comps.contains(c))
                return true;
        }
        return false;
    }

    private static DtDataFlow copy(DtDataFlow original, DtVariable from, int[] fromIdx, DtVariable to, int[] toIdx)
        throws DtModelException, VariableException
    {
        DtDataFlow df = DtModelFactory.createDataFlow(from, to, fromIdx, toIdx);
        // Suppressed variable IDs are carried over only when the factory returns the impl class;
        // otherwise the copy has none.
        for (String id : original.getSuppressedVarIdList())
        {
            if (df instanceof DtDataFlowImpl)
                ((DtDataFlowImpl) df).addSuppressedId(id);
        }
        return df;
    }

    /**
     * Returns the parameter of the new component that stands for the variable at the boundary,
     * making it (a copy of the whole root variable) on first use.
     */
    private DtVariable boundary(DtVariable var, Map<DtVariable, DtVariable> made, int mode,
        Map<DtVariable, DtVariable> other) throws DtModelException, VariableException
    {
        // A variable that already has a parameter in this direction reuses it; one that has a
        // parameter in the other direction turns that parameter into INOUT and records it here
        // too, so a variable both read and written across the boundary gets one parameter.
        DtVariable existing = made.get(var);
        if (existing != null)
            return existing;
        DtVariable otherWay = other.get(var);
        if (otherWay != null)
        {
            otherWay.setMode(Variable.MODE_INOUT);
            made.put(var, otherWay);
            return otherWay;
        }
        DtVariable copy;
        try
        {
            // The parameter starts as a clone of the variable; a clone failure is rethrown as
            // VariableException, which encapsulate wraps.
            copy = (DtVariable) var.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new VariableException(e);
        }
        // The name is made unique among newComp's parameters, so two boundary variables both named
        // x do not clash.
        String name = DtUtils.getUniqueVariableName(newComp, var.getName(), Variable.ROLE_PARAMETER);
        copy.setName(name);
        copy.setMode(mode);
        newComp.addParameter(copy);
        made.put(var, copy);
        return copy;
    }
}
