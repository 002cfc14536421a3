package com.elranex.sdk.validation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.ReferenceLocation;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Base functionality for propagating changes in a variable.  Extensions that can propagate a particular kind of change
 * implement the {@link #testFlow(PropagateFlow)} method to check matching flows and create additional changes
 * to propagate as needed, the {@link #propagateFrom()} method to decide which change tests a flow when both ends
 * already have a change, the {@link #testFlow(PropagateFlow, PropagateChanges)} method to handle that case, and the
 * constructor to document the fix.
 */
public abstract class PropagateChanges extends Fixable {
    public static final int PROPAGATE_CHANGE_MODE = 0;
    public static final int PROPAGATE_CHANGE_TYPE = 1;
    public static final int PROPAGATE_ADD_MEMBER = 2;
    public static final int PROPAGATE_CHANGE_VALUE = 3;
    public static final int PROPAGATE_CHANGE_ARRAY_SIZEABLE = 4;
    public static final int PROPAGATE_CHANGE_ARRAY_RESIZE = 5;
    public static final int PROPAGATE_CHANGE_NAME = 6;
    public static final int PROPAGATE_CHANGE_DISPLAYNAME = 7;

    public static final int PROPAGATE_CHANGE_ALWAYS = 0;
    public static final int PROPAGATE_CHANGE_NEVER = 1;
    public static final int PROPAGATE_CHANGE_PROMPT = 2;

    public static final String PROPAGATE_CHANGE_MODE_PREF = "Propagate_Mode";
    public static final String PROPAGATE_CHANGE_VALUE_PREF = "Propagate_Value";
    public static final String PROPAGATE_CHANGE_TYPE_PREF = "Propagate_Type";
    public static final String PROPAGATE_CHANGE_LIMIT_PREF = "Propagate_Limit";
    public static final String PROPAGATE_CHANGE_ARRAY_SIZEABLE_PREF = "Propagate_Array_Sizable";
    public static final String PROPAGATE_CHANGE_ARRAY_RESIZE_PREF = "Propagate_Array_Resize";
    public static final String PROPAGATE_CHANGE_NAME_PREF = "Propagate_Name";
    public static final String PROPAGATE_CHANGE_DISPLAYNAME_PREF = "Propagate_DisplayName";

    protected static final transient String FILE_TYPE = "com.elranex.datatype.File";

    /**
     * @param var the variable to find the full name of
     * @param indexes the element index.  If you pass null for this, you'll just get the variable's name.  If you have
     * an element, pass the simple index.
     * @return a string containing the full name of the variable
     */
    protected static String fullNameOf(DtVariable var, int[] indexes) throws Throwable {
        // Builds "Component: path" and then one bracketed index per dimension; for component
        // Comp1, path Arr and indexes {1, 2} the result is "Comp1: Arr[1][2]".
        StringBuffer buf = new StringBuffer();
        buf.append(var.getParentComponent().getName());
        buf.append(": ");
        buf.append(VariableUtil.getVariablePathAsString(var));
        if (indexes != null) {
            for (int i = 0; i < indexes.length; i++) {
                buf.append("[");
                buf.append(Integer.toString(indexes[i]));
                buf.append("]");
            }
        }
        return buf.toString();
    }

    /**
     * @param var a variable
     * @return var's full name
     */
    protected static String fullNameOf(DtVariable var) throws Throwable {
        return fullNameOf(var, null);
    }

    protected static String getDisplayableDatatype(String dt) throws Throwable {
        String s = dt;
        // When the metamodel manager has no entry for the type, the raw type identifier is
        // returned unchanged.
        MetaModel model = MetaModelManager.instance().lookupMetaModel(dt);
        if (model != null) {
            s = model.getDisplayName();
        }
        return s;
    }

    /**
     * @param var a variable
     * @return the root of var
     */
    protected static DtVariable rootOf(DtVariable var) throws Throwable {
        DtVariable parent;
        // Climbs parents until one has none; a root variable returns itself.
        while ((parent = (DtVariable) var.getParentVariable()) != null) {
            var = parent;
        }
        return var;
    }

    /**
     * @param var a variable
     * @param ascendant a parent
     * @return the number of generations between var and ascendant that it took to get from one to the other
     */
    protected static int depthOf(DtVariable var, DtVariable ascendant) throws Throwable {
        int depth = 0;
        // Counts the steps up from var: 0 when var is ascendant itself, -1 when the climb runs off
        // the top without meeting ascendant.
        while (var != ascendant) {
            if (var == null) {
                return -1;
            }
            var = (DtVariable) var.getParentVariable();
            ++depth;
        }
        return depth;
    }

    /**
     * @param var a variable
     * @return an array containing a series of parents names, starting at var's root
     */
    protected static String[] pathOf(DtVariable var) throws Throwable {
        // The path runs root first; for root R holding A holding B, depth is 2, l is 3 and the
        // result is {"R", "A", "B"}.
        DtVariable root = rootOf(var);
        int l = 1 + depthOf(var, root);
        // depthOf yields -1 when the root is never reached, which makes l zero.
        if (l < 1) {
            return null;
        }
        String[] path = new String[l];
        // Fills from the end while climbing, so the root's name lands in slot 0.
        do {
            path[--l] = var.getName();
            var = (DtVariable) var.getParentVariable();
        } while (l > 0);
        return path;
    }

    /**
     * Given a variable and path to one of its descendants, return the descendant
     * @param var the variable whose descendant we wish to find
     * @param path an array containing a series of descendant names, starting with a member of var
     * @param reverse an index to the descendants name to return.  1 means the last member of the path, 2 means the next
     * to the last member, etc.
     * @return the member, if it can be found given the path
     */
    protected static DtVariable memberOf(DtVariable var, String[] path, int reverse) {
        // Only the last reverse names are walked; with path {"R", "A", "B"} and reverse 2 this
        // looks up A in var and then B in A. A reverse of 0 returns var unchanged, and a path from
        // pathOf needs path.length - 1 to skip the root's own name.
        for (int i = path.length - reverse; i < path.length; i++) {
            // A non-aggregate step or an unknown member name ends the walk with null rather than
            // an exception.
            if (!(var instanceof AggregateVariable)) {
                return null;
            }
            try {
                var = (DtVariable) ((AggregateVariable) var).getMember(path[i]);
            }
            catch (VariableException ve) {
                return null;
            }
        }
        return var;
    }

    /**
     * @param var an array variable
     * @param val the element to find
     * @return the indexes of the element, or null if val doesn't belong to var
     */
    protected static int[] indicesOf(DtVariable var, Value val) throws Throwable {
        if (var instanceof DtArrayVariable) {
            DtArrayVariable av = (DtArrayVariable) var;
            int size = av.getSize();
            // Scans flat positions from the last down and skips uninitialized elements. The match
            // is by object identity, not equality, and the flat position is converted to
            // per-dimension indexes.
            while (--size >= 0) {
                if (av.isValueInitialized(size)) {
                    if (av.getValueObj(size) == val) {
                        return av.mapToIndexes(size);
                    }
                }
            }
        }
        return null;
    }

    /**
     * @param var an array variable
     * @param indexes an index
     * @return true if the array has such an index (sizeable won't change this)
     */
    protected static boolean hasIndex(DtArrayVariable var, int[] indexes) throws Throwable {
        if (var == null || indexes == null) {
            return false;
        }
        int numDim = var.getNumDims();
        // A different number of dimensions never matches. Each index must then lie in [0, size) of
        // its dimension; with sizes {3, 4}, {2, 3} passes and {3, 0} fails.
        if (numDim != indexes.length) {
            return false;
        }
        int[] dimSize = var.getDimSize();
        for (int i = 0; i < numDim; i++) {
            if (indexes[i] < 0 || indexes[i] >= dimSize[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param flow a flow
     * @param fromVar one endpoint of the test flow (the actual variable, not the root)
     * @param toVar the other endpoint of the test flow
     * @return true if either of the endpoints of the data flow or in the pair are suppressed
     */
    protected static boolean isSuppressed(PropagateFlow flow, DtVariable fromVar, DtVariable toVar) throws DtModelException {
        // Parameter pairs carry no data flow, so they are never suppressed.
        if (flow == null) {
            return false;
        }
        DtDataFlow df = flow.getDataFlow();
        if (df == null) {
            return false;
        }
        // Any one of the four checks is enough; suppression on either end stops propagation.
        if (df.isExplicitlySuppressed(fromVar)) {
            return true;
        }
        if (df.isImplicitlySuppressed(fromVar)) {
            return true;
        }
        if (df.isExplicitlySuppressed(toVar)) {
            return true;
        }
        if (df.isImplicitlySuppressed(toVar)) {
            return true;
        }
        return false;
    }


    /**
     * Interface for data flow-like things.  This is used so that we can swap data flows out for the parameter writeback
     * flows that engWorks provides as well as the data flows we're used to using.
     */
    protected interface PropagateFlow {
        DtDataFlow getDataFlow();
        DtVariable getFrom() throws Throwable;
        int[] getFromIndexes() throws Throwable;
        boolean isFromFullyMapped() throws Throwable;
        DtVariable getTo() throws Throwable;
        int[] getToIndexes() throws Throwable;
        boolean isToFullyMapped() throws Throwable;
    }

    /**
     * Adapter for data flows.  Testing data flows is a matter of looking up its properties in some way, so
     * this will do the trick.  For parameter writeback, the same stuff has to be done with different API calls.
     */
    protected static class PropagateDataFlow implements PropagateFlow {
        private DtDataFlow actualDataFlow;
        public PropagateDataFlow(DtDataFlow df) {
            this.actualDataFlow = df;
        }
        public DtDataFlow getDataFlow() {
            return actualDataFlow;
        }
        public DtVariable getFrom() throws Throwable {
            return this.actualDataFlow.getFrom();
        }
        public int[] getFromIndexes() throws Throwable {
            return this.actualDataFlow.getFromReference().getIndexes();
        }
        public boolean isFromFullyMapped() throws Throwable {
            return this.actualDataFlow.getFromReference().isFullyMapped();
        }
        public DtVariable getTo() throws Throwable {
            return this.actualDataFlow.getTo();
        }
        public int[] getToIndexes() throws Throwable {
            return this.actualDataFlow.getToReference().getIndexes();
        }
        public boolean isToFullyMapped() throws Throwable {
            return this.actualDataFlow.getToReference().isFullyMapped();
        }
        public String toString() {
            return actualDataFlow.toString();
        }
    }

    /**
     * Adapter for parameter writeback relationships
     */
    protected static class PropagateRefFlow implements PropagateFlow {
        private DtVariable from = null;
        private DtVariable to = null;
        public PropagateRefFlow(DtVariable f, DtVariable t) {
            this.from = f;
            this.to = t;
        }
        public DtDataFlow getDataFlow() {
            return null;
        }
        public DtVariable getFrom() {
            return from;
        }
        /**
         * Null indexes mean the whole variable is mapped; an array end counts as fully mapped.
         */
        public int[] getFromIndexes() {
            return null;
        }
        public boolean isFromFullyMapped() throws Throwable {
            return (from instanceof ArrayVariable);
        }
        public DtVariable getTo() {
            return to;
        }
        public int[] getToIndexes() {
            return null;
        }
        public boolean isToFullyMapped() throws Throwable {
            return (to instanceof ArrayVariable);
        }
    }

    /**
     * The data flows that might propagate the change we're looking at.  Only relevant to change propagation capable
     * fixes
     */
    protected List<DtDataFlow> theFlows = null;
    protected DtVariable thisVar = null;        // Variable attached to this specific data flow
    protected DtVariable thisVarRoot = null;    // Root of above
    protected DtVariable otherVar = null;       // Variable attached to the other end of the data flow
    protected DtVariable otherVarRoot = null;   // Root of above


    /**
     * Simple constructor - set up the Fixable and save the target.
     * @param target the variable to fix
     * @param theText a description of the fix
     */
    protected PropagateChanges(DtVariable target, IString theText) throws Throwable {
        // The change is always attached to the root, so theVar() and the changeMap keys are root
        // variables, never members.
        super(rootOf(target), theText);
    }


    /**
     * Given a data flow and information about variables attached to it, test the flow for conditions under which
     * this change that we're managing should be propagated across it to the other end.  If conditions are right,
     * return a new propagate change object.  Otherwise, return null.
     * @param flow the new data flow to test
     */
    public abstract PropagateChanges testFlow(PropagateFlow flow) throws Throwable;

    /**
     * Test a data flow and two existing changes.  If this change ought to be propagated across the flow in order to
     * synchronize its changes with the other one's and it supports this case, merge them in a sensible way.
     * @param flow the data flow to test
     * @param other another change to the opposite endpoint of the flow
     */
    public abstract void testFlow(PropagateFlow flow, PropagateChanges other) throws Throwable;

    /**
     * Tells whether this change should propagate across flows.  This informs the base class which change to test when
     * comparing to changes on another variable.
     * @return true if this change should test flows against other changes
     */
    public abstract boolean propagateFrom() throws Throwable;

    /**
     * @return the target this change is attached to
     */
    protected DtVariable theVar() throws Throwable {
        return (DtVariable) fixTarget;
    }

    /**
     * @param flow a data flow to unpack
     */
    protected void unpackFlow(PropagateFlow flow) throws Throwable {
        // Orients the flow relative to this change: thisVar becomes the end whose root is this
        // change's root, whichever way the flow runs. If the from end's root differs, the to end
        // is taken without a further check.
        thisVar = flow.getFrom();
        thisVarRoot = rootOf(thisVar);
        if (thisVarRoot != theVar()) {
            otherVar = thisVar;
            otherVarRoot = thisVarRoot;
            thisVar = flow.getTo();
            thisVarRoot = rootOf(thisVar);
        }
        else {
            otherVar = flow.getTo();
            otherVarRoot = rootOf(otherVar);
        }
    }

    /**
     * @return some logging info
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append('\n');
        sb.append("This Var=").append(thisVar).append('\n');
        sb.append("This Var Root=").append(thisVarRoot).append('\n');
        sb.append("Other Var=").append(otherVar).append('\n');
        sb.append("Other Var Root=").append(otherVarRoot).append('\n');
        if (theFlows != null) {
            sb.append("DataFlow List").append('\n');
            for (DtDataFlow df : theFlows) {
                sb.append("\t").append(df).append('\n');
            }
            sb.append("End DataFlow List").append('\n');
        }
        return (sb.toString());
    }

    /**
     * add a flow to the list
     * @param flow the flow to add
     */
    protected void addFlow(PropagateFlow flow) throws Throwable {
        // Parameter pairs have no data flow and are not recorded, so breakFlows never removes
        // them; duplicate flows are skipped.
        final DtDataFlow df = flow.getDataFlow();
        if (df != null) {
            if (theFlows == null) {
                theFlows = new ArrayList<>();
            }
            if (!theFlows.contains(df)) {
                theFlows.add(df);
            }
        }
    }

    /**
     * Break all the data flows on this change, unless overridden
     */
    protected void breakFlows() throws Throwable {
        if (theFlows != null) {
            for (DtDataFlow df : theFlows) {
                // Each flow is removed from the component that owns it.
                df.getParentComponent().removeDataFlow(df);
            }
        }
    }

    /**
     * Filter the propagate changes after we built them, and before we give them back to you.  None by default.
     * @param changes the final list of proposed changes.  These are the contents of an entire map.
     * @return the list that should actually be returned.
     */
    protected Collection<PropagateChanges> filterResults(Collection<PropagateChanges> changes) throws Throwable {
        return changes;
    }

    /**
     * Do we need to prompt the user for a fix before executing this change?
     * @return true if the user must be prompted; false by default
     */
    protected boolean mustPromptForFix() throws Throwable {
        return false;
    }

    /**
     * Given a variable and a change to propagate, make a node for a variable
     * @param source the variable we need to test
     * @param target a variable that is directly connected to the one we're changing
     * @param changeMode one of {@link PROPAGATE_CHANGE_MODE}, {@link PROPAGATE_CHANGE_TYPE},
     * {@link PROPAGATE_ADD_MEMBER}, {@link PROPAGATE_CHANGE_ARRAY_SIZEABLE}, {@link PROPAGATE_CHANGE_ARRAY_RESIZE},
     * {@link PROPAGATE_CHANGE_NAME}, or {@link PROPAGATE_CHANGE_DISPLAYNAME}; any other value yields null.
     * @return a new PropagateChanges, or null if none applies
     */
    private static PropagateChanges makeSourceNode(DtVariable source, DtVariable target, int changeMode)
            throws Throwable {
        switch (changeMode) {
            case PROPAGATE_CHANGE_MODE:
                // This makes sure the target is a root variable - only roots have modes.
                if (rootOf(target) == target) {
                    // The mode change goes on the target and carries the source's mode.
                    return new PropagateChangeMode(target, source.getMode(), target);
                }
                break;
            case PROPAGATE_CHANGE_TYPE:
                return new PropagateChangeType(target, source.getType());
            case PROPAGATE_CHANGE_ARRAY_SIZEABLE:
                // Both array casts assume source is an array variable; any other variable throws
                // ClassCastException.
                return new PropagateChangeArrayIsSizable(target, ((DtArrayVariable) source).isSizeable());
            case PROPAGATE_CHANGE_ARRAY_RESIZE:
                return new PropagateChangeArraySizes(target, ((DtArrayVariable) source).getDimSize());
            case PROPAGATE_ADD_MEMBER: {
                // This makes sure the target is not a root variable - roots don't have parents to add members to.
                DtVariable parent = (DtVariable) target.getParentVariable();
                if (parent != null) {
                    // The change is attached to the parent, records source as the member, and
                    // carries the parent's path.
                    return new PropagateAddMember(parent, source, pathOf(parent));
                }
                break;
            }
            case PROPAGATE_CHANGE_NAME:
                return new PropagateChangeName(target, source.getName(), target.getName());
            case PROPAGATE_CHANGE_DISPLAYNAME:
                return new PropagateChangeDisplayName(target, source.getDisplayName(), target.getDisplayName());
        }
        // PROPAGATE_CHANGE_VALUE and unknown modes end here with null; value changes are built in
        // computeChanges.
        return null;
    }

    /**
     * Given an initial variable whose change has triggered this, offer a list of changes that the user can apply to
     * it.  This will return null if no changes can be or need to be applied at this particular point.
     * @param source the variable whose change initiated this.
     * @param sourceChange the sort of change to make
     * @param value an optional value
     * @return the changes we can make.  If this contains multiple PropagateChanges, then that means there's a choice
     * of several, depending upon which one the user/script picks.
     */
    @SuppressWarnings("unchecked")
    public static Collection<PropagateChanges> computeChanges(DtVariable source,
                                                              int sourceChange,
                                                              Object value) throws Throwable {
        /*
         * First, we create a single, specific change from the incoming variable: if it's a Value change, firstly make
         * sure the variable can have a PropagateChangeValue change, then see if the value can actually be attached to
         * it.  If it's something else, then its source is the new variable, because that variable has definitely
         * changed in that specific way.
         */
        PropagateChanges source_change;         // The PropagateChange object that (potentially) changed the value
        int[] indexes = null;                   // If the change was a value, but it's one of array elements
        // For name and display-name changes, value must be the new String; for value changes, it
        // must be the Value object itself.
        if (sourceChange == PROPAGATE_CHANGE_NAME) {
            // If the user changed the variable's name, pass the old name and the new name in as the value
            source_change = new PropagateChangeName(source, source.getName(), (String) value);
        }
        else if (sourceChange == PROPAGATE_CHANGE_DISPLAYNAME) {
            // If the user changed the variable's display name, pass the old display name and the new display name in as the value
            source_change = new PropagateChangeDisplayName(source, source.getDisplayName(), (String) value);
        }
        else if (sourceChange != PROPAGATE_CHANGE_VALUE) {
            // Otherwise, this doesn't depend upon the new value, so make this root node be the variable we're changing
            source_change = makeSourceNode(source, source, sourceChange);
        }
        else {
            // Value changes of file variables are not propagated
            if (FILE_TYPE.equalsIgnoreCase(source.getType())) {
                return null;
            }
            if (source instanceof DtScalarVariable) {
                // Scalars need no element index.
            }
            else if (source instanceof DtArrayVariable) {
                // Here, we have to see if the value shows up in one of our array elements
                int n = ((DtArrayVariable) source).getSize();
                for (int i = 0; i < n; i++) {
                    // Identity comparison: value must be the very element object held by the
                    // array, not an equal copy.
                    if (((DtArrayVariable) source).getValueObj(i) == (Value) value) {
                        indexes = ((DtArrayVariable) source).mapToIndexes(i);
                        break;
                    }
                }
                // If we didn't find the value in the array, the array is no longer relevant.
                if (indexes == null) {
                    return null;
                }
            }
            else {
                // Other kinds of variables don't propagate value changes.
                return null;
            }
            // indexes stays null for a scalar.
            source_change = new PropagateChangeValue(source, indexes, (Value) value);
        }
        // Nothing to propagate
        if (source_change == null) {
            return null;
        }
        // This component is the first test case.
        DtComponent c = source.getParentComponent();
        // Calculate some stuff, and pass it as arguments to the method below
        HashSet<DtComponent> components = new HashSet<>(1 + c.getComponentList().size());
        components.add(c);
        HashMap<DtVariable, PropagateChanges> changeMap =
                new HashMap<>();   // The root variable and the corresponding change we're testing to right there
        // Keyed by root, so a member's change and any flow into that root meet the same entry.
        changeMap.put(rootOf(source), source_change);
        HashMap<DtComponent, List<PropagateFlow>> flowMap = new HashMap<>();
        propagateInComponent(source.getModelManager(), c, changeMap, flowMap, components);
        flowMap.clear();
        components.clear();
        // And, we're done
        return source_change.filterResults(changeMap.values());
    }

    /**
     * Propagate changes in a particular component.
     * @param manager the model manager
     * @param component the component to propagate in
     * @param changeMap a map of root variables and their corresponding changes to test within this component
     * (all the changes start off in the source) - at the end, all the prospective changes this thing can
     * find are stored here, so that external calling logic can do whatever it pleases with these changes and the user
     * can pick what changes to do and how we ought to do them
     * @param flowMap a map of the flows we have examined to make things a lot faster
     * @param components a set of components that we've examined whose data flows still need to be tested (we'll loop
     * around, if necessary)
     */
    private static void propagateInComponent(DtModelManager manager,
                                             DtComponent component,
                                             HashMap<DtVariable, PropagateChanges> changeMap,
                                             HashMap<DtComponent, List<PropagateFlow>> flowMap,
                                             HashSet<DtComponent> components) throws Throwable {
        // Roots of the 'to' and 'from' ends of the flow
        DtVariable n;
        DtVariable m;
        // This component is the first test case
        if (components == null) {
            components = new HashSet<>(1 + component.getComponentList().size());
        }
        // The cached list is never modified here; each pass builds a new rflows, so a later visit
        // to the same component retests all its flows.
        List<PropagateFlow> rflows = getComponentFlows(flowMap, component);
        // This controls our part of the loop
        boolean loop = true;
        // Process all data flows and variables
        while (loop) {
            // We're satisfied if we don't see anything that we have to retest.  If we do, then we'll loop again
            // using the flows that need to be processed
            loop = false;
            // A flow that produced a new change, or that met changes on both ends, is dropped.
            // Another pass runs only after a new change that propagates from its side was added,
            // and each such change adds a new root key, so the loop ends once no root gains a
            // change.
            List<PropagateFlow> flows = rflows;
            rflows = new ArrayList<>();
            for (PropagateFlow flow : flows) {
                // unroll the flow attributes, using the root
                m = rootOf(flow.getFrom());
                n = rootOf(flow.getTo());
                // Get any changes
                final PropagateChanges node_m = changeMap.get(m);
                final PropagateChanges node_n = changeMap.get(n);
                // If we have changes on either side, then retest using the change that has suggested it thinks we
                // need to propagate across the flow to make both sides agree
                if (node_m != null) {
                    if (node_n != null) {
                        // When both ends already have changes, the from side wins if both
                        // propagate; if neither propagates, the flow is dropped untested.
                        if (node_m.propagateFrom()) {
                            node_m.testFlow(flow, node_n);
                        }
                        else if (node_n.propagateFrom()) {
                            node_n.testFlow(flow, node_m);
                        }
                    }
                    else {  // There is a change on the 'from' side, but not on the 'to' side.
                        PropagateChanges node = node_m.testFlow(flow);
                        if (node != null) {                         // Work something out, only if needed
                            changeMap.put(n, node);                 // Some stuff to propagate out to the other side
                            components.add(n.getParentComponent()); // Now go there and try some more work
                            if (node.propagateFrom()) {             // Tell the loop that we'll need to look at the
                                                                    // remaining flows again
                                loop = true;
                            }
                        }
                        else {          // Keep the flow for retesting in the next pass, since a later change may
                                        // make it relevant.
                            rflows.add(flow);
                        }
                    }
                }
                else if (node_n != null) {  // There is a change on the 'to' side, but not on the 'from' side.  Same
                                            // comments as a little earlier.
                    PropagateChanges node = node_n.testFlow(flow);
                    if (node != null) {
                        changeMap.put(m, node);
                        components.add(m.getParentComponent());
                    }
                    else {
                        rflows.add(flow);
                    }
                    if (node != null && node.propagateFrom()) {
                        loop = true;
                    }
                }
                else {  // There is no change, either way - see above
                    rflows.add(flow);
                }
            }
        }
        // Otherwise, try these other places for new flows
        for (DtComponent c : components) {
            if (c == component) {
                // parent loop
                DtComponent parent = component.getParentComponent();
                if (parent != null) {
                    // If we have a direct parent for the component, then go there
                    propagateInComponent(manager, parent, changeMap, flowMap, null);
                }
                else if (manager.getSubmodelList().contains(component)) {
                    // If we DON'T have a parent, but we are a submodel, then look in the components that call us
                    for (DtComponent c2 : manager.getReferencesToSubmodel(component)) {
                        propagateInComponent(manager, c2, changeMap, flowMap, null);
                    }
                }
            }

            // Every other queued component is searched in its own right.
            if (c != null && c != component) {
                propagateInComponent(manager, c, changeMap, flowMap, null);
            }
        }
    }

    /**
     * Extract a list of flows that we need to test to deal with this component
     * @param flowMap the flowmap that we wrote to before
     * @param component the component we wish to deal with now
     * @return either the flows that represent this component's writeback flows, or a list of flows that we can look at
     */
    static List<PropagateFlow> getComponentFlows(HashMap<DtComponent, List<PropagateFlow>> flowMap,
                                                         DtComponent component) throws Throwable {
        // We haven't seen this component before
        if (!flowMap.containsKey(component)) {
            // Start off by creating a new list for the result.
            ArrayList<PropagateFlow> pfs = new ArrayList<>();
            // The list is cached before it is filled, so each component's flows are gathered only
            // once.
            flowMap.put(component, pfs);
            // If we're a reference, then we have flows that represent the writeback values on the parameters, not
            // the writeback flows on the model that we're a reference to!
            if (component.isReference()) {
                // Only this reference location type gets writeback flows
                if (component.getReferenceLocation().getType() == ReferenceLocation.TYPE_SUBMODEL) {
                    DtComponent r = component.getReferenceRoot();
                    for (Iterator i = component.getParameterIterator(); i.hasNext(); ) {
                        DtVariable parm = (DtVariable) i.next();
                        String name = parm.getName();
                        // Each local parameter is paired with the same-named parameter of the
                        // referenced root, with the local end as from.
                        if (r.hasParameter(name)) {
                            pfs.add(new PropagateRefFlow(parm, r.getParameter(name)));
                        }
                    }
                }
            }
            // We aren't a reference, so deal with our internal variables.
            else {
                // Non-reference components use their own data flows.
                for (Iterator i = component.getDataFlowIterator(); i.hasNext(); ) {
                    DtDataFlow df = (DtDataFlow) i.next();
                    pfs.add(new PropagateDataFlow(df));
                }
            }
        }
        // We've done this component before
        return flowMap.get(component);
    }

    /**
     * Pull all the fixes that have to be prompted for
     * @param thisList the list of all fixes we care about
     * @return the subset that have to be prompted for, and remove that subset from changes (if any exist)
     */
    public static Collection<PropagateChanges> extractMustPromptForFixables(Collection<PropagateChanges> thisList)
            throws Throwable {
        // Returns null, not an empty collection, when nothing needs a prompt.
        ArrayList<PropagateChanges> result = null;
        for (Iterator<PropagateChanges> i = thisList.iterator(); i.hasNext(); ) {
            PropagateChanges fix = i.next();
            if (fix.mustPromptForFix()) {
                if (result == null) {
                    result = new ArrayList<>();
                }
                result.add(fix);
                // Removes through the iterator, so thisList must support removal; on a map's
                // values view this also drops the map entry.
                i.remove();
            }
        }
        return result;
    }
}
